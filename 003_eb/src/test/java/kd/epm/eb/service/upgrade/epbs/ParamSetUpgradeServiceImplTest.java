package kd.epm.eb.service.upgrade.epbs;

import static kd.epm.eb.service.TestDb.column;
import static kd.epm.eb.service.TestDb.count;
import static kd.epm.eb.service.TestDb.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.TestDb;

/**
 * The parameter setting upgrade as the host calls it: old settings become new parameter rows, the
 * newest setting winning, the models' old parameter rows replaced, and only once; a run that fails after it
 * deleted the models' old rows is rolled back whole, is not recorded as done, and runs when called again.
 * Each test gets a new database.
 */
class ParamSetUpgradeServiceImplTest {

    /**
     * Static because JUnit makes a new test instance per method, so an instance field would
     * restart at 0 and every test would open the same database.
     */
    private static int databases;

    @BeforeEach
    void database() {
        TestDb.use("upg_paramset" + databases++);
        TestDb.seed("upg_paramset.sql");
    }

    /**
     * Takes the first row only, so the query must match exactly one row for the value to mean
     * anything.
     */
    private static String value(long presetId, long modelId) {
        return column("select fparams from t_epbs_param_set where fid=? and fmodelid=?", presetId, modelId).get(0);
    }

    @Test
    void settingsBecomeParameterRowsOnce() {
        UpgradeResult result = new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
        assertTrue(result.isSuccess(), result.getErrorInfo());
        Map<String, Object> counts = JSON.parseObject(result.getLog());
        // The log counts new rows per parameter number. BG002 counts 2 because models 101 and 102
        // each get row 5002, which makes 8 new rows in all.
        assertEquals(JSON.parseObject("{\"BG001\":1,\"BG002\":2,\"BG003\":1,\"EB001\":1,\"BG007\":1,\"BG010\":1,\"BG021\":1}"), counts);

        // model 101: the newest node-4 setting wins; the older row's values are not taken
        assertEquals(Arrays.asList("5001", "5002", "5003"),
                column("select fid from t_epbs_param_set where fmodelid=101 order by fid"));
        assertEquals("1", value(5002, 101));
        assertEquals("0", value(5003, 101));
        assertEquals(JSON.parseObject("{\"adjust_small\":true,\"adjust_show\":false}"), JSON.parseObject(value(5001, 101)));
        // The modification time comes from the newest setting, not from the row that was replaced.
        assertEquals(Collections.singletonList("2023-03-01 10:00:00"),
                column("select formatdatetime(fmodifytime,'yyyy-MM-dd HH:mm:ss') from t_epbs_param_set where fid=5002 and fmodelid=101"));
        // model 102: node 6 (on_order -> EB001), node 12 (merged BG010), node 10 (merged BG021 with user ids)
        assertEquals("1", value(5051, 102));
        assertEquals("0", value(5002, 102));
        assertEquals("1", value(5007, 102));
        assertEquals(JSON.parseObject("{\"adjust\":true,\"adjustleaf\":false}"), JSON.parseObject(value(5010, 102)));
        JSONObject sms = JSON.parseObject(value(5021, 102));
        assertEquals(Boolean.TRUE, sms.get("smsswitch"));
        assertEquals(6274161163228767232L, sms.getJSONArray("userid").getLongValue(0));
        // the old row of model 101 is replaced; the preset default (model 0) and other models stay
        assertEquals(0, count("select count(*) from t_epbs_param_set where fentryid=9001"));
        assertEquals(Arrays.asList("preset-default", "other-model"),
                column("select fparams from t_epbs_param_set where fentryid in (9002, 9003) order by fentryid"));
        // 8 new rows plus the 2 old rows that stay (9002, 9003) give 10.
        assertEquals(10, count("select count(*) from t_epbs_param_set"));

        // a second run finds its record and changes nothing
        UpgradeResult again = new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
        assertTrue(again.isSuccess());
        // A null log is how a run that found its record and skipped shows itself.
        assertNull(again.getLog());
        assertEquals(10, count("select count(*) from t_epbs_param_set"));
    }

    @Test
    void smallBaseDataIdsOfMultiSelectSettingsAreTaken() {
        // Here userid holds base-data objects rather than plain numbers; the id comes from
        // fbasedataid.id.
        exec("insert into t_eb_param_setting (fid, fnodeid, fmodelid, fparams, fcreatedate, fmodifydate) values (8, 10, 104,"
                + " '{\"smsswitch\":true,\"userid\":[{\"fbasedataid\":{\"id\":42}}]}', '2023-01-01 00:00:00', '2023-01-10 00:00:00')");
        UpgradeResult result = new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
        assertTrue(result.isSuccess(), result.getErrorInfo());
        assertEquals(42L, JSON.parseObject(value(5021, 104)).getJSONArray("userid").getLongValue(0));
    }

    @Test
    void failedInsertUndoesTheDeleteAndLeavesNoRecord() {
        // BG003 has no preset row here, so its new row gets no fid, which this table refuses
        exec("delete from t_epbs_preset_param where fnumber='BG003'");
        // Without this constraint the row without an fid would be inserted and the run would
        // succeed, so the rollback would go untested.
        exec("alter table t_epbs_param_set alter column fid set not null");
        UpgradeResult result = new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
        assertFalse(result.isSuccess());
        assertNotNull(result.getLog());
        // The error text names the method that failed, so the failure comes from the run itself
        // and not from setup.
        assertTrue(result.getErrorInfo().contains("ParamSetUpgradeServiceImpl.execute"), result.getErrorInfo());
        // All three old rows are back, so the delete was undone together with the failed insert.
        assertEquals(Arrays.asList("9001", "9002", "9003"), column("select fentryid from t_epbs_param_set order by fentryid"));

        // Undo the cause of the failure; a successful rerun ending at the same 10 rows proves the
        // failed run left no record.
        exec("alter table t_epbs_param_set alter column fid set null");
        exec("insert into t_epbs_preset_param (fid, fnumber) values (5003, 'BG003')");
        assertTrue(new ParamSetUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql").isSuccess());
        assertEquals(10, count("select count(*) from t_epbs_param_set"));
    }
}
