/*
 * Sends JSON requests to DataIntegrationMSService and checks the failure message that each kind of
 * refusal returns, mostly exact text and in a few cases only the shape. The checks cover missing
 * model or scheme numbers, the scheme's direction and enabled state, whether the execute query
 * belongs to the scheme, view agreement, criteria dimensions and members, completeness of a delete
 * run, and unknown source members. Every test first clears version V1 from the cube, and most
 * refusals then assert that the cube is still empty. After each test the request's thread-local
 * caches are dropped, as the host does at the end of a request.
 */
package kd.epm.eb.service.dataintegration;

import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.cells;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.criteria;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.leafCells;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.request;
import static kd.epm.eb.service.dataintegration.DataIntegrationTestSupport.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.threads.ThreadPools;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;

/**
 * The rules of DataIntegrationMSService's requests on seed/integration.sql: which scheme and execute query a request
 * reaches, how criteria are checked, and the failed answers (MsResult success false with the code's message).
 */
class DataIntegrationRulesTest {

    private static DataIntegrationMSService service;

    @BeforeAll
    static void start() {
        // This class never calls buildCube. clearCube and leafCells both check existCube first, so
        // before any run writes data the cube reads as an empty map.
        service = DataIntegrationTestSupport.start("dataintegrationrules");
    }

    @BeforeEach
    void emptyCube() {
        DataIntegrationTestSupport.clearCube();
    }

    @AfterEach
    void endRequest() {
        // Both thread-locals are removed so that the next test does not reuse model cache data
        // from this request.
        ModelCacheContext.remove();
        EpmThreadLocalUtils.remove();
    }

    /** The message of a failed answer. */
    private static String failure(String json) {
        JSONObject result = result(json);
        // Asserting failure first makes an unexpected success fail the test, with the JSON shown.
        assertFalse(result.getBooleanValue("success"), json);
        return result.getString("message");
    }

    @Test
    void blankModelOrSchemeNumberIsAnErrorParam() {
        // The modelNumber is missing here. The next line sends a blank scheme number, and the line
        // after it an out task without a number.
        assertEquals("error param", failure(service.executeInTask("{\"number\":\"IN01\"}")));
        assertEquals("error param", failure(service.executeInTask(request(" "))));
        assertEquals("error param", failure(service.executeOutTask("{\"modelNumber\":\"DI_M\"}")));
    }

    @Test
    void anUnknownModelOrABrokenRequestFails() {
        // Only the failure is checked. The message for an unknown model or unparsable JSON is not
        // pinned.
        failure(service.executeInTask("{\"modelNumber\":\"NOPE\",\"number\":\"IN01\"}"));
        failure(service.executeInTask("not json"));
    }

    @Test
    void onlyAnEnabledSchemeOfTheTasksDirectionIsFound() {
        assertEquals("invalid number", failure(service.executeInTask(request("NOPE", "queryModel", "1"))));
        // IN02 is disabled
        assertEquals("invalid number", failure(service.executeInTask(request("IN02", "queryModel", "1"))));
        // an output scheme is no input scheme and the other way round
        assertEquals("invalid number", failure(service.executeInTask(request("OUT01", "queryModel", "1"))));
        // IN01 is an input scheme, so the out task cannot find it.
        assertEquals("invalid number", failure(service.executeOutTask(request("IN01"))));
    }

    @Test
    void theExecuteQueryMustBeOneOfTheSchemes() {
        // NOPE is not one of IN01's execute queries, so the query check refuses it even though
        // queryModel is "1".
        assertEquals("invalid executeQueryNumber", failure(service.executeInTask(request("IN01", "queryModel", "1", "executeQueryNumber", "NOPE"))));
        // Q03 serves OUT01 only
        assertEquals("invalid executeQueryNumber", failure(service.executeInTask(request("IN01", "queryModel", "3", "executeQueryNumber", "Q03",
                "executeCriteria", criteria("Entity", "C11")))));
        assertEquals("invalid executeQueryNumber", failure(service.executeOutTask(request("OUT01", "executeQueryNumber", "Q01"))));
    }

