/*
 * Runs rule execution cases against a seeded cube and checks the computed cells and the execution
 * log. seed() opens the database, creates a batch request context, builds the dataset's cube and
 * writes Sales, Service and Cost for R11 and R12 in two periods; read() and TestDb.cells() then
 * read the target accounts back. A case is run three ways: through the host by service name,
 * directly with executeRuleExecCase, and submitted to the rule-case thread pool with a log record.
 * The tests share the cube, so the two ordered tests run first and the others use other members or
 * expect a refusal.
 */
package kd.epm.eb.service.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.epm.eb.service.TestDb.cell;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.host.HostRunner;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionUtils;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.service.TestDb;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCase;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCaseExecContext;
import kd.epm.eb.formplugin.ruleexec.service.RuleExecLogService;

/**
 * Rule execution cases on seed/rule.sql: case RC1 runs TAX (listed first) and PROFIT; PROFIT = Sales + Service - Cost,
 * TAX = Profit * 0.25, so TAX must run after PROFIT. Cube cells are written in the setup through BgmdOlapWriter.
 * The two jobs share the cube, so the synchronous run goes first. Cases RCX1, RCX2 (business model RBM2) run XRange rules
 * on the shops SHOP_A, SHOP_B against SHOP_C.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuleExecCaseServiceTest {

    private static final Long MODEL = 1013L;
    private static final Long DATASET = 13901L;
    /**
     * Business model id passed with every written cell.
     */
    private static final Long BIZ_MODEL = 13801L;

    /**
     * Set once in seed() and used by every read and write in the class.
     */
    private static IModelCacheHelper modelCache;

    @BeforeAll
    static void seed() {
        TestDb.open("ruleexeccase", "models.sql", "rule.sql");
        // Created before the model cache is built and the cube updated.
        RequestContextCreator.createBatch("eb", "eb", 1L);
        modelCache = ModelCacheContext.getOrCreate(MODEL);
        Model model = modelCache.getModelobj();
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(DATASET);
        // Builds the dataset's cube with the model's default config before any cell is written
        // into it.
        ShrekCubeServiceHelper.updateCube(model, dataset, modelCache, ShrekConfigServiceHelper.getDefaultConfig(model));
        // try-with-resources closes the writer when the loops end, also on an exception; the last
        // argument is passed as null as it stands.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, ShrekOlapUtils.getCubeNumber(dataset), TestDb.DIMS, null)) {
            for (String entity : Arrays.asList("R11", "R12")) {
                // Sales starts at 100 for R11 and 200 for R12, and M02 adds 10, giving 100, 110,
                // 200 and 210; Service is 20 and Cost 40 everywhere, so Profit comes to 80, 90,
                // 180 and 190.
                int base = "R11".equals(entity) ? 100 : 200;
                for (String period : Arrays.asList("FY2024.M01", "FY2024.M02")) {
                    int add = period.endsWith("M01") ? 0 : 10;
                    writer.addValue(cell(entity, "Sales", period, "V1", base + add), BIZ_MODEL);
                    writer.addValue(cell(entity, "Service", period, "V1", 20), BIZ_MODEL);
                    writer.addValue(cell(entity, "Cost", period, "V1", 40), BIZ_MODEL);
                }
            }
        }
    }

    /** The cube values of one account: "entity!period" -> value. */
    private static Map<String, BigDecimal> read(String account) {
        Map<String, Set<String>> filter = new HashMap<>();
        filter.put("Entity", new HashSet<>(Arrays.asList("R11", "R12")));
        filter.put("Account", Collections.singleton(account));
        filter.put("BudgetPeriod", new HashSet<>(Arrays.asList("FY2024.M01", "FY2024.M02")));
        // The map holds only the cells the query returns, which is how the tests count computed
        // cells; toMap throws IllegalStateException if two cells share a key.
        return RuleFunctionUtils.queryList(modelCache, DATASET, filter).stream().collect(Collectors.toMap(
                c -> c.getMemberMap().get("Entity") + "!" + c.getMemberMap().get("BudgetPeriod"),
                c -> new BigDecimal(c.getValue().toString()).stripTrailingZeros()));
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value).stripTrailingZeros();
    }

    private static DynamicObject log(Long logId) {
        return BusinessDataServiceHelper.loadSingle(logId, "eb_ruleexeclog");
    }

    private static ApiResult execute(Map<String, Object> params) {
        return RuleExecCaseService.getInstance().executeRuleExecCase(params);
    }

    private static Map<String, Object> params(String model, String caseNumber, Map<String, Set<String>> memberInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", model);
        params.put("ruleExecCaseNumber", caseNumber);
        params.put("memberInfo", memberInfo);
        return params;
    }

    @Test
    @Order(1)
    void executeRuleExecCaseComputesTheTargetCellsAndASecondRunTouchesOnlyItsMembers() throws Exception {
        // Calls through the host by service and method name with the parameters as a JSON array,
        // and gets back JSON holding success and message.
        String json = HostRunner.call("RuleExecCaseService", "executeRuleExecCase",
                "[{\"modelNumber\":\"RM\",\"ruleExecCaseNumber\":\"RC1\",\"memberInfo\":{\"Entity\":[\"R11\"],\"BudgetPeriod\":[\"FY2024.M01\"]}}]");
        JSONObject result = JSON.parseObject(json);
        assertTrue(result.getBooleanValue("success"), json);
        assertEquals("规则执行方案执行完成，详情请查看执行记录。", result.getString("message"));
        // PROFIT = 100 + 20 - 40; TAX = 80 * 0.25, only on R11 / FY2024.M01
        assertEquals(Collections.singletonMap("R11!FY2024.M01", dec("80")), read("Profit"));
        assertEquals(Collections.singletonMap("R11!FY2024.M01", dec("20")), read("Tax"));

        // a second run with other members computes those and leaves the first run's cells as they are
        Map<String, Set<String>> memberInfo = new HashMap<>();
        memberInfo.put("Entity", Collections.singleton("R12"));
        memberInfo.put("BudgetPeriod", Collections.singleton("FY2024.M02"));
        // For R12 / FY2024.M02, PROFIT = 210 + 20 - 40 = 190 and TAX = 190 * 0.25 = 47.5, while
        // R11's cell from the first run stays 80.
        assertTrue(execute(params("RM", "RC1", memberInfo)).getSuccess());
        Map<String, BigDecimal> profit = read("Profit");
        assertEquals(2, profit.size());
        assertEquals(dec("80"), profit.get("R11!FY2024.M01"));
        assertEquals(dec("190"), profit.get("R12!FY2024.M02"));
        assertEquals(dec("47.5"), read("Tax").get("R12!FY2024.M02"));
        // No cell outside the two runs' members gets a value: R11 was never computed for M02.
        assertNull(read("Tax").get("R11!FY2024.M02"));
    }

    @Test
    @Order(2)
    void submitRuleCaseRunsTheCaseOnThePoolAndTheLogSaysSo() throws Exception {
        // Loads the seeded case 13601 and creates a log record that starts in running status.
        RuleCase ruleCase = RuleCase.of(BusinessDataServiceHelper.loadSingle(13601L, "eb_ruleexeccase"), true);
        Long logId = RuleExecLogService.getInstance().createJonLog(MODEL, "RC1-Profit and tax");
        assertEquals(RuleExecLogService.STATUS_RUNNING, log(logId).getString("status"));

        RuleExecCaseService.getInstance().submitRuleCase(Collections.singletonList(new RuleCaseExecContext(ruleCase, logId)));
        // Polls every 50 ms, at most 200 times (about 10 seconds), until the pool reports a
        // completed task; the assertions run either way.
        for (int i = 0; i < 200 && EpmThreadPools.ruleCaseExecConsumerThreadPool.getCompletedTaskCount() == 0; i++) {
            Thread.sleep(50);
        }

        // the whole case range: R11, R12 in FY2024.M01, FY2024.M02
        Map<String, BigDecimal> profit = read("Profit");
        // The submitted case covers both entities and both periods: R11 M02 is 110 + 20 - 40 = 90,
        // R12 M01 is 200 + 20 - 40 = 180, and its tax is 180 * 0.25 = 45.
        assertEquals(4, profit.size());
        assertEquals(dec("80"), profit.get("R11!FY2024.M01"));
        assertEquals(dec("90"), profit.get("R11!FY2024.M02"));
        assertEquals(dec("180"), profit.get("R12!FY2024.M01"));
        assertEquals(dec("45"), read("Tax").get("R12!FY2024.M01"));
        DynamicObject log = log(logId);
        assertEquals(RuleExecLogService.STATUS_DONE, log.getString("status"));
        // The log lists PROFIT before TAX although the case lists TAX first, which is the order
        // the dependency needs; each rule wrote 4 cells.
        assertEquals("规则PROFIT执行完成，写入4个单元格。\n规则TAX执行完成，写入4个单元格。", log.getString("message"));
        assertTrue(log.getDate("endtime") != null);
    }

    @Test
    void xRangeReadsItsFixedMembersOrItsNestedFunctionsOnEachSide() {
        String cube = ShrekOlapUtils.getCubeNumber(DatasetServiceHelper.getInstance().getDataSet(DATASET));
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, cube, TestDb.DIMS, null)) {
            writer.addValue(cell("SHOP_A", "Goods", "FY2024.M01", "V1", 50), BIZ_MODEL);
            writer.addValue(cell("SHOP_B", "Goods", "FY2024.M01", "V1", 30), BIZ_MODEL);
            writer.addValue(cell("SHOP_C", "Goods", "FY2024.M01", "V1", 100), BIZ_MODEL);
            writer.addValue(cell("SHOP_C", "Fees", "FY2024.M01", "V1", 25), BIZ_MODEL);
        }
        Map<String, Set<String>> memberInfo = new HashMap<>();
        memberInfo.put("Entity", new HashSet<>(Arrays.asList("SHOP_A", "SHOP_B")));
        memberInfo.put("BudgetPeriod", Collections.singleton("FY2024.M01"));
        // share copies memberInfo before Account is added, so the run gets only Entity and
        // BudgetPeriod while the read also fixes Account to Share.
        Map<String, Set<String>> share = new HashMap<>(memberInfo);
        share.put("Account", Collections.singleton("Share"));

        // RCX1: Share = Goods * 100 / XRange(Entity, SHOP_C, Account, Goods)
        assertTrue(execute(params("RM", "RCX1", memberInfo)).getSuccess());
        Map<String, BigDecimal> cells = TestDb.cells(modelCache.getModelobj(), cube, share);
        // SHOP_C's Goods of 100 is the divisor: SHOP_A is 50 * 100 / 100 = 50 and SHOP_B is 30 *
        // 100 / 100 = 30.
        assertEquals(dec("50"), cells.get("SHOP_A!Share!FY2024.M01"));
        assertEquals(dec("30"), cells.get("SHOP_B!Share!FY2024.M01"));
        // RCX2: the Account side is Children(Account, Revenue), so SHOP_C's Goods + Fees
        assertTrue(execute(params("RM", "RCX2", memberInfo)).getSuccess());
        cells = TestDb.cells(modelCache.getModelobj(), cube, share);
        // The divisor is now SHOP_C's Goods + Fees = 125, so SHOP_A is 50 * 100 / 125 = 40 and
        // SHOP_B is 30 * 100 / 125 = 24.
        assertEquals(dec("40"), cells.get("SHOP_A!Share!FY2024.M01"));
        assertEquals(dec("24"), cells.get("SHOP_B!Share!FY2024.M01"));
    }

    @Test
    void refusalsCarryTheCodesMessages() {
        Map<String, Set<String>> memberInfo = Collections.singletonMap("Entity", Collections.singleton("R11"));
        // Each request differs from a valid one in one parameter, and each comes back as a failed
        // ApiResult with its own message rather than an exception.
        assertRefused("参数为空,请检查。", execute(new HashMap<>()));
        assertRefused("维度成员参数未传，请检查。", execute(params("RM", "RC1", null)));
        assertRefused("体系编码参数未传，请检查。", execute(params(null, "RC1", memberInfo)));
        assertRefused("未查询到相应的规则执行方案，请检查。", execute(params("RM", "NOCASE", memberInfo)));
        // The unknown case uses model RM and the unknown model uses case RC1, so each request has
        // only one bad number.
        assertRefused("未查询到相应的体系，请检查。", execute(params("NOMODEL", "RC1", memberInfo)));
        assertRefused("维度成员参数包含不存在的维度成员，请检查。",
                execute(params("RM", "RC1", Collections.singletonMap("Entity", Collections.singleton("NOPE")))));
    }

    private static void assertRefused(String message, ApiResult result) {
        assertFalse(result.getSuccess());
        assertEquals(message, result.getMessage());
    }
}
