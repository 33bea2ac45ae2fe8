package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Stand-in for the host platform's thread cache: values kept for the current thread, made once per key. */
public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key, Supplier<?> supplier) {
        Map<String, Object> map = VALUES.get();
        Object value = map.get(key);
        if (value == null) {
            value = supplier.get();
            map.put(key, value);
        }
        return value;
    }

    /** Forgets the current thread's values. */
    public static void clear() {
        VALUES.remove();
    }
}
