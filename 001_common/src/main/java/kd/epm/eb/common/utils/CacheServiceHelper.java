package kd.epm.eb.common.utils;

import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Clears cached entity data after rows were written by SQL past the entity layer.
 */
public class CacheServiceHelper {

    private CacheServiceHelper() {
    }

    /**
     * Drops the cached rows of the entity, so the next read loads them from the database.
     */
    public static void clearEntityCache(String entityNumber) {
        // Call this after every direct SQL write to the entity, or later reads can still return
        // the old cached rows.
        BusinessDataServiceHelper.removeCache(entityNumber);
    }
}
