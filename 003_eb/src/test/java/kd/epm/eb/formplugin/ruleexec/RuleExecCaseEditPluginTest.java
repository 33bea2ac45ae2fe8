/*
 * Tests the rule execution case form plugin end to end. seed builds the dataset's cube and writes
 * the input cells; each test then opens the form through HostRunner, passing a JSON list of field
 * edits and actions, and reads back the memberconditions object, which maps each dimension to its
 * condition rows. The first test also runs case RC1 through the service and reads the Profit cells
 * back to show that the saved conditions narrow the run. The model cache, model and dataset set in
 * seed are shared by every helper, and dropCube reads them, so they must be loaded before it first
 * runs.
 */
package kd.epm.eb.formplugin.ruleexec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.epm.eb.service.TestDb.cell;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContextCreator;
import kd.bos.host.HostRunner;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MetadataTypes;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionUtils;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.service.TestDb;

/**
 * The rule execution case form, opened through the runner on seed/rule.sql (case RC1: Entity the details of R1,
 * BudgetPeriod the details of FY2024) and seed/ruleform.sql (case RC2 without conditions). The cube gets the input
 * cells of RuleExecCaseServiceTest and -1 in every Profit cell, so a cell a run does not touch keeps -1. The OLAP
 * stand-in keeps its cubes for the whole JVM: the cube is dropped before and after, so no other test class sees these
 * cells.
 */
class RuleExecCaseEditPluginTest {

    /**
     * The plugin's class name, which HostRunner.form loads to drive the eb_ruleexeccase form.
     */
    private static final String PLUGIN = RuleExecCaseEditPlugin.class.getName();
    /**
     * The same dataset id serves getDataSet in seed and queryList in profit, so reads and writes
     * hit one cube.
     */
    private static final Long DATASET = 13901L;
    /**
     * Business model id each seeded cell is written under.
     */
    private static final Long BIZ_MODEL = 13801L;

    private static IModelCacheHelper modelCache;
    private static Model model;
    private static Dataset dataset;

