/*
 * Drives DimLanguageUpgradeImpl through the host's beforeExecuteSqlWithResult entry point on an
 * in-memory H2 database. Before every test the seed script runs again. The checks count zh_CN
 * language rows per table and read single columns, to see which rows were copied, kept or
 * refilled. A version argument of "all" or a model id sets the scope of the upgrade. The failure
 * tests narrow one column so that a step's insert overflows, then widen it again in finally.
 */
package kd.epm.eb.service.Language;

import static kd.epm.eb.service.TestDb.column;
import static kd.epm.eb.service.TestDb.count;
import static kd.epm.eb.service.TestDb.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.TestDb;

/**
 * The language upgrade as the host calls it: language rows for all models or one, no duplicates on
 * a second run, and the failure of a step.
 */
class DimLanguageUpgradeImplTest {

    /**
     * Runs once per class. The URL keeps the database alive across tests with DB_CLOSE_DELAY=-1,
     * so a changed column width stays in place until it is reset.
     */
    @BeforeAll
    static void database() {
        TestDb.use("upg_lang");
    }

    @BeforeEach
    void seed() {
        TestDb.seed("upg_lang.sql");
    }

    private static UpgradeResult upgrade(String ver) {
        // The first argument sets the scope: "all" means every model, and a model id such as "101"
        // means that model alone. The other three arguments are fixed.
        return new DimLanguageUpgradeImpl().beforeExecuteSqlWithResult(ver, "1", "epm", "x.sql");
    }

    private static int rows(String langTable) {
        // Only zh_CN rows are counted. langTable is concatenated straight into the SQL, so only
        // literal table names are passed here.
        return count("select count(*) from " + langTable + " where flocaleid='zh_CN'");
    }

    @Test
    void allModelsGetLanguageRowsOnceEvenWhenRunTwice() {
        UpgradeResult result = upgrade("all");
        assertTrue(result.isSuccess(), result.getErrorInfo());
        assertEquals("language-upgrade-success.", result.getLog());
        assertAllRows();
        // Joining fname and fsimplename with '|' lets one list check both columns of the copied
        // row.
        assertEquals(Collections.singletonList("华东|HD"),
                column("select fname||'|'||fsimplename from t_eb_viewmember_l where fid=1101"));
        // the view member that had its row keeps it
        assertEquals(Collections.singletonList("华北(已有)"), column("select fname from t_eb_viewmember_l where fid=1104"));
        // blank task list / approval type rows are refilled, a filled one stays
        assertEquals(Arrays.asList("年度任务", "月度(已译)"), column("select fcatalog from t_eb_tasklist_l order by fid"));
        assertEquals(Collections.singletonList("审批类型说明"), column("select fdesc from t_eb_approvaltypeentity_l"));

        // A second run must add nothing, so assertAllRows repeats with the same expected counts.
        assertTrue(upgrade("all").isSuccess());
        assertAllRows();
        // all models: no single cube version is touched
        assertEquals(Arrays.asList("0", "0"), column("select fversion from t_eb_model where fid in (101, 102) order by fid"));
    }

    @Test
    void blankLanguageRowIsRefilledAndTheTranslatedOnesOfTheSameEntryStay() {
        exec("insert into t_eb_tasklist_l (fpkid, fid, flocaleid, fcatalog) values ('tl-1401e', 1401, 'en_US', 'Annual')");
        exec("insert into t_eb_approvaltypeentity_l (fpkid, fid, flocaleid, fdesc) values ('at-2101e', 2101, 'en_US', 'Approval type')");
        assertTrue(upgrade("all").isSuccess());
        // Ordering by fpkid puts the refilled seeded row first and the en_US row inserted above
        // second.
        assertEquals(Arrays.asList("年度任务", "Annual"), column("select fcatalog from t_eb_tasklist_l where fid=1401 order by fpkid"));
        assertEquals(Arrays.asList("审批类型说明", "Approval type"),
                column("select fdesc from t_eb_approvaltypeentity_l where fid=2101 order by fpkid"));
    }

