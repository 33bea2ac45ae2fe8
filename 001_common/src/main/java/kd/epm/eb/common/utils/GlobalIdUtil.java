/*
 * Hands out platform-generated ids, either one long id or arrays of long or string ids.
 */
package kd.epm.eb.common.utils;

import kd.bos.servicehelper.DBServiceHelper;

/**
 * 全局唯一id（由平台的id服务生成）
 */
public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return DBServiceHelper.genGlobalLongId();
    }

    public static long[] genGlobalLongIds(int count) {
        // Each id is requested separately, so count calls are made to DBServiceHelper. A count of
        // 0 returns an empty array.
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DBServiceHelper.genGlobalLongId();
        }
        return ids;
    }

    public static String[] genStringIds(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DBServiceHelper.genStringId();
        }
        return ids;
    }
}
