/*
 * Runs the version copy service through the host's call by service and method name, with arguments
 * sent as a JSON array and answers read back as JSON. The setup fills the cube once, and the
 * static model, cache and cube it keeps are shared by every test. The tests depend on @Order: the
 * first copy writes into V2, and the last test takes that V2 as its starting point. The two
 * @Order(3) tests come after the second and before the fourth, but @Order does not fix their order
 * between themselves. A copy answers at once with a record id and finishes in the background, so
 * its result is read by polling the run's progress.
 */
package kd.epm.eb.service.versioncopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.epm.eb.service.TestDb.cell;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostRunner;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.service.TestDb;

/**
 * Version copy on seed/versioncopy.sql: model VC, business model VBM, dataset VDS; cells of version V1 for entities
 * VE1, VE2, accounts VA1, VA2 and periods FY2025.M01, FY2025.M02 are written in the setup (value = a distinct number
 * per cell), plus one V2 cell outside the copied range. The copy job goes first; the refusals follow.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VersionCopyApiServiceImplTest {

    /**
     * Id of the seeded model VC; the setup loads the model cache by it, and the record test
     * compares the saved model id with it.
     */
    private static final Long MODEL = 1501L;
    /**
     * Each cell written in the setup and the data lock in the fourth test are tied to this
     * business model id.
     */
    private static final Long BIZ_MODEL = 15851L;

    private static IModelCacheHelper modelCache;
    private static Model model;
    private static String cube;

    @BeforeAll
    static void seed() {
        TestDb.open("versioncopy", "models.sql", "versioncopy.sql");
        RequestContextCreator.createBatch("eb", "eb", 1L);
        modelCache = ModelCacheContext.getOrCreate(MODEL);
        model = modelCache.getModelobj();
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(15901L);
        // The cube is brought up to date from the dataset before any write, and the writes go to
        // the cube number taken from that same dataset.
        ShrekCubeServiceHelper.updateCube(model, dataset, modelCache, ShrekConfigServiceHelper.getDefaultConfig(model));
        cube = ShrekOlapUtils.getCubeNumber(dataset);
        // The writer is closed when this block ends, which is before any test reads the cells.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, cube, TestDb.DIMS, null)) {
            // Values count up in the order entity, period, account: VE1/FY2025.M01/VA1 gets 1,
            // VE1/FY2025.M01/VA2 gets 2, VE1/FY2025.M02/VA1 gets 3, and so on up to
            // VE2/FY2025.M02/VA2, which gets 8.
            int value = 1;
            for (String entity : Arrays.asList("VE1", "VE2")) {
                for (String period : Arrays.asList("FY2025.M01", "FY2025.M02")) {
                    for (String account : Arrays.asList("VA1", "VA2")) {
                        writer.addValue(cell(entity, account, period, "V1", value++), BIZ_MODEL);
                    }
                }
            }
            // a V2 cell outside the range the job copies: it stays
            writer.addValue(cell("VE2", "VA1", "FY2025.M02", "V2", 99), BIZ_MODEL);
        }
    }

    /** The stored cells of a version, keyed "entity!account!period". */
    private static Map<String, BigDecimal> cells(String version) {
        // The filter covers exactly the entities, accounts and periods written in the setup, so
        // cells("V1") gives all eight V1 cells and cells("V2") gives every V2 cell in that range.
        Map<String, Set<String>> filter = new LinkedHashMap<>();
        filter.put("Entity", new HashSet<>(Arrays.asList("VE1", "VE2")));
        filter.put("Account", new HashSet<>(Arrays.asList("VA1", "VA2")));
        filter.put("BudgetPeriod", new HashSet<>(Arrays.asList("FY2025.M01", "FY2025.M02")));
        filter.put("Version", new HashSet<>(Arrays.asList(version)));
        return TestDb.cells(model, cube, filter);
    }

    /**
     * All arguments go out as one JSON array; a request map becomes a single JSON object argument.
     */
    private static JSONObject call(String method, Object... args) throws Exception {
        return JSON.parseObject(HostRunner.call("VersionCopyApiService", method, JSON.toJSONString(args)));
    }

    /**
     * A valid request for one period, one entity and the Budget data type, from src to target; the
     * check tests remove or replace single keys to set off each refusal.
     */
    private static Map<String, Object> request(String src, String target, String period, String entity) {
        Map<String, Object> request = new HashMap<>();
        request.put("modelNumber", "VC");
        request.put("businessModelNumber", "VBM");
        request.put("srcVersion", src);
        request.put("targetVersion", target);
        request.put("priodNumbers", Arrays.asList(period));
        request.put("datatypeNumbers", Arrays.asList("Budget"));
        request.put("entityNumbers", Arrays.asList(entity));
        return request;
    }

    /** The progress answer once the run is recorded (the job saves it in the background) and has left the running state. */
    private static JSONObject progressWhenDone(String recordId) throws Exception {
        JSONObject progress = null;
        // Polls at most 200 times, 50 ms apart, which is about ten seconds. If the run is still at
        // status "1" when the loop ends, the last answer is returned and the caller's status
        // assertion fails. A null data object means the run is not yet recorded, so polling goes
        // on.
        for (int i = 0; i < 200; i++) {
            progress = call("getVersionExecuteProgress", "VC", recordId);
            JSONObject data = progress.getJSONObject("data");
            if (data != null && !"1".equals(data.getString("status"))) {
                break;
            }
            Thread.sleep(50);
        }
        return progress;
    }

    @Test
    @Order(1)
    void copyExecuteCopiesOnePeriodOfOneEntityAndRecordsTheRun() throws Exception {
        // This snapshot is used twice: to build the values V2 should get, and to show that V1 is
        // unchanged after the copy.
        Map<String, BigDecimal> v1 = cells("V1");
        assertEquals(8, v1.size());

        JSONObject result = call("copyExecute", request("V1", "V2", "FY2025.M01", "VE1"));
        assertTrue(result.getBooleanValue("success"), result.toJSONString());
        // The record id comes back before the copy is done.
        String recordId = result.getJSONObject("data").getString("recordId");
        assertNotNull(recordId);

        JSONObject progress = progressWhenDone(recordId);
        assertTrue(progress.getBooleanValue("success"));
        // Status "2" is what a finished run reports here, with progress at 100.
        assertEquals("2", progress.getJSONObject("data").getString("status"), progress.toJSONString());
        assertEquals(100, progress.getJSONObject("data").getIntValue("progress"));

        // V2 holds exactly the copied cells (VE1, FY2025.M01, both accounts) and the cell it had; V1 is untouched
        Map<String, BigDecimal> expected = new LinkedHashMap<>();
        expected.put("VE1!VA1!FY2025.M01", v1.get("VE1!VA1!FY2025.M01"));
        expected.put("VE1!VA2!FY2025.M01", v1.get("VE1!VA2!FY2025.M01"));
        expected.put("VE2!VA1!FY2025.M02", new BigDecimal("99"));
        assertEquals(expected, cells("V2"));
        assertEquals(v1, cells("V1"));

        // the run is recorded: model, versions, its period, data type and entity, and a detail row per batch
        DynamicObject record = BusinessDataServiceHelper.loadSingle(Long.valueOf(recordId), "eb_versioncopyrecord");
        assertEquals(MODEL.longValue(), record.getDynamicObject("model").getLong("id"));
        // The record holds the ids of the source and target versions, not their numbers.
        assertEquals(15501L, record.getLong("srcversion"));
        assertEquals(15502L, record.getLong("tarversion"));
        // The chosen period FY2025.M01 is saved as the text "January".
        assertEquals("January", record.getString("periodtext"));
        assertEquals("VE1", record.getString("entitynum"));
        // A single ent_period row for the one period copied.
        assertEquals(1, record.getDynamicObjectCollection("ent_period").size());
        assertEquals(15411L, record.getDynamicObjectCollection("ent_period").get(0).getLong("period"));
        // Detail rows are found through the record id; one entity and one period make one row, and
        // its entity text holds both the number and the name.
        DynamicObject[] details = BusinessDataServiceHelper.load("eb_copyrecord_entity", "id,entity,account",
                new QFilter[]{new QFilter("recordid", "=", Long.valueOf(recordId))});
        assertEquals(1, details.length);
        assertEquals("VE1 Company one", details[0].getString("entity"));
    }

    @Test
    @Order(2)
    void progressOfAnUnknownRecordIsNoRecord() throws Exception {
        // An id with no record gives success false and a no-record message, not an error.
        JSONObject result = call("getVersionExecuteProgress", "VC", "123456789");
        assertFalse(result.getBooleanValue("success"));
        assertEquals("暂无相关记录。", result.getString("message"));

        // The V1 variant takes a map and checks the model number first; only once that is present
        // does it check the record id.
        result = call("getVersionExecuteProgressV1", new HashMap<String, Object>());
        assertEquals("传入的体系编码为空,请检查。", result.getString("message"));
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "VC");
        result = call("getVersionExecuteProgressV1", params);
        assertEquals("传入的记录id为空,请检查", result.getString("message"));
    }

    @Test
    @Order(3)
    void requestChecks() throws Exception {
        Map<String, Object> noModel = request("V1", "V2", "FY2025.M01", "VE1");
        noModel.remove("modelNumber");
        // A map without a model number and an empty map get different messages.
        assertEquals("传入的体系编码为空,请检查。", call("copyExecuteV1", noModel).getString("message"));
        assertEquals("参数为空,请检查。", call("copyExecuteV1", new HashMap<String, Object>()).getString("message"));

        // Source and target versions being the same is refused through copyExecute too.
        JSONObject same = call("copyExecute", request("V1", "V1", "FY2025.M01", "VE1"));
        assertFalse(same.getBooleanValue("success"));
        assertEquals("原版本和目标版本编码相同,请检查。", same.getString("message"));

        Map<String, Object> noPeriod = request("V1", "V2", "FY2025.M01", "VE1");
        noPeriod.remove("priodNumbers");
        assertEquals("传入的预期期间编码为空,请检查。", call("copyExecuteV1", noPeriod).getString("message"));

        Map<String, Object> noBizModel = request("V1", "V2", "FY2025.M01", "VE1");
        noBizModel.put("businessModelNumber", "NOBM");
        // An unknown business model number is refused by name lookup before any copy starts.
        assertEquals("未查询到相应的业务模型，请检查。", call("copyExecuteV1", noBizModel).getString("message"));
    }

    @Test
    @Order(3)
    void unknownTargetVersionIsRefused() throws Exception {
        // VX is not a seeded version, so the target lookup fails.
        JSONObject result = call("copyExecuteV1", request("V1", "VX", "FY2025.M01", "VE1"));
        assertFalse(result.getBooleanValue("success"));
        assertEquals("未查询到相应的版本，请检查。", result.getString("message"));
    }

    @Test
    @Order(4)
    void copyRangeRules() throws Exception {
        // The V2 baseline here already holds the first test's copied cells and the 99 cell.
        Map<String, BigDecimal> v2 = cells("V2");

        // lock VE2 in FY2025.M02 for V2 / Budget / EntityInput: a copy into that range is refused, one beside it runs
        DataLockService.getInstance().lock(new OperationResult(), MODEL, BIZ_MODEL, 15150L, 15502L, 15601L, 15701L, "VE2", 15412L);
        JSONObject locked = call("copyExecute", request("V1", "V2", "FY2025.M02", "VE2"));
        assertFalse(locked.getBooleanValue("success"));
        assertEquals("方案范围内数据已被锁定，不允许进行复制。", locked.getString("message"));
        // The refused copy must leave V2 exactly as it was.
        assertEquals(v2, cells("V2"));

        // The same period for the unlocked entity VE1 is accepted.
        JSONObject open = call("copyExecuteV1", request("V1", "V2", "FY2025.M02", "VE1"));
        assertTrue(open.getBooleanValue("success"));
        String recordId = open.getJSONObject("data").getString("recordId");
        assertEquals("2", progressWhenDone(recordId).getJSONObject("data").getString("status"));
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "VC");
        params.put("recordId", recordId);
        // The V1 progress call reports the same finished run, at 100.
        assertEquals(100, call("getVersionExecuteProgressV1", params).getJSONObject("data").getIntValue("progress"));
        assertEquals(cells("V1").get("VE1!VA1!FY2025.M02"), cells("V2").get("VE1!VA1!FY2025.M02"));
        // VE2/VA2/FY2025.M02 had no V2 cell, so this null shows the locked range got no data.
        assertNull(cells("V2").get("VE2!VA2!FY2025.M02"));
    }
}
