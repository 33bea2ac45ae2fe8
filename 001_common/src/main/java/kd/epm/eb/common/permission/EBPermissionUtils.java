/*
 * Keeps one shared PermItem. Its number-to-id map is loaded on first use from t_perm_permitem,
 * using double-checked locking on a volatile field, and is then published read-only.
 */
package kd.epm.eb.common.permission;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 权限工具：应用启动时加载权限项。
 */
public class EBPermissionUtils {

    private static final EBPermissionUtils instance = new EBPermissionUtils();

    private final PermItem permItem = new PermItem();

    public static EBPermissionUtils getInstance() {
        return instance;
    }

    public PermItem getPermItem() {
        return permItem;
    }

    /**
     * 权限项：编码 -> 权限项ID，首次使用时从权限项表加载。
     */
    public static class PermItem {

        /**
         * Volatile, so a thread that sees a non-null map also sees its filled contents.
         */
        private volatile Map<String, String> permItemsMap;

        public Map<String, String> getPermItemsMap() {
            if (permItemsMap == null) {
                synchronized (this) {
                    // The second check inside the lock stops two threads that both saw null from
                    // loading twice.
                    if (permItemsMap == null) {
                        Map<String, String> items = new HashMap<>(16);
                        try (DataSet ds = DB.queryDataSet("queryPermItems", BgBaseConstant.epm, "select fid, fnumber from t_perm_permitem")) {
                            for (Row row : ds) {
                                // If a number appears more than once, the id of the last row read
                                // wins.
                                items.put(row.getString("fnumber"), row.getString("fid"));
                            }
                        }
                        // Assigned only after the map is filled and wrapped, so readers never see
                        // a partial map. Nothing in the class reloads or replaces it afterwards.
                        permItemsMap = Collections.unmodifiableMap(items);
                    }
                }
            }
            return permItemsMap;
        }
    }
}
