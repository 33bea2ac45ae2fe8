package kd.epm.eb.service.dataintegration;

import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.cells;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.fullCriteria;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.criteria;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.leafCells;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.request;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.extsystem.ExternalSystemService;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.service.TestDb;

/**
 * The jobs of DataIntegrationMSService (from ServiceFactory) on seed/integration.sql: input scheme IN01 takes table
 * gl_balance of system GL into dataset DI_DS's cube with its default execute query Q01 (C1 and below, January), with Q01
 * plus criteria, and with criteria alone deleting old data; output scheme OUT01 sends the cube's values for Q03 (C1 and
 * S1 with all below them, January) to table budget_out of system BI. Each test starts from an empty cube.
 */
class DataIntegrationMSServiceImplTest {

    private static DataIntegrationMSService service;

    @BeforeAll
    static void start() {
        service = DataIntegrationTestSupport.start("dataintegration");
        // The cube is built once per class; each test then empties it instead of rebuilding it.
        DataIntegrationTestSupport.buildCube();
    }

    @BeforeEach
    void emptyCube() {
        DataIntegrationTestSupport.clearCube();
        // Rows sent to BI by earlier tests are removed so the out test sees only its own run:
        // eight rows in one batch.
        TestDb.exec("delete from t_ext_systemrow where fsystem = 'BI'");
    }

    /** What the host does at the end of each request. */
    @AfterEach
    void endRequest() {
        // Without these removals the next test's request could see this test's model cache and
        // thread-local values.
        ModelCacheContext.remove();
        EpmThreadLocalUtils.remove();
    }

    private static void assertSuccess(String json) {
        JSONObject result = result(json);
        assertTrue(result.getBooleanValue("success"), json);
    }

    @Test
    void inTaskWithTheStoredQueryTakesTheSourceRowsOfItsMembers() {
        assertSuccess(service.executeInTask(request("IN01", "queryModel", "1")));
        // January rows of C11 / C12 (C11 S11 twice: 100 + 5); February and the unknown C99 are outside Q01
        assertEquals(cells("C11!S11!FY2024.M01", 105, "C12!S11!FY2024.M01", 50, "C11!S12!FY2024.M01", 30), leafCells());
    }

    @Test
    void inTaskWithTheStoredQueryAndCriteriaTakesTheCriteriaInPlaceOfTheQuerysDimension() {
        assertSuccess(service.executeInTask(request("IN01", "queryModel", "3", "executeCriteria", criteria("BudgetPeriod", "FY2024.M02"))));
        assertEquals(cells("C11!S11!FY2024.M02", 70), leafCells());
    }

    @Test
    void inTaskWithCriteriaAloneDeletesTheOldDataOfTheRangeFirst() {
        DataIntegrationTestSupport.write("C11", "S12", "FY2024.M03", 9);
        DataIntegrationTestSupport.write("C12", "S12", "FY2024.M03", 8);
        assertSuccess(service.executeInTask(request("IN01", "queryModel", "2", "deleteOldData", "1",
                "executeCriteria", fullCriteria("C11", "S11,S12", "FY2024.M01,FY2024.M03"))));
        // C11 / S12 / March was in the range and has no source row: deleted; C12 is outside the range: kept
        assertEquals(cells("C11!S11!FY2024.M01", 105, "C11!S12!FY2024.M01", 30, "C12!S12!FY2024.M03", 8), leafCells());
    }

    @Test
    void inTaskDeletingOldDataWithNullCriteriaIsRefused() {
        // criteria sent as null name no members, as empty criteria do: refused, nothing deleted (the C99 line is set aside)
        DataIntegrationTestSupport.write("C12", "S12", "FY2024.M02", 8);
        // A source row with an unknown member fails the run with a different message, so that row
        // is moved out of system GL and only the criteria check decides.
        TestDb.exec("update t_ext_systemrow set fsystem = 'GL-off' where fdata like '%C99%'");
        try {
            JSONObject result = result(service.executeInTask(
                    "{\"modelNumber\":\"DIM\",\"number\":\"IN01\",\"queryModel\":\"2\",\"deleteOldData\":\"1\",\"executeCriteria\":null}"));
            assertFalse(result.getBooleanValue("success"), result.toJSONString());
            assertTrue(result.getString("message").contains("must have members"), result.toJSONString());
            // The cell written before the request is still there, so the refused run deleted
            // nothing.
            assertEquals(cells("C12!S12!FY2024.M02", 8), leafCells());
        } finally {
            // The database is shared by the tests of this class, so the GL rows are put back even
            // when an assertion fails.
            TestDb.exec("update t_ext_systemrow set fsystem = 'GL' where fsystem = 'GL-off'");
        }
    }

    @Test
    void outTaskSendsTheCubesValuesForTheQuerysMembers() {
        assertSuccess(service.executeInTask(request("IN01", "queryModel", "1")));
        assertSuccess(service.executeOutTask(request("OUT01")));

        List<Map<String, Object>> rows = ExternalSystemService.queryRows("BI", "budget_out");
        Map<String, BigDecimal> sent = new HashMap<>();
        for (Map<String, Object> row : rows) {
            assertEquals("FY2024.M01", row.get("period"));
            sent.put(row.get("entity") + "!" + row.get("account"), new BigDecimal(row.get("value").toString()).stripTrailingZeros());
        }
        // leaves as taken in; C1 = C11 + C12, S1 = S11 - S12; C12 / S12 has no value and is not sent
        assertEquals(cells("C11!S11", 105, "C12!S11", 50, "C11!S12", 30, "C1!S11", 155, "C1!S12", 30, "C11!S1", 75, "C12!S1", 50,
                "C1!S1", 125), sent);
        // Eight values: three leaves, C1 for S11 (105 + 50 = 155) and S12 (30), S1 for C11 (105 -
        // 30 = 75) and C12 (50), and C1 / S1 (155 - 30 = 125).
        assertEquals(8, rows.size());
        Set<String> batches = new HashSet<>(TestDb.column("select fbatchid from t_ext_systemrow where fsystem = 'BI'"));
        assertEquals(1, batches.size());
        // One run writes all its rows under a single batch id, which must be a positive number.
        assertTrue(Long.parseLong(batches.iterator().next()) > 0);
    }
}
