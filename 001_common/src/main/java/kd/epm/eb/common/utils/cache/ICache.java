/*
 * Contract for a text key-value cache with optional expiry, implemented by Cache.
 */
package kd.epm.eb.common.utils.cache;

import java.util.concurrent.TimeUnit;

/**
 * 共享缓存：按键存取文本值，可带过期时间。
 */
public interface ICache {

    /**
     * 取值；不存在或已过期时为 null
     */
    String get(String key);

    void set(String key, String value);

    void set(String key, String value, long timeout, TimeUnit unit);

    void remove(String key);
}
