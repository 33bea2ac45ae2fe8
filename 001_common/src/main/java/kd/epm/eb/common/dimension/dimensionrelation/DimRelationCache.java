/*
 * Memoises relation schemes and their graphs per thread, both in one map under prefixed keys.
 * getDimRelationGraph first goes through getDimRelation, so the scheme is checked against the
 * stored version before the graph's own version is compared. Every call still reads the current
 * version from DimRelDao. Entries stay until removeThreadLocal runs on the same thread.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;

/**
 * 维度关系的线程缓存：一次请求内读取过的维度关系及其关系图，请求结束时清除；关系版本变化时重新读取。
 */
public class DimRelationCache {

    private static final ThreadLocal<Map<String, Object>> LOCAL = ThreadLocal.withInitial(HashMap::new);

    /**
     * 维度关系（不存在时为null）
     */
    public static DimRelation getDimRelation(Long modelId, Long relationId) {
        String key = "relation:" + modelId + "_" + relationId;
        // Read on every call, even on a cache hit; the cached scheme is reused only while this
        // equals its stored version.
        Long version = DimRelDao.getInstance().getVersion(modelId, relationId);
        DimRelation relation = (DimRelation) LOCAL.get().get(key);
        if (relation == null || !version.equals(relation.getVersion())) {
            DynamicObject relationObj = DimRelDao.getInstance().getRelationById(modelId, relationId);
            // A missing scheme returns null and leaves any older entry under this key in place.
            if (relationObj == null) {
                return null;
            }
            relation = new DimRelation(modelId, relationObj);
            LOCAL.get().put(key, relation);
        }
        return relation;
    }

    /**
     * 维度关系的成员关系图（关系不存在时为null）
     */
    public static DimRelGraph getDimRelationGraph(Long modelId, Long relationId) {
        DimRelation relation = getDimRelation(modelId, relationId);
        if (relation == null) {
            return null;
        }
        // A separate prefix, so the scheme and the graph for the same ids do not overwrite each
        // other in the shared map.
        String key = "graph:" + modelId + "_" + relationId;
        DimRelGraph graph = (DimRelGraph) LOCAL.get().get(key);
        // Rebuilds when the cached graph came from an older scheme version, which reads the
        // relation rows again.
        if (graph == null || !relation.getVersion().equals(graph.getVersion())) {
            graph = DimRelGraphHelper.buildGraph(relation);
            LOCAL.get().put(key, graph);
        }
        return graph;
    }

    /**
     * 清除当前线程缓存的维度关系
     */
    public static void removeThreadLocal() {
        // Drops this thread's whole map, scheme and graph entries alike; without this call the
        // entries last as long as the thread does.
        LOCAL.remove();
    }
}
