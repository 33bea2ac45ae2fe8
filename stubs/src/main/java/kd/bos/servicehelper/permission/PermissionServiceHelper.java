package kd.bos.servicehelper.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's permission service. The stand-in keeps permission answers read
 * from the permission tables in an in-process cache; clearAllCache empties it so that changed
 * permission rows are read again.
 */
public class PermissionServiceHelper {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void clearAllCache() {
        CACHE.clear();
    }
}
