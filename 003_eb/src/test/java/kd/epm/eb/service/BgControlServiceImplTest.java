/*
 * Tests the budget-control service through its public calls. seed writes two budget cells once;
 * before each test every control record is deleted, so bookings never carry over while the cube
 * budgets stay. Assertions check result enums and codes, record counts in t_eb_bgcontrolrecord,
 * and balances parsed from the JSON the service returns. Helpers build query member maps, count
 * records per bill id, index balances by account number, and extract the error code from a
 * KDBizException. Tests that change seed rows put them back in finally, so later tests see the
 * seed values; all tests share one service instance.
 */
package kd.epm.eb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.control.eums.ControlCauseEnum;
import kd.epm.eb.control.eums.ControlResultEnum;
import kd.epm.eb.control.face.IControlResult;
import kd.epm.eb.servicehelper.ServiceFactory;

/**
 * The budget-control service (BgControlService from ServiceFactory) on seed/control.sql: model 1003, bill type
 * er_dailyapplybill booked per expense entry; budget cells in the cube: C11/X11 = 1000 and C11/X12 = 500 in January 2024.
 * DA-001 (9201) asks Travel 300 + Office 200, DA-002 (9202) Travel 800, DA-003 (9203) is of the uncontrolled org C12.
 */
class BgControlServiceImplTest {

    /**
     * The bill entity used both for service calls and for loading bills with loadSingle.
     */
    private static final String BILL = "er_dailyapplybill";
    private static BgControlService service;

    @BeforeAll
    static void seed() {
        TestDb.open("bgcontrol", "control.sql");
        // X11 gets 1000 and X12 gets 500; every balance figure below is derived from these two
        // numbers.
        writeBudget("X11", 1000);
        writeBudget("X12", 500);
        // The service comes from ServiceFactory by name, while tests that need extra methods cast
        // it to BgControlServiceImpl.
        service = (BgControlService) ServiceFactory.getService("BgControlService");
    }