    @BeforeAll
    static void seed() {
        TestDb.open("ruleexeccaseform", "models.sql", "rule.sql", "ruleform.sql");
        RequestContextCreator.createBatch("eb", "eb", 1L);
        // Model 1013 comes from the seed scripts opened above, so this lookup fails if those
        // scripts are not loaded first.
        modelCache = ModelCacheContext.getOrCreate(1013L);
        model = modelCache.getModelobj();
        dataset = DatasetServiceHelper.getInstance().getDataSet(DATASET);
        // Runs only after model and dataset are set, because dropCube builds the cube name and
        // connection from them.
        dropCube();
        ShrekCubeServiceHelper.updateCube(model, dataset, modelCache, ShrekConfigServiceHelper.getDefaultConfig(model));
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, ShrekOlapUtils.getCubeNumber(dataset), TestDb.DIMS, null)) {
            for (String entity : Arrays.asList("R11", "R12")) {
                // R11 starts from 100 and R12 from 200; Sales adds 10 in M02, so R12's M02 Sales
                // is 210 and R11's M01 Sales is 100.
                int base = "R11".equals(entity) ? 100 : 200;
                for (String period : Arrays.asList("FY2024.M01", "FY2024.M02")) {
                    writer.addValue(cell(entity, "Sales", period, "V1", base + (period.endsWith("M01") ? 0 : 10)), BIZ_MODEL);
                    writer.addValue(cell(entity, "Service", period, "V1", 20), BIZ_MODEL);
                    writer.addValue(cell(entity, "Cost", period, "V1", 40), BIZ_MODEL);
                    writer.addValue(cell(entity, "Profit", period, "V1", -1), BIZ_MODEL);
                }
            }
        }
    }

    @AfterAll
    static void dropCube() {
        // Drops the whole cube named after the dataset, so every cell in it is removed, not only
        // the ones written here.
        MetadataCommandInfo drop = new MetadataCommandInfo();
        drop.setAction(CommandTypes.drop);
        drop.setMetadataType(MetadataTypes.Cube);
        drop.setName(ShrekOlapUtils.getCubeNumber(dataset));
        OlapConnection conn = ShrekOlapServiceHelper.getConnection(model, dataset);
        // finally closes the connection even when the drop command throws.
        try {
            new OlapCommand(conn, drop).executeNonQuery();
        } finally {
            ShrekOlapUtils.close(conn);
        }
    }

    /** The Profit cells: "entity!period" -> value. */
    private static Map<String, String> profit() {
        Map<String, Set<String>> filter = new HashMap<>();
        filter.put("Entity", new HashSet<>(Arrays.asList("R11", "R12")));
        filter.put("Account", Collections.singleton("Profit"));
        filter.put("BudgetPeriod", new HashSet<>(Arrays.asList("FY2024.M01", "FY2024.M02")));
        // Keys join entity and period with '!', as in R11!FY2024.M01. stripTrailingZeros plus
        // toPlainString turns 80.00 into "80". toMap throws on a duplicate key, so two cells for
        // one entity and period would fail the test.
        return RuleFunctionUtils.queryList(modelCache, DATASET, filter).stream().collect(Collectors.toMap(
                c -> c.getMemberMap().get("Entity") + "!" + c.getMemberMap().get("BudgetPeriod"),
                c -> new BigDecimal(c.getValue().toString()).stripTrailingZeros().toPlainString()));
    }

    /** Opens the case's form through the runner with the actions; answers the member conditions it shows. */
    private static JSONObject open(long caseId, String actions) throws Exception {
        // The case id goes in as the form's key string; actions is a JSON array of field edits and
        // named operations such as "save".
        JSONObject form = JSON.parseObject(HostRunner.form(PLUGIN, "eb_ruleexeccase", String.valueOf(caseId), actions));
        // An empty tips list means the form raised no message while opening or running the
        // actions.
        assertEquals(Collections.emptyList(), form.getJSONArray("tips"));
        return form.getJSONObject("values").getJSONObject("memberconditions");
    }

    private static String numbersAndRanges(JSONArray conditions) {
        // Each condition becomes number/range and rows are joined with commas, so one R1 row with
        // range 80 gives "R1/80".
        return conditions.stream().map(c -> ((JSONObject) c).getString("number") + "/" + ((JSONObject) c).getString("range"))
                .collect(Collectors.joining(","));
    }

    @Test
    void theFormShowsTheConditionsAndSavesAChangeThatTheNextOpeningAndTheCaseRunUse() throws Exception {
        JSONObject shown = open(13601L, "[]");
        // The keys are compared as a list, so their order is checked as well as their content.
        assertEquals(Arrays.asList("Entity", "BudgetPeriod"), Arrays.asList(shown.keySet().toArray()));
        assertEquals("R1/80", numbersAndRanges(shown.getJSONArray("Entity")));
        assertEquals("FY2024/80", numbersAndRanges(shown.getJSONArray("BudgetPeriod")));

        // Entity: R1's details -> R11 only; the form shows the change at once
        shown = open(13601L, "[{\"field\":\"rangeentry.membercondition\",\"row\":0,"
                + "\"value\":[{\"number\":\"R11\",\"name\":\"Shop one\",\"range\":\"10\"}]},\"save\"]");
        // The edit and the save run in one opening, and the returned values already show the new
        // row.
        assertEquals("R11/10", numbersAndRanges(shown.getJSONArray("Entity")));

        // A fresh opening with no actions reads the case back, proving the save persisted the
        // change.
        shown = open(13601L, "[]");
        assertEquals("R11/10", numbersAndRanges(shown.getJSONArray("Entity")));
        assertEquals("Shop one", shown.getJSONArray("Entity").getJSONObject(0).getString("name"));
        assertEquals("FY2024/80", numbersAndRanges(shown.getJSONArray("BudgetPeriod")));

        // asked for R11 and R12, the case now runs on R11 only: PROFIT = 100 + 20 - 40
        JSONObject result = JSON.parseObject(HostRunner.call("RuleExecCaseService", "executeRuleExecCase",
                "[{\"modelNumber\":\"RM\",\"ruleExecCaseNumber\":\"RC1\",\"memberInfo\":{\"Entity\":[\"R11\",\"R12\"],\"BudgetPeriod\":[\"FY2024.M01\"]}}]"));
        // The whole service answer is the failure message, so a refusal shows its reason.
        assertTrue(result.getBooleanValue("success"), result.toJSONString());
        Map<String, String> profit = profit();
        assertEquals("80", profit.get("R11!FY2024.M01"));
        // R12 was asked for, but the saved condition now limits Entity to R11, so its Profit is
        // left at -1.
        assertEquals("-1", profit.get("R12!FY2024.M01"));
        // M02 was not in the request's BudgetPeriod, so even R11's M02 Profit keeps -1.
        assertEquals("-1", profit.get("R11!FY2024.M02"));
    }

    @Test
    void aCaseWithoutConditionsOpensWithNone() throws Exception {
        // Case 13602 stores no member conditions, so memberconditions comes back as an empty
        // object.
        assertEquals(new JSONObject(), open(13602L, "[]"));
    }
}
