package kd.epm.eb.common.olapdao;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程一次多维数据保存的上下文（保存过程中各步骤共享的信息），保存结束时清除。
 */
public class OlapContext {

    private static final ThreadLocal<Map<String, Object>> SAVE_DATA_CONTEXT = new ThreadLocal<>();

    /**
     * 当前线程的保存上下文，没有时新建。
     */
    public static Map<String, Object> getSaveDataContext() {
        Map<String, Object> context = SAVE_DATA_CONTEXT.get();
        if (context == null) {
            context = new HashMap<>(8);
            SAVE_DATA_CONTEXT.set(context);
        }
        return context;
    }

    public static void clearSaveDataContext() {
        SAVE_DATA_CONTEXT.remove();
    }
}
