/*
 * Drives adjust bills through save, submit, unsubmit, audit, unaudit and delete, and checks each
 * step twice: in the bill tables, read through TestDb, and in the cube cells the bill moves. cell
 * builds the full member map of one budget cell for either model; writeBudget and value use it to
 * write a cell and to read it back, in the cube that cube picks. row and bill build the request
 * objects, and status and entryColumn read the stored bill and its entry rows. All tests share one
 * database and one set of cubes. Each test that changes a cell therefore puts it back (unaudit,
 * unsubmit, or writes of 0) before it ends.
 */
package kd.epm.eb.service.openapi.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;
import kd.epm.eb.control.impl.ControlRecordDao;
import kd.epm.eb.service.BgControlService;
import kd.epm.eb.service.TestDb;
import kd.epm.eb.service.adjust.AdjustBillServiceImpl;
import kd.epm.eb.service.openapi.adjust.dto.AdjustBillResponseDto;
import kd.epm.eb.service.openapi.adjust.service.AdjustBillOperateServiceImpl;
import kd.epm.eb.servicehelper.ServiceFactory;

/**
 * Adjust bills (save through AdjustBillServiceImpl, the other operations through AdjustBillOperateServiceImpl) on
 * seed/models.sql + seed/adjust.sql: model ADJ (1009, expense path) and ADJB (1010, overall path). Budget cells at audit
 * trail EntityInput: ADJ D11/K11 = 1000 and D12/K12 = 500 (January 2025, project PJ1) in the model's cube; ADJB the same
 * in FY2025.M01 in the cube of its dataset ADJB_DS. Each test uses bill numbers and cells of its own; cube values are compared before and after.
 */
class AdjustBillOperateServiceImplTest {

    /**
     * A single instance serves every test; each operation is called with the bill number only.
     */
    private static final AdjustBillOperateServiceImpl SERVICE = new AdjustBillOperateServiceImpl();

    @BeforeAll
    static void seed() {
        // The database and seed scripts must be in place before the model cache is read, which
        // writeBudget does for models 1009 and 1010.
        TestDb.open("adjustbill", "models.sql", "adjust.sql");
        RequestContext.get().setUserId("1");
        ShrekParamUtils.updateDatasetMeta(1010L, "Entity");
        // These four cells give the starting budgets the tests compute from, e.g. lifecycle
        // expects 1000 + 200 = 1200 and 500 - 100 = 400.
        writeBudget(1009L, "D11", "K11", 1000);
        writeBudget(1009L, "D12", "K12", 500);
        writeBudget(1010L, "D11", "K11", 1000);
        writeBudget(1010L, "D12", "K12", 500);
    }

    @BeforeEach
    void asUser1() {
        // permission() switches the user to "2" and back. Resetting before each test keeps a
        // failure there from running later tests as the refused user.
        RequestContext.get().setUserId("1");
    }

    static Map<String, String> cell(long modelId, String entity, String account, String auditTrail) {
        // The map keeps insertion order because its key set becomes the dimension list for both
        // writer and reader, and value builds its filter in that same order.
        Map<String, String> cell = new LinkedHashMap<>();
        cell.put("Entity", entity);
        cell.put("Account", account);
        // Model 1009 splits time into Year and Period, while the other model has the single
        // BudgetPeriod dimension, so the two models have different dimension lists.
        if (modelId == 1009L) {
            cell.put("Year", "FY2025");
            cell.put("Period", "M_M01");
        } else {
            cell.put("BudgetPeriod", "FY2025.M01");
        }
        cell.put("Version", "Budget1");
        cell.put("Currency", "CNY");
        cell.put("ChangeType", "EBChanges");
        cell.put("DataType", "Budget");
        cell.put("Metric", "Money");
        cell.put("AuditTrail", auditTrail);
        cell.put("Project", "PJ1");
        return cell;
    }

