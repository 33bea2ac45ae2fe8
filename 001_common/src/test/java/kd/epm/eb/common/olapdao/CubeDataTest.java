/*
 * Exercises one budget cube end to end for model 1003, with a second check on model 1004. seed()
 * loads the model cache, builds the cube for dataset 9301 and keeps the model, the cache and the
 * cube number in static fields that every test reads. The helpers build cells that differ only in
 * Entity, Account and BudgetPeriod, write each batch through its own writer, and read rows back
 * into a map keyed by those three members. Cells written by one test are not cleared before the
 * next test runs, so each test's expected values depend on the cells it picks.
 */
package kd.epm.eb.common.olapdao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.bgmddatalock.v2.IDataLockChecker;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.TestDb;

/**
 * Cube data of model 3 (seed/cube.sql): its dataset's cube built through ShrekCubeServiceHelper, cells written with
 * BgmdOlapWriter and read with BgmdOlapReader through BgmdShrekDao, parent totals computed by the cube, and data locks
 * made by DataLockService.
 */
class CubeDataTest {

    /**
     * Column order for both writer and reader; read() keys each row by the first three of these
     * names, so reordering them changes every key.
     */
    private static final List<String> DIMS = Arrays.asList("Entity", "Account", "BudgetPeriod", "Version", "DataType", "AuditTrail", "Metric");
    /**
     * Sent with every written cell and as the same argument to each lock and unlock call below.
     */
    private static final Long BUS_MODEL = 9201L;

    /**
     * Set once by seed() and shared by all tests; the tests that add a member reload it with
     * getOrCreate(1003L, true).
     */
    private static IModelCacheHelper modelCache;
    private static Model model;
    /**
     * Number of dataset 9301's cube, taken after updateCube so that it names a cube that already
     * exists.
     */
    private static String cube;

    /**
     * Order matters here: the cache must load before the model is read from it, and the cube must
     * be built before any test writes to it.
     */
    @BeforeAll
    static void seed() {
        TestDb.open("cubedata", "models.sql", "cube.sql", "ebcube.sql");
        modelCache = ModelCacheContext.getOrCreate(1003L);
        model = modelCache.getModelobj();
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(9301L);
        // Builds or rebuilds the cube from the model's current dimensions with the default config.
        ShrekCubeServiceHelper.updateCube(model, dataset, modelCache, ShrekConfigServiceHelper.getDefaultConfig(model));
        cube = ShrekOlapUtils.getCubeNumber(dataset);
    }

    /**
     * The other four dimensions are fixed at V1 / Budget / EntityInput / Amount. The value passes
     * through untyped (Integer, String, BigDecimal or null), so tests can check how the writer
     * converts or refuses it.
     */
    private static BGCell cell(String entity, String account, String period, Object value) {
        Map<String, String> members = new HashMap<>();
        members.put("Entity", entity);
        members.put("Account", account);
        members.put("BudgetPeriod", period);
        members.put("Version", "V1");
        members.put("DataType", "Budget");
        members.put("AuditTrail", "EntityInput");
        members.put("Metric", "Amount");
        return new BGCell(members, value);
    }

