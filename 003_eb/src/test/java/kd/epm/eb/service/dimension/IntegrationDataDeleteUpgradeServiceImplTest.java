package kd.epm.eb.service.dimension;

import static kd.epm.eb.service.TestDb.column;
import static kd.epm.eb.service.TestDb.count;
import static kd.epm.eb.service.TestDb.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.TestDb;

/**
 * The data-delete permission upgrade as the host calls it: the users of report models of type 6
 * and 7 get the BGMD_DATA_DELETE item on their model permission rows; a failing insert leaves none.
 */
class IntegrationDataDeleteUpgradeServiceImplTest {

    @BeforeAll
    static void database() {
        TestDb.use("upg_integration");
    }

    @BeforeEach
    void seed() {
        TestDb.seed("upg_integration.sql");
    }

    private static UpgradeResult upgrade() {
        // Unlike the language upgrade, this one takes no model scope.
        return new IntegrationDataDeleteUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
    }

    @Test
    void grantsDataDeleteOnTheUsersModelPermissions() {
        UpgradeResult result = upgrade();
        assertTrue(result.isSuccess(), result.getErrorInfo());
        // type 6 goes to the eb app and the nbg list, type 7 to the bgmd app and the plain list
        assertEquals(Arrays.asList(
                "up1|11|301|eb_integrationlist_nbg|app-eb|pi-del|10|1|0|epm_model|0|0",
                "up2|12|302|eb_integrationlist|app-bgmd|pi-del|10|1|0|epm_model|0|0",
                "up4|11|302|eb_integrationlist|app-bgmd|pi-del|10|1|0|epm_model|0|0"),
                column("select fid||'|'||fuserid||'|'||fdimid||'|'||fentitytypeid||'|'||fbizappid||'|'||fpermitemid||'|'"
                        + "||fcontrolmode||'|'||fsource||'|'||fbizroleid||'|'||fdimtype||'|'||fisincludesub||'|'||fseq"
                        + " from t_perm_userpermdetail order by fid"));
        // Each of the three grants has its own entry id.
        assertEquals(3, count("select count(distinct fentryid) from t_perm_userpermdetail"));
    }

    @Test
    void failingInsertLeavesNoGrant() {
        // the nbg page name does not fit: the whole batch is rolled back
        exec("alter table t_perm_userpermdetail alter column fentitytypeid varchar(20)");
        try {
            UpgradeResult result = upgrade();
            assertFalse(result.isSuccess());
            // The error names the failing step.
            assertTrue(result.getErrorInfo().contains("upUserPerm"), result.getErrorInfo());
            // Not even the rows that fit are kept.
            assertEquals(0, count("select count(*) from t_perm_userpermdetail"));
        } finally {
            // The altered table outlives this test, so the width is put back for the other tests.
            exec("alter table t_perm_userpermdetail alter column fentitytypeid varchar(100)");
        }
    }
}
