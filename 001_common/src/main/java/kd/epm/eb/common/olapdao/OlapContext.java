/*
 * Holds a per-thread map; the only operation removes the current thread's entry.
 */
package kd.epm.eb.common.olapdao;

import java.util.Map;

/**
 * 当前线程一次多维数据保存的上下文，保存结束时由写入方清除。
 */
public class OlapContext {

    private static final ThreadLocal<Map<String, Object>> SAVE_DATA_CONTEXT = new ThreadLocal<>();

    public static void clearSaveDataContext() {
        SAVE_DATA_CONTEXT.remove();
    }
}
