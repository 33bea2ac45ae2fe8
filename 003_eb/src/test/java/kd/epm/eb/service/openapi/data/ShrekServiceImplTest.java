/*
 * Saves cells into a budget cube through the open-API data service and reads them back, checking
 * totals over parents, incremental saves and refusals. seed() opens the cube database once, sets
 * user 1 on the request context, builds the cube for dataset DS3 and fetches the service.
 * saveParams() and queryParams() build the two request shapes, and query() turns result rows into
 * a map keyed by member numbers. The tests share the cube and stay apart by period: M01 for the
 * plain save, M02 for increments, and M03 only where nothing may be written.
 */
package kd.epm.eb.service.openapi.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;
import kd.epm.eb.service.TestDb;
import kd.epm.eb.service.olap.ShrekService;
import kd.epm.eb.servicehelper.ServiceFactory;

/**
 * The open-API data service "ShrekService" (ShrekServiceImpl from ServiceFactory) on 001_common's seed/cube.sql: model M3
 * with dataset DS3, whose cube is built by ShrekParamUtils.updateDatasetMeta as after a dimension change.
 */
class ShrekServiceImplTest {

    private static ShrekService service;

    @BeforeAll
    static void seed() {
        TestDb.open("shrekservice", "cube.sql");
        // user 1 administers model M3 (seed), as the host runner's default user
        RequestContext.get().setUserId("1");
        // Builds DS3's cube before the service is fetched and before any test saves into it.
        ShrekParamUtils.updateDatasetMeta(1003L, "Entity");
        service = (ShrekService) ServiceFactory.getService("ShrekService");
    }

    /**
     * The value comes first, then one member per dimension; the last four members are fixed, so
     * rows differ only by entity, account and period. queryData returns rows in the same layout,
     * which query() reads as r[0] to r[3].
     */
    private static Object[] row(Object value, String entity, String account, String period) {
        return new Object[]{value, entity, account, period, "V1", "Budget", "EntityInput", "Amount"};
    }

    private static Map<String, Object> saveParams(Object[]... rows) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M3");
        params.put("busModelNumber", "BM3");
        params.put("datasetNumber", "DS3");
        // Tells the service which dimension each row column after the value holds; the shared
        // TestDb.DIMS is copied so the service gets its own list.
        params.put("dimensions", new ArrayList<>(TestDb.DIMS));
        List<Object> data = new ArrayList<>();
        for (Object[] r : rows) {
            // Each row goes in as a List, not an array.
            data.add(Arrays.asList(r));
        }
        params.put("data", data);
        return params;
    }

    /**
     * Each argument is a comma-separated list of member numbers; split gives a one-element list
     * when there is no comma.
     */
    private static Map<String, Object> queryParams(String entities, String accounts, String periods) {
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("Entity", Arrays.asList(entities.split(",")));
        range.put("Account", Arrays.asList(accounts.split(",")));
        range.put("BudgetPeriod", Arrays.asList(periods.split(",")));
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M3");
        params.put("datasetNumber", "DS3");
        params.put("data", range);
        return params;
    }

    /** Query rows keyed "entity!account!period" -> value. */
    private static Map<String, BigDecimal> query(Map<String, Object> params) {
        Map<String, BigDecimal> cells = new LinkedHashMap<>();
        for (Object[] r : service.queryData(params)) {
            // Keys join entity, account and period with '!', and the value is parsed from its
            // string form whatever number type the service returns.
            cells.put(r[1] + "!" + r[2] + "!" + r[3], new BigDecimal(r[0].toString()));
        }
        return cells;
    }

    @Test
    void saveDataThenQueryDataGivesTheCellsBackKeyedByTheirMembers() {
        // The value 50 is given as a string and still reads back as 50.
        service.saveData(saveParams(row(100, "C11", "S11", "FY2024.M01"), row("50", "C12", "S11", "FY2024.M01"),
                row(30, "C11", "S12", "FY2024.M01")));

        List<Object[]> rows = service.queryData(queryParams("C11,C12", "S11,S12", "FY2024.M01"));
        assertEquals(3, rows.size());
        // Each row holds the value plus one member per listed dimension.
        assertEquals(TestDb.DIMS.size() + 1, rows.get(0).length);
        Map<String, BigDecimal> cells = query(queryParams("C11,C12", "S11,S12", "FY2024.M01"));
        // compareTo is used instead of equals so that 100 and 100.00 count as the same value.
        assertEquals(0, new BigDecimal("100").compareTo(cells.get("C11!S11!FY2024.M01")));
        assertEquals(0, new BigDecimal("50").compareTo(cells.get("C12!S11!FY2024.M01")));
        assertEquals(0, new BigDecimal("30").compareTo(cells.get("C11!S12!FY2024.M01")));
        // a parent in the range gives the cube's total: C1 = C11 + C12, S1 = S11 - S12
        assertEquals(0, new BigDecimal("120").compareTo(query(queryParams("C1", "S1", "FY2024.M01")).get("C1!S1!FY2024.M01")));
    }

    @Test
    void saveIncrementDataAddsToWhatIsThere() {
        service.saveData(saveParams(row(10, "C12", "S12", "FY2024.M02")));
        // saveIncrementData adds 5 to the 10 saved before, giving 15; the saveData that follows
        // overwrites the cell with 7 instead of adding.
        service.saveIncrementData(saveParams(row(5, "C12", "S12", "FY2024.M02")));
        assertEquals(0, new BigDecimal("15").compareTo(query(queryParams("C12", "S12", "FY2024.M02")).get("C12!S12!FY2024.M02")));
        service.saveData(saveParams(row(7, "C12", "S12", "FY2024.M02")));
        assertEquals(0, new BigDecimal("7").compareTo(query(queryParams("C12", "S12", "FY2024.M02")).get("C12!S12!FY2024.M02")));
    }

    @Test
    void aMissingParameterGivesTheCodesError() {
        Map<String, Object> noModel = queryParams("C11", "S11", "FY2024.M01");
        noModel.remove("modelNumber");
        // A missing parameter raises KDBizException instead of returning a result, and each check
        // removes a different key.
        assertEquals("体系编码为空或者数据格式有误。", assertThrows(KDBizException.class, () -> service.queryData(noModel)).getMessage());

        Map<String, Object> noData = saveParams(row(1, "C11", "S11", "FY2024.M03"));
        noData.remove("data");
        assertEquals("保存的数据不能为空或者格式不正确。", assertThrows(KDBizException.class, () -> service.saveData(noData)).getMessage());

        Map<String, Object> noRange = queryParams("C11", "S11", "FY2024.M01");
        noRange.remove("data");
        assertEquals("查询的维度成员范围不能为空或者格式不正确。", assertThrows(KDBizException.class, () -> service.queryData(noRange)).getMessage());
    }

    @Test
    void saveRefusesAParentMemberAndAnUnknownOne() {
        assertEquals("维度成员“S1”不是明细成员。",
                assertThrows(KDBizException.class, () -> service.saveData(saveParams(row(1, "C11", "S1", "FY2024.M03")))).getMessage());
        assertEquals("维度成员“X9”不存在。",
                assertThrows(KDBizException.class, () -> service.saveData(saveParams(row(1, "X9", "S11", "FY2024.M03")))).getMessage());
        // Neither refused save left a cell for M03, which no other test saves into.
        assertTrue(service.queryData(queryParams("C11", "S11", "FY2024.M03")).isEmpty());
    }
}
