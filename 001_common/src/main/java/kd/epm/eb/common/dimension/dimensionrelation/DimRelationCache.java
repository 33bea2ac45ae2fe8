package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.HashMap;
import java.util.Map;

/**
 * 维度关系的线程缓存：一次请求内读取过的维度关系，请求结束时清除。
 */
public class DimRelationCache {

    private static final ThreadLocal<Map<String, Object>> LOCAL = ThreadLocal.withInitial(HashMap::new);

    /**
     * 清除当前线程缓存的维度关系
     */
    public static void removeThreadLocal() {
        LOCAL.remove();
    }
}
