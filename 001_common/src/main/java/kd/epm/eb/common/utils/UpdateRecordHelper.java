/*
 * Callers check isUpdated before a one-off task and call addRecord after it, so the table holds
 * one row per attempt.
 */
package kd.epm.eb.common.utils;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 一次性升级/初始化的执行记录（表 t_eb_updaterecord）：按标识记下执行结果，成功执行过的不再执行。
 */
public class UpdateRecordHelper {

    /**
     * 标识 sign 是否已有成功的执行记录。
     */
    public static boolean isUpdated(String sign) {
        SqlBuilder sql = new SqlBuilder();
        // Success is stored as the text "1", matching what addRecord writes.
        sql.append("select fid from t_eb_updaterecord where fsign = ? and fsuccess = ?", sign, "1");
        try (DataSet ds = DB.queryDataSet("UpdateRecordHelper.isUpdated", BgBaseConstant.epm, sql)) {
            // Failed attempts are stored with "0" and do not count, so a task that failed runs
            // again next time.
            return ds != null && ds.hasNext();
        }
    }

    /**
     * 记下一次执行：标识、执行日志、错误信息及是否成功。
     */
    public static void addRecord(String sign, String log, String errorInfo, boolean success) {
        SqlBuilder sql = new SqlBuilder();
        // Each call inserts a new row with a fresh global id; earlier rows for the same sign are
        // kept.
        sql.append("insert into t_eb_updaterecord (fid, fsign, flog, ferrorinfo, fsuccess, fupdatetime) values (?, ?, ?, ?, ?, ?)",
                DBServiceHelper.genGlobalLongId(), sign, log, errorInfo, success ? "1" : "0", new java.sql.Timestamp(new Date().getTime()));
        DB.execute(BgBaseConstant.epm, sql);
    }
}
