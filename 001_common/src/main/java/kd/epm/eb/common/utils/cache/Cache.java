/*
 * Keeps text values in one process-wide map reached through get(), each stored with its expiry
 * time. An expired entry is removed only when get next reads it.
 */
package kd.epm.eb.common.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 共享缓存的入口：本进程内的键值缓存（带过期时间），同一进程内的各请求看到同一份数据。
 */
public class Cache implements ICache {

    private static final Cache INSTANCE = new Cache();

    /** key -> (value, 过期时刻毫秒；0 为不过期) */
    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public static ICache get() {
        return INSTANCE;
    }

    @Override
    public String get(String key) {
        if (key == null) {
            return null;
        }
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        // Example: a set with 5 seconds at time 1000 ms stores 6000, and a get at 6000 ms or later
        // returns null.
        long expireAt = (Long) entry[1];
        if (expireAt != 0L && System.currentTimeMillis() >= expireAt) {
            // The two-argument remove deletes only this exact entry, so a value set again by
            // another thread meanwhile survives.
            values.remove(key, entry);
            return null;
        }
        return (String) entry[0];
    }

    @Override
    public void set(String key, String value) {
        set(key, value, 0L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void set(String key, String value, long timeout, TimeUnit unit) {
        if (key == null) {
            return;
        }
        // Setting null is the same as removing the key.
        if (value == null) {
            values.remove(key);
            return;
        }
        // A timeout of 0 or less stores 0, meaning the value never expires.
        long expireAt = timeout > 0 ? System.currentTimeMillis() + unit.toMillis(timeout) : 0L;
        values.put(key, new Object[]{value, expireAt});
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            values.remove(key);
        }
    }
}
