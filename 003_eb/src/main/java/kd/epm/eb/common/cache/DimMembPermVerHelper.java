/*
 * Drops thread-cached member data after dimension members change, logging the ids and the reason
 * of the change.
 */
package kd.epm.eb.common.cache;

import kd.bos.cache.ThreadCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 成员权限所依据的成员数据的版本
 */
public class DimMembPermVerHelper {

    private static final Log log = LogFactory.getLog(DimMembPermVerHelper.class);

    /**
     * 维度（视图）成员变化后调用：成员权限按线程缓存的成员树（DimMembPermUtil 的 ThreadCache）已过时，丢弃，下次读取时按新成员重建。
     *
     * @param reason 变化的原因（记日志）
     */
    public static void updateVer4MembChanged(Long viewId, Long modelId, Long dimensionId, String reason) {
        log.info("updateVer4MembChanged: modelId=" + modelId + ", dimensionId=" + dimensionId + ", viewId=" + viewId + ", reason=" + reason);
        // Clears the whole ThreadCache, not only the entries for this view, model or dimension.
        // The ids serve only the log line above.
        ThreadCache.clear();
    }
}
