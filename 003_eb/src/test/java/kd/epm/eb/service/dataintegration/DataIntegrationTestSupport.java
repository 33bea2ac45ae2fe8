package kd.epm.eb.service.dataintegration;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.service.TestDb;
import kd.epm.eb.servicehelper.ServiceFactory;

/**
 * Shared steps of the data-integration tests on seed/models.sql + seed/integration.sql (model DI_M 1016, dataset DI_DS
 * 16901): the database, the service as ServiceFactory gives it, requests, and the dataset's cube cells.
 */
final class DataIntegrationTestSupport {

    /**
     * These ids must match the rows of the seeds.
     */
    static final Long MODEL = 1016L;
    static final Long DATASET = 16901L;

    private DataIntegrationTestSupport() {
    }

    /** A fresh in-memory database of this name with both seeds; the service from ServiceFactory. */
    static DataIntegrationMSService start(String dbName) {
        TestDb.open(dbName, "models.sql", "integration.sql");
        return (DataIntegrationMSService) ServiceFactory.getService("DataIntegrationMSService");
    }

    /** A request of model DI_M by its shown number DIM: scheme number, then key/value pairs. */
    static String request(String number, Object... keyValues) {
        // A LinkedHashMap keeps the keys in the order they are put, so the JSON reads modelNumber,
        // number, then the pairs.
        JSONObject req = new JSONObject(new LinkedHashMap<>());
        req.put("modelNumber", "DIM");
        req.put("number", number);
        // keyValues must come in pairs; an odd count throws on keyValues[i + 1]. A repeated key
        // keeps the last value. Values go in as given, so true stays a boolean and a criteria map
        // becomes a JSON object.
        for (int i = 0; i < keyValues.length; i += 2) {
            req.put((String) keyValues[i], keyValues[i + 1]);
        }
        return req.toJSONString();
    }

    /** Criteria: dimension, comma-separated members, dimension, members, ... */
    static Map<String, List<String>> criteria(String... dimMembers) {
        Map<String, List<String>> criteria = new LinkedHashMap<>();
        for (int i = 0; i < dimMembers.length; i += 2) {
            // String.split on "" returns [""], so the empty case is needed to send an empty member
            // list. "S11,S12" gives [S11, S12]; spaces are not trimmed.
            criteria.put(dimMembers[i], dimMembers[i + 1].isEmpty() ? Collections.emptyList() : Arrays.asList(dimMembers[i + 1].split(",")));
        }
        return criteria;
    }

    /** Criteria naming a member of every dataset dimension (entity, accounts, periods given; the rest fixed). */
    static Map<String, List<String>> fullCriteria(String entities, String accounts, String periods) {
        // The fixed members are those of TestDb.cell and write(), so a delete range built here
        // covers the cells the tests write.
        return criteria("Entity", entities, "Account", accounts, "BudgetPeriod", periods, "Version", "V1", "DataType", "Budget",
                "AuditTrail", "EntityInput", "Metric", "Amount");
    }

    static JSONObject result(String json) {
        return JSON.parseObject(json);
    }

    static String cube() {
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(DATASET);
        return ShrekOlapUtils.getCubeNumber(dataset);
    }

    static IModelCacheHelper modelCache() {
        return ModelCacheContext.getOrCreate(MODEL);
    }

    /** Builds the dataset's cube from the model, as the dataset's set-up does. */
    static void buildCube() {
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(DATASET);
        ShrekCubeServiceHelper.updateCube(modelCache().getModelobj(), dataset, modelCache(), ShrekConfigServiceHelper.getBgMDConfig());
    }

    /** Removes every cell of version V1 from the dataset's cube. */
    static void clearCube() {
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(DATASET);
        // Without a cube there is nothing to delete.
        if (!ShrekOlapServiceHelper.existCube(modelCache().getModelobj(), dataset)) {
            return;
        }
        Map<String, Set<String>> range = new HashMap<>();
        range.put("Version", Collections.singleton("V1"));
        // Only Version is filtered, so every V1 cell goes, whatever its other members.
        BgmdShrekDao.getInstance().delete(modelCache().getModelobj(), cube(), range);
    }

    /** Writes one cell of V1 / Budget / EntityInput / Amount. */
    static void write(String entity, String account, String period, Object value) {
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache(), cube(), TestDb.DIMS, null)) {
            writer.addValue(TestDb.cell(entity, account, period, "V1", value), 16801L);
        }
    }

    /** The leaf cells with data, keyed "entity!account!period". */
    static Map<String, BigDecimal> leafCells() {
        // Only leaf members: parents such as C1 and S1 are left out, so their aggregated values
        // never show up here. The other four dimensions are not filtered.
        Map<String, Set<String>> filter = new LinkedHashMap<>();
        filter.put("Entity", new HashSet<>(Arrays.asList("C11", "C12")));
        filter.put("Account", new HashSet<>(Arrays.asList("S11", "S12")));
        filter.put("BudgetPeriod", new HashSet<>(Arrays.asList("FY2024.M01", "FY2024.M02", "FY2024.M03", "FY2024.M04")));
        if (!ShrekOlapServiceHelper.existCube(modelCache().getModelobj(), DatasetServiceHelper.getInstance().getDataSet(DATASET))) {
            // An empty map, equal to cells() called with no pairs.
            return new HashMap<>();
        }
        return TestDb.cells(modelCache().getModelobj(), cube(), filter);
    }

    static Map<String, BigDecimal> cells(Object... keyValues) {
        Map<String, BigDecimal> cells = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Going through toString lets an int 105, a double 12.5 and text compare alike; zeros
            // are stripped to match TestDb.cells.
            cells.put((String) keyValues[i], new BigDecimal(keyValues[i + 1].toString()).stripTrailingZeros());
        }
        return cells;
    }
}
