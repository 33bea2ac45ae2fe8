package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Stand-in for the host platform's application metadata: the installed applications of table t_meta_appinfo. */
public class AppMetadataCache {

    /** The application with this number, or null when it is not installed. */
    public static AppInfo getAppInfo(String appNumber) {
        return DB.query(DBRoute.of("meta"), "select fid from t_meta_appinfo where fnumber = ?", new Object[] {appNumber},
                rs -> rs.next() ? new AppInfo(rs.getString(1), appNumber) : null);
    }
}