    /** ADJ's cells are in the model's cube, ADJB's in the cube of its dataset ADJB_DS. */
    static String cube(long modelId) {
        Model model = ModelCacheContext.getOrCreate(modelId).getModelobj();
        // For any model other than 1009, the cube is taken from the model's dataset with that id
        // rather than from the model itself.
        return modelId == 1009L ? model.getCubeNumber() : model.getDataset(95201L).getCubeNumber();
    }

    static void writeBudget(long modelId, String entity, String account, int amount) {
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        Map<String, String> cell = cell(modelId, entity, account, "EntityInput");
        // The dimension list is the cell's keys, in the same order the BGCell map uses.
        // writeBudget(…, 0) in the cleanup blocks overwrites a cell with zero rather than removing
        // it.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(helper, cube(modelId),
                new ArrayList<>(cell.keySet()), null)) {
            writer.addValue(new BGCell(cell, new BigDecimal(amount)), 0L);
        }
    }

    /** The stored value of one cell (0 when there is none). */
    static BigDecimal value(long modelId, String entity, String account, String auditTrail) {
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        Map<String, String> cell = cell(modelId, entity, account, auditTrail);
        Map<String, Set<String>> filter = new LinkedHashMap<>();
        // Each dimension is narrowed to the one member, so only rows of this exact cell come back.
        // Several rows are summed, null values are skipped, and no rows at all give 0.
        cell.forEach((dim, member) -> filter.put(dim, new HashSet<>(Collections.singleton(member))));
        BigDecimal sum = BigDecimal.ZERO;
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(helper.getModelobj(), cube(modelId),
                filter, new ArrayList<>(cell.keySet()), new OlapReadOption())) {
            while (reader.hasNext()) {
                Object v = reader.next()[0];
                if (v != null) {
                    sum = sum.add(new BigDecimal(v.toString()));
                }
            }
        }
        // Trailing zeros are stripped so callers see e.g. 1200 rather than 1200.00. assertDecimal
        // compares with compareTo in any case.
        return sum.stripTrailingZeros();
    }

    static BasicData data(String number) {
        // The id is left null and the number is passed for both remaining fields, so bills and
        // rows name members by number only.
        return new BasicData(null, number, number);
    }

    /**
     * Both Period and BudgetPeriod are filled so the same row serves either model. Group 0 is used
     * by plain bills; the regulate bill in budgetRules puts its rows in group 1.
     */
    static AdjustBillDetail row(String entity, String account, int amount, int group) {
        AdjustBillDetail detail = new AdjustBillDetail();
        detail.setEntity(data(entity));
        detail.setAccount(data(account));
        detail.setMetric(data("Money"));
        detail.setPeriod(data("M_M01"));
        detail.setBudgetPeriod(data("FY2025.M01"));
        detail.setGroupNum(group);
        detail.setAdjustData(new BigDecimal(amount));
        // Project is the single custom dimension set, matching the PJ1 member of every seeded
        // cell.
        detail.setCustomDimList(new ArrayList<>(Collections.singletonList(new CustomDim("Project", "PJ1", "PJ1"))));
        return detail;
    }

    /**
     * billType "1" is the plain adjust bill, "2" the regulate bill whose groups must net to zero,
     * and an empty type is refused on save.
     */
    static AdjustBill bill(String number, String model, String billType, AdjustBillDetail... rows) {
        AdjustBill bill = new AdjustBill();
        bill.setBillId(number);
        bill.setBillType(billType);
        bill.setModel(data(model));
        bill.setDataType(data("Budget"));
        bill.setChangeType(data("EBChanges"));
        bill.setYear(data("FY2025"));
        bill.setVersion(data("Budget1"));
        bill.setCurrency(data("CNY"));
        bill.setAdjustReason("test " + number);
        bill.setDetailList(new ArrayList<>(Arrays.asList(rows)));
        return bill;
    }

    static String status(String billNumber) {
        List<String> status = TestDb.column("select fbillstatus from t_eb_adjustbill where fbillnumber = ?", billNumber);
        // null means no bill row exists, which the tests use to confirm a delete or a refused
        // save.
        return status.isEmpty() ? null : status.get(0);
    }

    static List<String> entryColumn(String column, String billNumber) {
        // The column name is joined into the SQL text and only literals are passed. Ordering by
        // fseq makes index 0 the bill's first entry row.
        return TestDb.column("select e." + column + " from t_eb_adjustbillentry e join t_eb_adjustbill b on b.fid = e.fid"
                + " where b.fbillnumber = ? order by e.fseq", billNumber);
    }

    static void assertResponse(AdjustBillResponseDto response, String billNumber, String status) {
        assertEquals(billNumber, response.getBillNumber());
        assertEquals(status, response.getBillStatus());
        // The stored status is read as well, so a response that disagrees with the table fails the
        // test.
        assertEquals(status, status(billNumber));
    }

    static String message(Runnable call) {
        // Returns the exception text so tests compare the exact message the service raised.
        return assertThrows(KDBizException.class, call::run).getMessage();
    }

    static void assertDecimal(int expected, BigDecimal actual) {
        // compareTo ignores scale, so a stored 1200.00 equals an expected 1200.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    static void assertDecimal(int expected, String actual) {
        assertDecimal(expected, new BigDecimal(actual));
    }

    /**
     * Save (two rows: D11/K11 +200, D12/K12 -100) -> submit -> unsubmit -> submit -> audit -> unaudit -> delete.
     */
    @Test
    void lifecycle() {
        String no = "ADJ-LIFE";
        new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D11", "K11", 200, 0), row("D12", "K12", -100, 0)));
        // Status letters as these tests show them: A after save or a reversal, B after submit, C
        // after audit.
        assertEquals("A", status(no));
        assertEquals(2, entryColumn("fadjustdata", no).size());

        assertResponse(SERVICE.submitBill(no), no, "B");
        // budget read at submit, data after the adjustment, the reduction occupied
        assertDecimal(1000, entryColumn("fbudgetdata", no).get(0));
        assertDecimal(1200, entryColumn("ffinaldata", no).get(0));
        assertDecimal(400, entryColumn("ffinaldata", no).get(1));
        assertDecimal(-100, entryColumn("fsubmitvalue", no).get(1));
        assertDecimal(-100, value(1009L, "D12", "K12", "BudgetOccupation"));
        assertDecimal(1000, value(1009L, "D11", "K11", "EntityInput"));

        assertResponse(SERVICE.unsubmitBill(no), no, "A");
        // Unsubmit releases the held -100 back to 0 and clears the row's submit value.
        assertDecimal(0, value(1009L, "D12", "K12", "BudgetOccupation"));
        assertDecimal(0, entryColumn("fsubmitvalue", no).get(1));

        assertResponse(SERVICE.submitBill(no), no, "B");
        assertResponse(SERVICE.auditBill(no), no, "C");
        // Audit writes the final figures into EntityInput and releases the occupation, so that
        // cell reads 0 again.
        assertDecimal(1200, value(1009L, "D11", "K11", "EntityInput"));
        assertDecimal(400, value(1009L, "D12", "K12", "EntityInput"));
        assertDecimal(0, value(1009L, "D12", "K12", "BudgetOccupation"));

        assertResponse(SERVICE.unauditBill(no), no, "A");
        // Unaudit restores the seeded 1000 and 500, which later tests on these cells rely on.
        assertDecimal(1000, value(1009L, "D11", "K11", "EntityInput"));
        assertDecimal(500, value(1009L, "D12", "K12", "EntityInput"));

        // A successful delete returns null and removes both the bill and its entry rows.
        assertNull(SERVICE.deleteBill(no));
        assertNull(status(no));
        assertTrue(entryColumn("fadjustdata", no).isEmpty());
    }

    /** The overall path (budget management model ADJB): submit checks the bill as a whole, audit writes the dataset's cube. */
    @Test
    void overallModel() {
        String no = "ADJB-1";
        AdjustBill bill = bill(no, "ADJB", "1", row("D11", "K11", -300, 0), row("D12", "K12", 50, 0));
        // The ADJB bill also names its business model, ADJB_BM.
        bill.setBizModel(data("ADJB_BM"));
        new AdjustBillServiceImpl().saveBill(bill);
        assertResponse(SERVICE.submitBill(no), no, "B");
        assertDecimal(-300, value(1010L, "D11", "K11", "BudgetOccupation"));
        assertResponse(SERVICE.auditBill(no), no, "C");
        // 1000 - 300 = 700 and 500 + 50 = 550 land in the dataset's cube; the submit occupied only
        // the -300 reduction.
        assertDecimal(700, value(1010L, "D11", "K11", "EntityInput"));
        assertDecimal(550, value(1010L, "D12", "K12", "EntityInput"));
        assertDecimal(0, value(1010L, "D11", "K11", "BudgetOccupation"));
        assertResponse(SERVICE.unauditBill(no), no, "A");
        assertDecimal(1000, value(1010L, "D11", "K11", "EntityInput"));
        assertNull(SERVICE.deleteBill(no));
    }

    /** Budget control reads the budget of a budget management model's cell (and of a parent cell) in the dataset's cube. */
    @Test
    void controlReadsTheBudgetOfTheDatasetsCube() {
        List<Map<String, String>> cells = Arrays.asList(cell(1010L, "D11", "K11", "EntityInput"), cell(1010L, "D1", "K1", "EntityInput"));
        // The service returns a JSON array string, one object per requested cell in order. The
        // parent cell D1/K1 reads 1500, the sum of the two seeded cells 1000 + 500.
        JSONArray balances = JSON.parseArray(((BgControlService) ServiceFactory.getService("BgControlService")).queryMemBalance(1010L, cells));
        assertDecimal(1000, balances.getJSONObject(0).getBigDecimal("budget"));
        assertDecimal(1500, balances.getJSONObject(1).getBigDecimal("budget"));
    }

    /**
     * The budget read at ATTotal (BG001 names no adjust_show), which takes in BudgetOccupation: at audit the budget
     * leaves out the bill's own reduction occupied at submit, so a reduction over half the budget audits.
     */
    @Test
    void auditReadsTheBudgetWithoutTheBillsOwnOccupation() {
        // The parameter row is rewritten without adjust_show for this test only; the finally block
        // writes it back with adjust_show.
        TestDb.exec("update t_epbs_param_set set fparams = '{\"adjust_small\":90025}' where fentryid = 99101");
        String no = "ADJ-ATTOTAL";
        try {
            // Budget 330 and a reduction of 200, more than half of it. fbudgetdata below is 330,
            // not 330 - 200 = 130, so the audit read left out the held -200, and the audit stores
            // 130.
            writeBudget(1009L, "D12", "K11", 330);
            writeBudget(1009L, "D11", "K12", 700);
            new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D12", "K11", -200, 0), row("D11", "K12", 200, 0)));
            assertResponse(SERVICE.submitBill(no), no, "B");
            assertDecimal(-200, value(1009L, "D12", "K11", "BudgetOccupation"));
            assertResponse(SERVICE.auditBill(no), no, "C");
            assertDecimal(130, value(1009L, "D12", "K11", "EntityInput"));
            // The matching increase goes to a second extra cell: 700 + 200 = 900.
            assertDecimal(900, value(1009L, "D11", "K12", "EntityInput"));
            assertDecimal(0, value(1009L, "D12", "K11", "BudgetOccupation"));
            assertDecimal(330, entryColumn("fbudgetdata", no).get(0));
            assertDecimal(130, entryColumn("ffinaldata", no).get(0));
            // Unaudit and delete run inside the try so the bill is gone before the cells are
            // zeroed.
            SERVICE.unauditBill(no);
            SERVICE.deleteBill(no);
        } finally {
            TestDb.exec("update t_epbs_param_set set fparams = '{\"adjust_small\":90025,\"adjust_show\":90025}' where fentryid = 99101");
            // Zeroing the two extra cells keeps their values out of reads by other tests.
            writeBudget(1009L, "D12", "K11", 0);
            writeBudget(1009L, "D11", "K12", 0);
        }
    }

    @Test
    void unknownBill() {
        // All three operations give the same message when the number matches no bill.
        assertEquals("单据不存在", message(() -> SERVICE.submitBill("NO-SUCH-BILL")));
        assertEquals("单据不存在", message(() -> SERVICE.auditBill("NO-SUCH-BILL")));
        assertEquals("单据不存在", message(() -> SERVICE.deleteBill("NO-SUCH-BILL")));
    }

    @Test
    void wrongState() {
        String no = "ADJ-STATE";
        // After submit, both a second submit and a re-save are refused; after audit, delete is
        // refused. Unaudit then returns the bill to A so delete can remove it.
        new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D11", "K12", 10, 0)));
        assertEquals("单据非提交状态，不能审核", message(() -> SERVICE.auditBill(no)));
        assertEquals("单据非提交状态，不能撤销", message(() -> SERVICE.unsubmitBill(no)));
        assertEquals("单据非审核通过状态，不能反审核", message(() -> SERVICE.unauditBill(no)));
        SERVICE.submitBill(no);
        assertEquals("单据非暂存状态，不能提交", message(() -> SERVICE.submitBill(no)));
        assertEquals("单据非暂存状态，不能保存",
                message(() -> new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D11", "K12", 20, 0)))));
        SERVICE.auditBill(no);
        assertEquals("单据非暂存状态，不能删除", message(() -> SERVICE.deleteBill(no)));
        assertEquals("C", status(no));
        SERVICE.unauditBill(no);
        SERVICE.deleteBill(no);
    }

    @Test
    void requiredFields() {
        // Every case reuses ADJ-REQ; each save fails, so the final check finds no bill stored.
        AdjustBill noModel = bill("ADJ-REQ", "ADJ", "1", row("D11", "K11", 10, 0));
        noModel.setModel(null);
        assertEquals("体系不能为空", message(() -> new AdjustBillServiceImpl().saveBill(noModel)));
        AdjustBill noType = bill("ADJ-REQ", "ADJ", "", row("D11", "K11", 10, 0));
        assertEquals("单据类型不能为空", message(() -> new AdjustBillServiceImpl().saveBill(noType)));
        AdjustBill noVersion = bill("ADJ-REQ", "ADJ", "1", row("D11", "K11", 10, 0));
        noVersion.setVersion(null);
        assertEquals("Version不能为空。", message(() -> new AdjustBillServiceImpl().saveBill(noVersion)));
        AdjustBill noAccount = bill("ADJ-REQ", "ADJ", "1", row("D11", "K11", 10, 0), row("D12", null, 10, 0));
        // Rows are counted from 1, so the second row with no account is reported as row 2.
        assertEquals("第2行分录的Account不能为空。", message(() -> new AdjustBillServiceImpl().saveBill(noAccount)));
        AdjustBill noRows = bill("ADJ-REQ", "ADJ", "1");
        assertEquals("调整分录不能为空。", message(() -> new AdjustBillServiceImpl().saveBill(noRows)));
        AdjustBill unknownMember = bill("ADJ-REQ", "ADJ", "1", row("D99", "K11", 10, 0));
        assertEquals("第1行分录的维度Entity不存在成员D99。", message(() -> new AdjustBillServiceImpl().saveBill(unknownMember)));
        assertNull(status("ADJ-REQ"));
    }

    @Test
    void permission() {
        String no = "ADJ-PERM";
        new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D12", "K11", 10, 0)));
        RequestContext.get().setUserId("2");
        // User 2 is refused both operations and the bill stays in status A; user 1 then deletes
        // it.
        assertEquals("当前用户没有该操作的权限。", message(() -> SERVICE.submitBill(no)));
        assertEquals("当前用户没有该操作的权限。", message(() -> SERVICE.deleteBill(no)));
        assertEquals("A", status(no));
        RequestContext.get().setUserId("1");
        assertNull(SERVICE.deleteBill(no));
    }

    /** A reduction below zero is refused at submit; the overall model refuses it unless BG003 allows it. */
    @Test
    void budgetRules() {
        String no = "ADJ-NEG";
        new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D12", "K12", -800, 0)));
        // 500 - 800 = -300 after adjustment, so the submit fails and the bill stays saved.
        assertEquals("第1行分录的调整后数小于0", message(() -> SERVICE.submitBill(no)));
        assertEquals("A", status(no));
        SERVICE.deleteBill(no);

        String nob = "ADJB-NEG";
        new AdjustBillServiceImpl().saveBill(bill(nob, "ADJB", "1", row("D12", "K12", -800, 0)));
        assertEquals("第1行分录的调整后数小于0", message(() -> SERVICE.submitBill(nob)));
        SERVICE.deleteBill(nob);

        // a regulate bill's group must net to zero at submit (checked on the overall path)
        String reg = "ADJB-REG";
        new AdjustBillServiceImpl().saveBill(bill(reg, "ADJB", "2", row("D11", "K11", -100, 1), row("D12", "K12", 60, 1)));
        // Group 1 nets -100 + 60 = -40, not zero. The refused submit holds nothing, so the
        // occupation stays 0.
        assertEquals("调剂单第1组分录的调整数合计不为0。", message(() -> SERVICE.submitBill(reg)));
        assertDecimal(0, value(1010L, "D11", "K11", "BudgetOccupation"));
    }

    /** A reduction beyond the available balance (budget less what budget control has booked) is refused at submit. */
    @Test
    void balanceCheck() {
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(1009L);
        ControlRecordDao.Record booked = new ControlRecordDao.Record();
        String[][] columns = {{"forgunitid", "Entity", "D12"}, {"faccountid", "Account", "K12"}, {"fyearid", "Year", "FY2025"},
                {"fperiodid", "Period", "M_M01"}, {"fversionid", "Version", "Budget1"}, {"fcurrencyid", "Currency", "CNY"},
                {"fctid", "ChangeType", "EBChanges"}, {"fmetricid", "Metric", "Money"}, {"fuserdefinedid1", "Project", "PJ1"}};
        for (String[] c : columns) {
            // Each triple is control-record column, dimension, member number; the number is
            // resolved to the member id in model 1009.
            booked.getColumns().put(c[0], helper.getMember(c[1], 0L, c[2]).getId());
        }
        booked.setAmount(new BigDecimal(450));
        booked.setReqDate(new Date());
        // Books an effective 450 against D12/K12 through budget control, leaving 500 - 450 = 50
        // available.
        ControlRecordDao.insert(1009L, "er_dailyapplybill", "BIZ-ADJ", "BIZ-ADJ", null, "REQ-ADJ", ControlRecordDao.STATUS_EFFECT, 1L,
                Collections.singletonList(booked));
        String no = "ADJ-BAL";
        try {
            // budget 500, booked 450: a reduction of 100 leaves -50
            new AdjustBillServiceImpl().saveBill(bill(no, "ADJ", "1", row("D12", "K12", -100, 0)));
            assertEquals("第1行分录的可用预算余额小于0，请重新调整。", message(() -> SERVICE.submitBill(no)));
            assertEquals("A", status(no));
            assertDecimal(0, value(1009L, "D12", "K12", "BudgetOccupation"));
        } finally {
            // The booking is removed even if an assertion fails, so the resubmit below and later
            // tests see the full 500.
            TestDb.exec("delete from t_eb_bgcontrolrecord where fbizid = 'BIZ-ADJ'");
        }
        // without the booking the same bill passes
        assertResponse(SERVICE.submitBill(no), no, "B");
        // Unsubmit releases the -100 occupation before delete, leaving D12/K12 as seeded.
        SERVICE.unsubmitBill(no);
        SERVICE.deleteBill(no);
    }
}