    /**
     * try-with-resources closes the writer even when addValue throws, as happens for locked cells
     * or non-numeric values. With a null option a later write replaces the cell: the lock test
     * reads 8 after writing 7 and then 8.
     */
    private static void write(OlapWriteOption option, BGCell... cells) {
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, cube, DIMS, null, option)) {
            for (BGCell cell : cells) {
                writer.addValue(cell, BUS_MODEL);
            }
        }
    }

    /**
     * Comma-separated lists become sets, so filter("C11,C12", "S11", "FY2024.M01") asks for two
     * entities, one account and one month. Version is pinned to V1, and DataType, AuditTrail and
     * Metric are left unfiltered.
     */
    private static Map<String, Set<String>> filter(String entities, String accounts, String periods) {
        Map<String, Set<String>> filter = new LinkedHashMap<>();
        filter.put("Entity", new HashSet<>(Arrays.asList(entities.split(","))));
        filter.put("Account", new HashSet<>(Arrays.asList(accounts.split(","))));
        filter.put("BudgetPeriod", new HashSet<>(Arrays.asList(periods.split(","))));
        filter.put("Version", new HashSet<>(Arrays.asList("V1")));
        return filter;
    }

    /** Cells read by the filter, keyed "entity!account!period" (the first three dimensions). */
    private static Map<String, BigDecimal> read(Map<String, Set<String>> filter) {
        Map<String, BigDecimal> cells = new LinkedHashMap<>();
        // The reader is closed after the loop, including when the read throws, as in the
        // query-limit test.
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(model, cube, filter, DIMS, new OlapReadOption())) {
            while (reader.hasNext()) {
                BGCell cell = BGCells.of(reader.next(), DIMS);
                // The value goes through toString into a BigDecimal. A cell that has no row is
                // absent from the map, which is how the tests detect deleted cells.
                cells.put(cell.getKey(DIMS.subList(0, 3)), new BigDecimal(cell.getValue().toString()));
            }
        }
        return cells;
    }

    /**
     * For example, one("C1", "S11", "FY2024.M01") reads a single-cell filter and looks up
     * "C1!S11!FY2024.M01". It returns null when no row comes back.
     */
    private static BigDecimal one(String entity, String account, String period) {
        return read(filter(entity, account, period)).get(entity + "!" + account + "!" + period);
    }

    @Test
    void writesCellsAndReadsThemBackWithParentTotals() {
        // The three values are an Integer, a String and a BigDecimal, so this also checks that the
        // writer accepts each type.
        write(null, cell("C11", "S11", "FY2024.M01", 100), cell("C12", "S11", "FY2024.M01", "50"),
                cell("C11", "S12", "FY2024.M01", new BigDecimal("30")));

        Map<String, BigDecimal> leaves = read(filter("C11,C12", "S11,S12", "FY2024.M01"));
        assertEquals(3, leaves.size());
        assertEquals(0, new BigDecimal("100").compareTo(leaves.get("C11!S11!FY2024.M01")));
        assertEquals(0, new BigDecimal("50").compareTo(leaves.get("C12!S11!FY2024.M01")));
        assertEquals(0, new BigDecimal("30").compareTo(leaves.get("C11!S12!FY2024.M01")));

        // C1 = C11 + C12; S1 = S11 - S12 (S12 aggregates with "-"); FY2024 = its months
        assertEquals(0, new BigDecimal("150").compareTo(one("C1", "S11", "FY2024.M01")));
        // 100 for S11 minus 30 for S12 gives 70.
        assertEquals(0, new BigDecimal("70").compareTo(one("C11", "S1", "FY2024.M01")));
        // C12 has no S12 value, so the result is (100 + 50) - 30 = 120.
        assertEquals(0, new BigDecimal("120").compareTo(one("C1", "S1", "FY2024.M01")));
        // Equal to M01 alone, so this expects no other month of C11/S11 to hold a value when it
        // runs.
        assertEquals(0, new BigDecimal("100").compareTo(one("C11", "S11", "FY2024")));
    }

    @Test
    void dataLockRefusesALockedWriteAndTakesAnUnlockedOne() {
        // Written before the lock; this 7 is what the refused write must leave in place.
        write(null, cell("C12", "S12", "FY2024.M03", 7));
        OperationResult result = new OperationResult();
        // lock entity C1 (and so C11, C12) in FY2024.M03 for V1 / Budget / EntityInput
        DataLockService.getInstance().lock(result, 1003L, BUS_MODEL, 6301L, 4501L, 4601L, 4701L, "C1", 4413L);

        IDataLockChecker checker = DataLockService.getInstance().getChecker(1003L, 9301L);
        // C12 is covered only through its parent C1, and only in M03; M04 stays open.
        assertTrue(checker.isDataLock("FY2024.M03", "V1", "Budget", "EntityInput", "C12"));
        assertFalse(checker.isDataLock("FY2024.M04", "V1", "Budget", "EntityInput", "C12"));

        // The refusal comes out of write() as a RuntimeException, and the cell keeps 7.
        assertThrows(RuntimeException.class, () -> write(null, cell("C12", "S12", "FY2024.M03", 8)));
        assertEquals(0, new BigDecimal("7").compareTo(one("C12", "S12", "FY2024.M03")));

        write(null, cell("C12", "S12", "FY2024.M04", 9));
        assertEquals(0, new BigDecimal("9").compareTo(one("C12", "S12", "FY2024.M04")));

        // unlocking the detail opens the range again
        DataLockService.getInstance().unLock(new OperationResult(), 1003L, BUS_MODEL, 6301L, 4501L, 4601L, 4701L, "C1", 4413L);
        // A new checker is requested after the unlock instead of reusing the one from before.
        assertFalse(DataLockService.getInstance().getChecker(1003L, 9301L).isDataLock("FY2024.M03", "V1", "Budget", "EntityInput", "C12"));
        write(null, cell("C12", "S12", "FY2024.M03", 8));
        assertEquals(0, new BigDecimal("8").compareTo(one("C12", "S12", "FY2024.M03")));
    }

    @Test
    void unlockingTheLastDetailOfAPeriodOpensItWhileTheCaseKeepsOthers() {
        DataLockService locks = DataLockService.getInstance();
        // C11 locked in FY2024 makes a case; C12 in FY2024.M04 joins it as a second period
        locks.lock(new OperationResult(), 1003L, BUS_MODEL, 6301L, 4501L, 4601L, 4701L, "C11", 4401L);
        // The case id is kept so the finally block can delete the case row after C11 is unlocked.
        long caseId = QueryServiceHelper.queryOne("bgmd_datalockcasedetail", "case.id", new QFilter[]{new QFilter("entity", "=", "C11")}).getLong("case.id");
        // try/finally removes C11's lock and its case even when an assertion fails, so later tests
        // do not meet a leftover lock.
        try {
            locks.lock(new OperationResult(), 1003L, BUS_MODEL, 6301L, 4501L, 4601L, 4701L, "C12", 4414L);
            locks.unLock(new OperationResult(), 1003L, BUS_MODEL, 6301L, 4501L, 4601L, 4701L, "C12", 4414L);
            // This write succeeds although C11's lock, and the case, still stand.
            write(null, cell("C12", "S11", "FY2024.M04", 6));
            assertEquals(0, new BigDecimal("6").compareTo(one("C12", "S11", "FY2024.M04")));
        } finally {
            locks.unLock(new OperationResult(), 1003L, BUS_MODEL, 6301L, 4501L, 4601L, 4701L, "C11", 4401L);
            DeleteServiceHelper.delete("bgmd_datalockcase", new QFilter[]{new QFilter("id", "=", caseId)});
        }
    }

    @Test
    void incrementAddsAndNullRemoves() {
        write(null, cell("C11", "S11", "FY2024.M02", 10));
        // Increment adds to the stored 10, giving 15.
        write(new OlapWriteOption().setIncrement(true), cell("C11", "S11", "FY2024.M02", 5));
        assertEquals(0, new BigDecimal("15").compareTo(one("C11", "S11", "FY2024.M02")));
        // Writing a null value removes the cell instead of storing zero.
        write(null, cell("C11", "S11", "FY2024.M02", null));
        assertNull(one("C11", "S11", "FY2024.M02"));
    }

    @Test
    void deleteClearsTheRange() {
        write(null, cell("C11", "S12", "FY2024.M02", 3), cell("C12", "S11", "FY2024.M02", 4));
        // Only Entity and BudgetPeriod are restricted, so every account of C11 in M02 is deleted.
        // C11/S12 goes, while C12/S11 keeps its 4.
        Map<String, Set<String>> range = new HashMap<>();
        range.put("Entity", new HashSet<>(Arrays.asList("C11")));
        range.put("BudgetPeriod", new HashSet<>(Arrays.asList("FY2024.M02")));
        BgmdShrekDao.getInstance().delete(model, cube, range);
        assertNull(one("C11", "S12", "FY2024.M02"));
        assertEquals(0, new BigDecimal("4").compareTo(one("C12", "S11", "FY2024.M02")));
    }

    @Test
    void aReadBeyondThePlatformsQueryLimitIsRefused() {
        write(null, cell("C11", "S11", "FY2024.M05", 1), cell("C12", "S11", "FY2024.M05", 2));
        // the schema presets BG078 (1000000 cells, model 0); a platform value stored later allows one cell
        DB.execute(DBRoute.of("epm"), "insert into t_epbs_param_set (fentryid, fid, fmodelid, fmodifytime, fparams)"
                + " select 9991, fid, 0, ?, '1' from t_epbs_preset_param where fnumber = 'BG078'",
                new Object[]{new Timestamp(System.currentTimeMillis() + 60000L)});
        // The finally block deletes row 9991 so later reads fall back to the preset limit.
        try {
            // Two cells against a one-cell limit: the read is refused with KDBizException, raised
            // from inside read().
            KDBizException e = assertThrows(KDBizException.class, () -> read(filter("C11,C12", "S11", "FY2024.M05")));
            // The message embeds the limit value, 1.
            assertEquals("数据量超过预算多维数据查询限制【1】。", e.getMessage());
        } finally {
            DB.execute(DBRoute.of("epm"), "delete from t_epbs_param_set where fentryid = 9991");
        }
    }

    @Test
    void nonNumericValueOfANumericMetricIsRefused() {
        // "abc" for the Amount metric fails as a NumberFormatException that reaches the caller
        // through write().
        assertThrows(NumberFormatException.class, () -> write(null, cell("C11", "S11", "FY2024.M02", "abc")));
    }

    @Test
    void aStorageTypeSyncThatTheCubeRefusesFails() {
        // C13 is added to the model but not yet to the cube
        DB.execute(BgBaseConstant.epm, "insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt,"
                + " flevel, fdseq, fdisable, fenable) values (3313, 1003, 2301, 'C13', 'Company three', 3301, '+', 3, 3, FALSE, TRUE)");
        // Opened before the try so the finally block can always close it.
        OlapConnection conn = ShrekOlapServiceHelper.getConnection(model, DatasetServiceHelper.getInstance().getDataSet(9301L));
        try {
            List<Member> c13 = Collections.singletonList(
                    ModelCacheContext.getOrCreate(1003L, true).getMember("Entity", 0L, "C13"));
            assertThrows(RuntimeException.class, () -> ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(model, conn, cube, "Entity", c13));
        } finally {
            ShrekOlapUtils.close(conn);
            // Deleting C13 and reloading the cache again keeps the member away from the other
            // tests.
            DB.execute(BgBaseConstant.epm, "delete from t_eb_structofentity where fid = 3313");
            ModelCacheContext.getOrCreate(1003L, true);
        }
    }

    @Test
    void cubeHoldsTheModelsDimensions() {
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(9301L);
        assertTrue(ShrekOlapServiceHelper.existCube(model, dataset));
        // Missing dimensions are collected first so that one failure lists all of them.
        List<String> missing = new ArrayList<>();
        for (String dim : DIMS) {
            if (!kd.epm.eb.common.shrek.service.ShrekDimensionServiceHelper.existCubeDimension(model, dataset, dim)) {
                missing.add(dim);
            }
        }
        assertTrue(missing.isEmpty(), "missing " + missing);
    }

    /** The value of one Entity member (a parent adds up its leaves) at A1 in the cube of EB model 1004 (seed/ebcube.sql). */
    private static BigDecimal ebValue(Model eb, String entity) {
        Map<String, Set<String>> filter = new LinkedHashMap<>();
        filter.put("Entity", new HashSet<>(Arrays.asList(entity)));
        filter.put("Account", new HashSet<>(Arrays.asList("A1")));
        // The cube number is given directly, and only Entity and Account are requested. The first
        // column of the first row is the value; the result is null when there is no row.
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(eb, "CUBE_EB4", filter, Arrays.asList("Entity", "Account"), new OlapReadOption())) {
            return reader.hasNext() ? new BigDecimal(reader.next()[0].toString()) : null;
        }
    }

    @Test
    void ebModelCubeIsBuiltWithTheMemberTreeOnFirstUseAndFollowsAMove() {
        IModelCacheHelper eb = ModelCacheContext.getOrCreate(1004L);
        // Uses the overload without a write option, and each cell goes in with 0 as the second
        // argument.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(eb, "CUBE_EB4", Arrays.asList("Entity", "Account", "Metric"), null)) {
            String[][] cells = {{"E11", "900"}, {"E12", "400"}, {"E21", "5000"}};
            for (String[] c : cells) {
                Map<String, String> members = new HashMap<>();
                members.put("Entity", c[0]);
                members.put("Account", "A11");
                members.put("Metric", "Money");
                writer.addValue(new BGCell(members, new BigDecimal(c[1])), 0L);
            }
        }
        // E1 = 900 + 400 = 1300.
        assertEquals(0, new BigDecimal("1300").compareTo(ebValue(eb.getModelobj(), "E1")));
        // The root Entity = 900 + 400 + 5000 = 6300.
        assertEquals(0, new BigDecimal("6300").compareTo(ebValue(eb.getModelobj(), "Entity")));

        // E12 moves under E2: the cube takes the rebuilt member tree
        DB.execute(BgBaseConstant.epm, "update t_eb_structofentity set fparentid = ?, flongnumber = ? where fid = ?",
                new Object[]{3402L, "Entity!E2!E12", 3412L});
        // The cube is updated from a freshly reloaded cache, so it sees the new parent of E12.
        EbShrekOlapServiceHelper.updateCube(ModelCacheContext.getOrCreate(1004L, true));
        assertEquals(0, new BigDecimal("900").compareTo(ebValue(eb.getModelobj(), "E1")));
        // E1 drops to 900, and E2 = 5000 + 400 = 5400.
        assertEquals(0, new BigDecimal("5400").compareTo(ebValue(eb.getModelobj(), "E2")));
    }
}