    private static void assertAllRows() {
        assertEquals(4, rows("t_eb_viewmember_l"));
        assertEquals(2, rows("t_eb_dimensionview_l"));
        assertEquals(2, rows("t_eb_analysereport_l"));
        assertEquals(2, rows("t_eb_tasklist_l"));
        assertEquals(1, rows("t_eb_weavedescentity_l"));
        assertEquals(2, rows("t_eb_centralappplan_l"));
        assertEquals(1, rows("t_eb_adjustdimension_l"));
        assertEquals(2, rows("t_eb_adjustrule_l"));
        assertEquals(2, rows("t_eb_adjustbill_l"));
        assertEquals(1, rows("t_eb_decompose_scheme_l"));
        assertEquals(1, rows("t_eb_approvaltypeentity_l"));
        assertEquals(1, rows("t_eb_rulebatch_l"));
        // Groups rows by fid and locale. Any pair with more than one row makes the count nonzero.
        assertEquals(0, count("select count(*) from (select fid from t_eb_viewmember_l group by fid, flocaleid having count(*)>1)"));
    }

    @Test
    void oneModelOnlyCopiesThatModelsRows() {
        assertTrue(upgrade("101").isSuccess());
        // one model: its cube version is raised so cached copies are rebuilt
        assertEquals(Arrays.asList("1", "0"), column("select fversion from t_eb_model where fid in (101, 102) order by fid"));
        // For model 101 alone, fid 1103 is absent because that member belongs to another model in
        // the seed.
        assertEquals(Arrays.asList("1101", "1102", "1104"), column("select fid from t_eb_viewmember_l order by fid"));
        assertEquals(Collections.singletonList("1201"), column("select fid from t_eb_dimensionview_l"));
        assertEquals(Collections.singletonList("1601"), column("select fid from t_eb_centralappplan_l"));
        assertEquals(Collections.singletonList("1801"), column("select fid from t_eb_adjustrule_l"));
        assertEquals(Collections.singletonList("1901"), column("select fid from t_eb_adjustbill_l"));
        // No rows here: the one decompose scheme row of a full run comes from the other model.
        assertEquals(0, rows("t_eb_decompose_scheme_l"));
        assertEquals(1, rows("t_eb_rulebatch_l"));
        // tables without a model filter: analysis reports and weave descriptions of every model
        assertEquals(2, rows("t_eb_analysereport_l"));
        assertEquals(1, rows("t_eb_weavedescentity_l"));

        // Running model 102 afterwards must give the same totals as a single "all" run.
        assertTrue(upgrade("102").isSuccess());
        assertAllRows();
    }

    @Test
    void failingTransactedStepIsRolledBackAndTheUpgradeGoesOn() {
        // the second adjust rule name does not fit: its step is undone, the result stays a success
        exec("alter table t_eb_adjustrule_l alter column frulename varchar(6)");
        try {
            UpgradeResult result = upgrade("all");
            assertTrue(result.isSuccess());
            // Both adjust rule rows are gone, so the whole step was rolled back, not only the row
            // that overflowed.
            assertEquals(0, rows("t_eb_adjustrule_l"));
            // The adjust bill and rule batch steps still ran after the rolled-back step.
            assertEquals(2, rows("t_eb_adjustbill_l"));
            assertEquals(1, rows("t_eb_rulebatch_l"));
        } finally {
            // The database outlives the test, so without this reset the narrow column would break
            // later tests in the class.
            exec("alter table t_eb_adjustrule_l alter column frulename varchar(255)");
        }
    }

    @Test
    void failingStepFailsTheUpgradeAndLeavesNoHalfOfIt() {
        // the second dimension view name does not fit: the step writes nothing, later steps do not run
        exec("alter table t_eb_dimensionview_l alter column fname varchar(5)");
        try {
            UpgradeResult result = upgrade("all");
            assertFalse(result.isSuccess());
            assertTrue(result.getErrorInfo().toUpperCase().contains("FNAME"), result.getErrorInfo());
            assertEquals(0, rows("t_eb_dimensionview_l"));
            // The view member step ran before the failing step and keeps its 4 rows. The analysis
            // report and central app plan steps after it wrote none.
            assertEquals(4, rows("t_eb_viewmember_l"));
            assertEquals(0, rows("t_eb_analysereport_l"));
            assertEquals(0, rows("t_eb_centralappplan_l"));
        } finally {
            exec("alter table t_eb_dimensionview_l alter column fname varchar(255)");
        }
    }
}
