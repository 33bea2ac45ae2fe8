/*
 * Holds the edges of one dimension-relation scheme in memory, together with the scheme's version
 * and its column-to-dimension map. The constructor copies the version and the map from the scheme
 * and collects the distinct dimension numbers. DimRelGraphHelper.buildGraph then appends one Edge
 * per relation row through addEdge. Each Edge is read back with the same column keys that appear
 * in the dim map.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个维度关联关系方案的关系图：方案的维度，以及每一行启用的关系成员（epm_dimmemberrelation）构成的一条边。
 * 一条边把各维度的一个成员范围连在一起：落在同一条边各范围内的成员互相关联。成员范围在查询时才按体系缓存展开
 * （见 DimRelGraphHelper），所以图只随方案的版本号变化。
 */
public class DimRelGraph {

    /**
     * Version of the scheme this graph was built from; DimRelationCache compares it with the
     * scheme's current version to decide whether to rebuild the graph.
     */
    private final Long version;

    /**
     * 成员列名前缀（dimension1..dimension6）- 方案中的维度
     */
    private final Map<String, DimRelationEntry> dimMap;

    /**
     * Insertion-ordered, so dimension numbers follow the dim map's iteration order, and a
     * dimension that two columns refer to appears only once.
     */
    private final Set<String> dimSet = new LinkedHashSet<>(16);

    private final List<Edge> edges = new ArrayList<>(16);

    public DimRelGraph(DimRelation dimRelation) {
        this.version = dimRelation.getVersion();
        this.dimMap = dimRelation.getDimMap();
        dimMap.values().forEach(entry -> dimSet.add(entry.getDimNumber()));
    }

    public Long getVersion() {
        return version;
    }

    /**
     * 方案中的维度编码
     */
    public Set<String> getDimSet() {
        return dimSet;
    }

    public Map<String, DimRelationEntry> getDimMap() {
        return dimMap;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }

    /**
     * 一行关系成员：每个维度列（dimension1..）的成员ID（使用属性的维度为属性值ID）、范围、视图，以及启用、禁用期间
     * （预算期间成员ID，0 表示不限）。
     */
    public static class Edge {

        /**
         * All three maps share the same column keys, because put writes one entry into each of
         * them together.
         */
        private final Map<String, Long> memberIds = new HashMap<>(8);

        private final Map<String, Integer> ranges = new HashMap<>(8);

        private final Map<String, Long> viewIds = new HashMap<>(8);

        /**
         * A value of 0 means no bound; both setters turn null into 0, so readers can compare with
         * 0L without a null check.
         */
        private Long startPeriod = 0L;

        private Long endPeriod = 0L;

        public void put(String dimKey, Long memberId, Integer range, Long viewId) {
            memberIds.put(dimKey, memberId);
            ranges.put(dimKey, range);
            viewIds.put(dimKey, viewId);
        }

        public Long getMemberId(String dimKey) {
            return memberIds.get(dimKey);
        }

        /**
         * A column that was never put, or was put with a null range, reads as 0.
         */
        public int getRange(String dimKey) {
            Integer range = ranges.get(dimKey);
            return range == null ? 0 : range;
        }

        /**
         * A column without a view reads as 0L; getNodes passes that value straight to the model
         * cache.
         */
        public Long getViewId(String dimKey) {
            Long viewId = viewIds.get(dimKey);
            return viewId == null ? 0L : viewId;
        }

        public Long getStartPeriod() {
            return startPeriod;
        }

        public void setStartPeriod(Long startPeriod) {
            this.startPeriod = startPeriod == null ? 0L : startPeriod;
        }

        public Long getEndPeriod() {
            return endPeriod;
        }

        public void setEndPeriod(Long endPeriod) {
            this.endPeriod = endPeriod == null ? 0L : endPeriod;
        }
    }
}