    @Test
    void aQueryWhoseViewDiffersFromTheSchemesIsRefused() {
        // Q02 takes Entity from view EV16; IN01 maps Entity in the dataset's (no) view
        assertEquals("执行条件中维度视图和方案中维度视图不一致的方案编码：IN01",
                failure(service.executeInTask(request("IN01", "queryModel", "1", "executeQueryNumber", "Q02"))));
        // The refusal comes before any write, so the cube is still empty.
        assertEquals(cells(), leafCells());
    }

    @Test
    void criteriaNameDimensionsOfTheDatasetAndTheirMembers() {
        assertEquals("invalid dimNumber:Nope", failure(service.executeInTask(request("IN01", "queryModel", "2",
                "executeCriteria", criteria("Nope", "X")))));
        assertEquals("invalid Member:ZZ", failure(service.executeInTask(request("IN01", "queryModel", "2",
                "executeCriteria", criteria("Entity", "C11,ZZ")))));
        // criteria("Entity", "") maps Entity to an empty list, which the service answers with
        // "empty Members".
        assertEquals("empty Members:Entity", failure(service.executeInTask(request("IN01", "queryModel", "3",
                "executeCriteria", criteria("Entity", "")))));
        assertEquals(cells(), leafCells());
    }

    @Test
    void aDeleteRunNeedsMembersOfEveryDimension() {
        // The criteria name Entity and BudgetPeriod only. The message must list the other five
        // dimensions, and none of the named ones.
        String message = failure(service.executeInTask(request("IN01", "queryModel", "2", "deleteOldData", "1",
                "executeCriteria", criteria("Entity", "C11", "BudgetPeriod", "FY2024.M01"))));
        assertTrue(message.startsWith("dimension [") && message.endsWith("] must have members"), message);
        for (String dim : new String[]{"Account", "Version", "DataType", "AuditTrail", "Metric"}) {
            assertTrue(message.contains(dim), message);
        }
        assertFalse(message.contains("Entity"), message);
        assertEquals(cells(), leafCells());
    }

    @Test
    void withoutDeleteTheCriteriaMayLeaveDimensionsOut() {
        // only "1" deletes; any other value takes the criteria as they are
        assertTrue(result(service.executeInTask(request("IN01", "queryModel", "2", "deleteOldData", "true",
                "executeCriteria", criteria("Entity", "C12", "BudgetPeriod", "FY2024.M01,FY2024.M03")))).getBooleanValue("success"));
        // Account is absent from the criteria, so both accounts of C12 are taken. For example,
        // 12.5 is compared after stripTrailingZeros on both sides.
        assertEquals(cells("C12!S11!FY2024.M01", 50, "C12!S12!FY2024.M03", 12.5), leafCells());
    }

    @Test
    void aSourceRowInTheRangeWithAnUnknownMemberFailsTheRun() {
        // The April range includes the source row with member C99, so the whole run fails and
        // nothing is written.
        assertEquals("方案IN01的外部数据中维度Entity的成员C99不存在。", failure(service.executeInTask(request("IN01", "queryModel", "2",
                "executeCriteria", criteria("BudgetPeriod", "FY2024.M04")))));
        assertEquals(cells(), leafCells());
    }

    @Test
    void anAsyncRunAnswersAtOnceAndTakesTheDataInTheBackground() throws InterruptedException {
        // async is sent as a JSON boolean, not as a string.
        assertTrue(result(service.executeInTask(request("IN01", "queryModel", "1", "async", true))).getBooleanValue("success"));
        // Waits until the pool is idle; without this the background write may not be finished when
        // the cube is read.
        ThreadPools.awaitIdle();
        assertEquals(cells("C11!S11!FY2024.M01", 105, "C12!S11!FY2024.M01", 50, "C11!S12!FY2024.M01", 30), leafCells());
    }
}
