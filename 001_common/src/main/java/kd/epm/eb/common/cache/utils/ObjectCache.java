/*
 * Interns equal values in one process-wide concurrent map, so repeated equal values share one
 * instance.
 */
package kd.epm.eb.common.cache.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 值对象池：成员缓存中大量重复的编码、ID等取同一个实例，减少内存占用。
 */
public class ObjectCache {

    private static final ObjectCache INSTANCE = new ObjectCache();

    private final ConcurrentHashMap<Object, Object> pool = new ConcurrentHashMap<>();

    public static ObjectCache get() {
        return INSTANCE;
    }

    /**
     * 返回与 value 相等的共享实例（首次出现时即为 value 本身）；null 原样返回。
     */
    @SuppressWarnings("unchecked")
    public <T> T valueOf(T value) {
        if (value == null) {
            return null;
        }
        // putIfAbsent is atomic: the first stored value wins and later callers get it; entries are
        // never removed, so the pool only grows.
        Object shared = pool.putIfAbsent(value, value);
        return shared != null ? (T) shared : value;
    }
}
