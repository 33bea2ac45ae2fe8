package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host platform's shared cache region: an in-process map whose entries expire. */
public class DistributeSessionlessCache {
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    /** Keeps the value for timeoutSeconds. */
    public void put(String key, Object value, int timeoutSeconds) {
        entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    /** The value, or null when absent or expired. */
    public Object get(String key) {
        Object[] e = entries.get(key);
        if (e == null) {
            return null;
        }
        if ((Long) e[1] < System.currentTimeMillis()) {
            entries.remove(key, e);
            return null;
        }
        return e[0];
    }
}
