package kd.epm.eb.service.upgrade.epbs;

import static kd.epm.eb.service.TestDb.column;
import static kd.epm.eb.service.TestDb.count;
import static kd.epm.eb.service.TestDb.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.TestDb;

/**
 * A parameter upgrade that fails after it deleted the models' old rows is rolled back whole, is not
 * recorded as done, and runs when called again.
 */
class ParamSetUpgradeRollbackTest {

    @BeforeAll
    static void database() {
        TestDb.use("upg_paramset_rollback");
        TestDb.seed("upg_paramset.sql");
    }

    @Test
    void failedInsertUndoesTheDeleteAndLeavesNoRecord() {
        // BG003 has no preset row here, so its new row gets no fid, which this table refuses
        exec("delete from t_epbs_preset_param where fnumber='BG003'");
        exec("alter table t_epbs_param_set alter column fid set not null");
        UpgradeResult result = new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
        assertFalse(result.isSuccess());
        assertNotNull(result.getLog());
        assertTrue(result.getErrorInfo().contains("ParamSetUpgradeServiceImpl.execute"), result.getErrorInfo());
        assertEquals(Arrays.asList("9001", "9002", "9003"), column("select fentryid from t_epbs_param_set order by fentryid"));

        exec("alter table t_epbs_param_set alter column fid set null");
        exec("insert into t_epbs_preset_param (fid, fnumber) values (5003, 'BG003')");
        assertTrue(new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql").isSuccess());
        assertEquals(10, count("select count(*) from t_epbs_param_set"));
    }
}