    /** Writes one budget cell of January 2024, org C11, through the project's cube writer. */
    public static void writeBudget(String account, int amount) {
        // The dims list and the members array are read index by index, so the two must keep the
        // same order and length.
        List<String> dims = Arrays.asList("Entity", "Account", "Year", "Period", "Version", "Currency", "ChangeType", "DataType",
                "Metric", "Project");
        Map<String, String> cell = new LinkedHashMap<>();
        // Index 1 takes the account argument; the other members fix the cell to C11, January 2024
        // and Budget1.
        String[] members = {"C11", account, "FY2024", "M_M01", "Budget1", "CNY", "EBChanges", "Budget", "Money", "PJ1"};
        for (int i = 0; i < dims.size(); i++) {
            cell.put(dims.get(i), members[i]);
        }
        // Writes into cube CUBE_CTL of model 1003; the writer is closed as soon as its single cell
        // is added.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(ModelCacheContext.getOrCreate(1003L), "CUBE_CTL", dims, null)) {
            // The cell is tagged with business model id 0.
            writer.addValue(new BGCell(cell, new BigDecimal(amount)), 0L);
        }
    }

    @BeforeEach
    void clearRecords() {
        // Only records are cleared; the cube cells are untouched, so each test starts from budgets
        // of 1000 and 500 with nothing booked.
        TestDb.exec("delete from t_eb_bgcontrolrecord");
    }

    static int records(String bizId) {
        // Counts records by fbizid, the bill id as a string.
        return TestDb.count("select count(1) from t_eb_bgcontrolrecord where fbizid = ?", bizId);
    }

    static Map<String, JSONObject> balances(String json) {
        Map<String, JSONObject> byAccount = new HashMap<>();
        for (Object o : JSON.parseArray(json)) {
            JSONObject b = (JSONObject) o;
            // Balances are keyed by account.number; if two entries share an account, the later one
            // replaces the earlier.
            byAccount.put(b.getString("account.number"), b);
        }
        return byAccount;
    }

    /**
     * Query key for one C11 January 2024 cell; unlike writeBudget it sets no ChangeType.
     */
    static Map<String, String> cell(String account) {
        Map<String, String> m = new HashMap<>();
        m.put("Entity", "C11");
        m.put("Account", account);
        m.put("Year", "FY2024");
        m.put("Period", "M_M01");
        m.put("Version", "Budget1");
        m.put("Currency", "CNY");
        m.put("Metric", "Money");
        m.put("Project", "PJ1");
        m.put("DataType", "Budget");
        return m;
    }

    static String code(Runnable call) {
        // Fails the test if the call does not throw KDBizException; otherwise returns the
        // exception's error code.
        return assertThrows(KDBizException.class, call::run).getErrorCode().getCode();
    }

    static DynamicObject bill(long id) {
        return BusinessDataServiceHelper.loadSingle(id, BILL);
    }

    @Test
    void requestWithinBudgetBooksAndBalancesShowIt() {
        // DA-001's 300 and 200 fit within 1000 and 500, so it succeeds and books one record per
        // expense entry, two in all.
        IControlResult result = (IControlResult) service.requestBudget(BILL, "9201", "submit");
        assertEquals(ControlResultEnum.SUCCESS, result.getResult());
        assertEquals(2, records("9201"));

        Map<String, JSONObject> bill = balances(service.queryBalance(BILL, "9201"));
        assertEquals(0, new BigDecimal("1000").compareTo(bill.get("X11").getBigDecimal("budget")));
        assertEquals(0, new BigDecimal("300").compareTo(bill.get("X11").getBigDecimal("actual.occupation")));
        // 1000 - 300 = 700 left on X11.
        assertEquals(0, new BigDecimal("700").compareTo(bill.get("X11").getBigDecimal("balance")));
        // 500 - 200 = 300 left on X12.
        assertEquals(0, new BigDecimal("300").compareTo(bill.get("X12").getBigDecimal("balance")));

        // Querying the cell directly gives the same 700 as the bill's view, because both read the
        // same bookings.
        JSONObject mem = JSON.parseArray(service.queryMemBalance(1003L, Collections.singletonList(cell("X11")))).getJSONObject(0);
        assertEquals(0, new BigDecimal("700").compareTo(mem.getBigDecimal("balance")));
        JSONObject member = JSON.parseArray(service.queryMemberBalance(1003L, Collections.singletonList(cell("X12")), false)).getJSONObject(0);
        assertEquals(0, new BigDecimal("300").compareTo(member.getBigDecimal("balance")));
        JSONObject byBusiness = JSON.parseArray(service.queryMemBalance(1003L, Collections.singletonList(cell("X11")), 0L)).getJSONObject(0);
        assertEquals(0, new BigDecimal("300").compareTo(byBusiness.getBigDecimal("actual.occupation")));
    }

    @Test
    void requestOverBudgetIsRefusedAndNothingBooked() {
        service.requestBudget(BILL, "9201", "submit");
        // With 300 of X11 already held by DA-001, DA-002's 800 is 100 over the remaining 700.
        IControlResult result = (IControlResult) service.requestBudget(BILL, "9202", "submit");
        assertEquals(ControlResultEnum.BEYOND, result.getResult());
        assertEquals(kd.epm.eb.common.resource.ControlException.ERROR_BEYOND_BUDGET, result.getResult().getNumber());
        assertEquals(ControlCauseEnum.BYOND, result.getCause().get(0).getCause());
        assertEquals(0, new BigDecimal("100").compareTo(result.getCause().get(0).getBeyondAmount()));
        // A refused request books nothing.
        assertEquals(0, records("9202"));

        // isBeyond only checks: the message names the org and the 100.00 overrun, and no record is
        // written.
        JSONObject beyond = service.isBeyond(new DynamicObject[]{bill(9202L)}, "submit");
        assertEquals("false", beyond.getString("canBeyond"));
        assertTrue(beyond.getString("message").contains("C11 - Branch one"), beyond.getString("message"));
        assertTrue(beyond.getString("message").contains("100.00"), beyond.getString("message"));
        assertEquals(0, records("9202"));
        // A bill that fits its budget gets null from isBeyond.
        assertNull(service.isBeyond(new DynamicObject[]{bill(9201L)}, "submit"));
    }

    @Test
    void returnBudgetGivesTheBalanceBack() {
        service.requestBudget(BILL, "9201", "submit");
        // Returning the bill deletes its records, so X11 goes back to the full 1000.
        service.returnBudget(BILL, "9201", "unsubmit");
        assertEquals(0, records("9201"));
        assertEquals(0, new BigDecimal("1000").compareTo(balances(service.queryBalance(BILL, "9201")).get("X11").getBigDecimal("balance")));
    }

    @Test
    void closeAndReopenBudget() {
        service.requestBudget(BILL, "9201", "submit");
        // Closing frees the 300 (balance 1000), and reopening books it again (balance 700).
        service.closeBudget(BILL, "9201", "close");
        assertEquals(0, new BigDecimal("1000").compareTo(balances(service.queryBalance(BILL, "9201")).get("X11").getBigDecimal("balance")));
        service.reopenBudget(BILL, "9201", "unclose");
        assertEquals(0, new BigDecimal("700").compareTo(balances(service.queryBalance(BILL, "9201")).get("X11").getBigDecimal("balance")));
    }

    @Test
    void releaseOneEntry() {
        service.requestBudget(BILL, "9201", "submit");
        // Releasing entry 9211 leaves one record; X11 returns to 1000 while X12 stays at 300, so
        // 9211 is the Travel entry.
        service.releaseBudget(BILL, "9201", "9211");
        assertEquals(1, records("9201"));
        Map<String, JSONObject> b = balances(service.queryBalance(BILL, "9201"));
        assertEquals(0, new BigDecimal("1000").compareTo(b.get("X11").getBigDecimal("balance")));
        assertEquals(0, new BigDecimal("300").compareTo(b.get("X12").getBigDecimal("balance")));
    }

    @Test
    void rollbackAndSuccess() {
        service.requestBudget(BILL, "9201", "submit");
        // A rollback whose request id does not match the stored one leaves both records in place.
        service.budgetRollBack(BILL, new HashSet<>(Collections.singletonList("9201")), "another-request");
        assertEquals(2, records("9201"));
        // Reads the request id stored with the bookings so the next rollback can match it.
        String requestId = TestDb.column("select distinct frequestid from t_eb_bgcontrolrecord where fbizid = '9201'").get(0);
        service.budgetRollBack(BILL, new HashSet<>(Collections.singletonList("9201")), requestId);
        assertEquals(0, records("9201"));

        service.requestBudget(BILL, "9201", "submit");
        // requestSuccess sets both records to fstatus '1'.
        service.requestSuccess(BILL, new HashSet<>(Collections.singletonList("9201")));
        assertEquals(2, TestDb.count("select count(1) from t_eb_bgcontrolrecord where fbizid = '9201' and fstatus = '1'"));
        // Once confirmed, a rollback without a request id keeps the records.
        service.budgetRollBack(BILL, new HashSet<>(Collections.singletonList("9201")));
        assertEquals(2, records("9201"));
    }

    @Test
    void answersFromTheSettings() {
        assertTrue(service.isControl(BILL, 9001L));
        assertFalse(service.isControl(BILL, 9002L));
        assertTrue(service.isShowBalance(BILL, 9001L));
        assertFalse(service.isShowCheckMemPermission(BILL, 9001L));
        assertTrue(service.isShowBeyondMessage(BILL, 9001L));
        // The control parameters for this bill type and id come back as five entries.
        assertEquals(5, ((BgControlServiceImpl) service).getControlParam(BILL, 9001L).length);
        // Maps each operation to the control call it triggers; unlisted operations trigger none.
        assertEquals("{\"submit\":\"requestBudget\",\"unsubmit\":\"returnBudget\",\"close\":\"closeBudget\"}", service.checkOperation(BILL));
        assertEquals(new HashSet<>(Arrays.asList("id", "billno", "org", "bizdate", "expenseentryentity.expenseitem",
                "expenseentryentity.amount")), service.getQueryField(BILL));
        assertFalse(service.isSimpleField(BILL));
    }

    @Test
    void noControlAnswers() {
        // DA-003 belongs to org C12, which has no control, so nothing is booked and the result
        // number is dont-control-fm.
        IControlResult org = (IControlResult) service.requestBudget(BILL, "9203", "submit");
        assertEquals("dont-control-fm", org.getResult().getNumber());
        assertEquals(0, records("9203"));
        // bos_org has no control settings, so it gets NO_CONTROL, no query fields, no operation
        // map and an empty balance list.
        IControlResult type = (IControlResult) service.requestBudget("bos_org", "9001", "submit");
        assertEquals(ControlResultEnum.NO_CONTROL, type.getResult());
        assertFalse(service.isControl("bos_org", 9001L));
        assertTrue(service.getQueryField("bos_org").isEmpty());
        assertNull(service.checkOperation("bos_org"));
        assertTrue(JSON.parseArray(service.queryBalance("bos_org", "9001")).isEmpty());
    }

    // ---------------------------------------------------------------- rules

    @Test
    void sameRequestTwiceIsIdempotent() {
        service.requestBudget(BILL, "9201", "submit");
        // The DynamicObject overload sees the same bill and operation already booked and returns
        // IDEMPOTENT without booking again.
        IControlResult again = (IControlResult) service.requestBudget(bill(9201L), "submit");
        assertEquals(ControlResultEnum.IDEMPOTENT, again.getResult());
        assertEquals("success-check-idempotent", again.getResult().getNumber());
        assertEquals(2, records("9201"));
        assertEquals(0, new BigDecimal("700").compareTo(balances(service.queryBalance(BILL, "9201")).get("X11").getBigDecimal("balance")));
        // With true as the fourth argument the result comes back as a JSON string rather than an
        // IControlResult.
        JSONObject json = JSON.parseObject((String) service.requestBudget(BILL, "9201", "submit", true));
        assertEquals("success-check-idempotent", json.getString("number"));
    }

    @Test
    void balanceArithmetic() {
        service.requestBudget(BILL, "9201", "submit");
        // a parent account sums its detail members: budget 1500, booked 500
        JSONArray parent = JSON.parseArray(service.queryBalance(1003L, Collections.singletonList(cell("X1")),
                Collections.singletonList("month")));
        assertEquals(0, new BigDecimal("1500").compareTo(parent.getJSONObject(0).getBigDecimal("budget")));
        // 1500 - 500 = 1000 left on the parent.
        assertEquals(0, new BigDecimal("1000").compareTo(parent.getJSONObject(0).getBigDecimal("balance")));
        // a second bill fits in what is left once the first is returned
        service.returnBudget(BILL, "9201", "unsubmit");
        assertEquals(ControlResultEnum.SUCCESS, ((IControlResult) service.requestBudget(BILL, "9202", "submit")).getResult());
        // With DA-001 returned, DA-002's 800 fits in 1000, leaving 200.
        assertEquals(0, new BigDecimal("200").compareTo(balances(service.queryBalance(BILL, "9202")).get("X11").getBigDecimal("balance")));
        // a negative request books the amounts negated and frees budget
        service.negativeBudget(BILL, "9201", "redsubmit");
        // Booking DA-001 negated puts -300 on X11, so 200 + 300 = 500.
        assertEquals(0, new BigDecimal("500").compareTo(balances(service.queryBalance(BILL, "9202")).get("X11").getBigDecimal("balance")));
    }

    @Test
    void overBudgetPermittedBooksWithAWarning() {
        // Seed row 9121 is switched to allow overruns; finally restores it so later tests are
        // still refused.
        TestDb.exec("update t_eb_bgcontrolparam set fcanbeyond = '1' where fid = 9121");
        try {
            service.requestBudget(BILL, "9201", "submit");
            JSONObject tip = service.isBeyond(new DynamicObject[]{bill(9202L)}, "submit");
            assertEquals("true", tip.getString("canBeyond"));
            IControlResult result = (IControlResult) service.requestBudget(BILL, "9202", "submit");
            assertEquals(ControlResultEnum.BEYOND, result.getResult());
            assertEquals(ControlCauseEnum.PERMIT, result.getCause().get(0).getCause());
            // Unlike a refusal, a permitted overrun books DA-002's single entry.
            assertEquals(1, records("9202"));
            // 700 - 800 = -100, so the balance may go negative.
            assertEquals(0, new BigDecimal("-100").compareTo(balances(service.queryBalance(BILL, "9202")).get("X11").getBigDecimal("balance")));
        } finally {
            TestDb.exec("update t_eb_bgcontrolparam set fcanbeyond = '0' where fid = 9121");
        }
    }

    @Test
    void reopenOverBudgetAndRequestOnClosedBill() {
        service.requestBudget(BILL, "9201", "submit");
        service.closeBudget(BILL, "9201", "close");
        // A closed bill cannot be requested again.
        assertEquals("error-reviewocc-closed", code(() -> service.requestBudget(BILL, "9201", "submit")));
        // Closing DA-001 freed its 300, so DA-002's 800 fits in 1000 and leaves 200.
        service.requestBudget(BILL, "9202", "submit");
        // Reopening needs 300 of X11 but only 200 is left, so it fails with EB090001.
        assertEquals("EB090001", code(() -> service.reopenBudget(BILL, "9201", "unclose")));
        // After the failed reopen both DA-001 records still have fstatus '2'.
        assertEquals(2, TestDb.count("select count(1) from t_eb_bgcontrolrecord where fbizid = '9201' and fstatus = '2'"));
    }

    @Test
    void errorCodes() {
        // Empty operation, null bill, unknown bill 9999, empty bill id and blank entry id each map
        // to their own error code.
        assertEquals("error-operation", code(() -> service.requestBudget(BILL, "9201", "")));
        assertEquals("error-dynamic-object", code(() -> service.requestBudget((DynamicObject) null, "submit")));
        assertEquals("error-other", code(() -> service.requestBudget(BILL, "9999", "submit")));
        assertEquals("error-biz-id", code(() -> service.returnBudget(BILL, "", "unsubmit")));
        assertEquals("error-other", code(() -> service.releaseBudget(BILL, "9201", " ")));
        // DA-001 booked as downstream of DA-002: DA-002 can no longer be returned
        ((BgControlServiceImpl) service).requestBudget1(bill(9201L), "submit", "9202");
        // DA-001 is booked as a downstream of DA-002 just before this, so returning DA-002 is
        // refused.
        assertEquals("error-exist-write-off", code(() -> service.returnBudget(BILL, "9202", "unsubmit")));
        // Moves DA-003 to org 9003; finally puts it back to 9002 so other tests still see an
        // uncontrolled org.
        TestDb.exec("update t_er_dailyapplybill set forgid = 9003 where fid = 9203");
        try {
            assertEquals("error-not-exist-member", code(() -> service.requestBudget(BILL, "9203", "submit")));
        } finally {
            TestDb.exec("update t_er_dailyapplybill set forgid = 9002 where fid = 9203");
        }
        // An empty bill type or a zero id is rejected by throwing KDBizException.
        assertThrows(KDBizException.class, () -> service.isControl("", 9001L));
        assertThrows(KDBizException.class, () -> service.isControl(BILL, 0L));
    }
}
