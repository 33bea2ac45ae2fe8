/*
 * Builds a relation graph from the enabled relation rows of a scheme and answers two queries on
 * it: which members of one dimension go with the given preceding members, and whether a set of
 * members is related. Both queries scan every edge. They keep only edges in force for the current
 * period, through isInPeriod. They test membership by expanding each column's member range into
 * nodes through getNodes, using the model cache or the property cache. The expansion is redone on
 * every check, so the cost grows with the number of edges times the number of nodes.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimMemRelDao;
import kd.epm.eb.common.enums.PropRangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 维度关联关系图的构建与查询：由前置维度成员推出当前维度可用的成员，校验一组成员是否符合关联关系。
 */
public class DimRelGraphHelper {

    /**
     * 按方案读取启用的关系成员行，构建关系图。
     */
    public static DimRelGraph buildGraph(DimRelation dimRelation) {
        DimRelGraph graph = new DimRelGraph(dimRelation);
        // try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet ds = DimMemRelDao.getInstance().queryDimMemRel(dimRelation.getRelationId())) {
            while (ds.hasNext()) {
                Row row = ds.next();
                DimRelGraph.Edge edge = new DimRelGraph.Edge();
                for (String dimKey : graph.getDimMap().keySet()) {
                    // Each column key is also the prefix of its range and view columns; for
                    // example, key dimension1 reads dimension1, dimension1range and dimension1view
                    // from the row.
                    edge.put(dimKey, row.getLong(dimKey), row.getInteger(dimKey + "range"), row.getLong(dimKey + "view"));
                }
                // Null period columns become 0 through the Edge setters, which leaves that edge
                // without a start or end bound.
                edge.setStartPeriod(row.getLong("startperiod"));
                edge.setEndPeriod(row.getLong("endperiod"));
                graph.addEdge(edge);
            }
        }
        return graph;
    }

    /**
     * 当前期间有效、且包含所有前置节点的边上，当前维度的所有成员节点（衍生节点）。没有前置节点时取所有有效边。
     */
    public static Set<DimRelGraphNode> getPostNode(IModelCacheHelper modelCache, Long bizModelId, Long currPeriodId,
                                                   String dimNumber, DimRelGraph graph, DimRelGraphNode[] preNodes) {
        // The result is the union over all matching edges; duplicates collapse because nodes are
        // equal when their dimension number and member id match.
        Set<DimRelGraphNode> postNodes = new HashSet<>(16);
        for (DimRelGraph.Edge edge : graph.getEdges()) {
            if (isInPeriod(modelCache, edge, currPeriodId) && containsAll(modelCache, bizModelId, graph, edge, preNodes)) {
                postNodes.addAll(getNodes(modelCache, bizModelId, graph, edge, dimNumber));
            }
        }
        return postNodes;
    }

    /**
     * 一组成员节点符合关联关系：没有节点时总是符合，否则当前期间至少有一条边同时包含所有节点。
     */
    public static boolean isValidRel(IModelCacheHelper modelCache, long bizModelId, Long currPeriodId,
                                     DimRelGraph graph, DimRelGraphNode[] relNodes) {
        // Returns before any period lookup; otherwise the loop stops at the first in-period edge
        // that contains every node, so edge order affects only speed.
        if (relNodes.length == 0) {
            return true;
        }
        for (DimRelGraph.Edge edge : graph.getEdges()) {
            if (isInPeriod(modelCache, edge, currPeriodId) && containsAll(modelCache, bizModelId, graph, edge, relNodes)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAll(IModelCacheHelper modelCache, Long bizModelId, DimRelGraph graph,
                                       DimRelGraph.Edge edge, DimRelGraphNode[] nodes) {
        for (DimRelGraphNode node : nodes) {
            // Expands the edge's range for the node's own dimension; a dimension that is not in
            // the scheme yields an empty set, so the check fails.
            if (!getNodes(modelCache, bizModelId, graph, edge, node.getDimNum()).contains(node)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 边上某维度的成员范围展开后的节点。按成员关联的维度在边的视图中取成员及其范围（视图为 0 时取维度的默认视图或维度本身）；
     * 使用属性的维度取业务模型下带该属性值的成员，再按属性范围取明细、非明细或全部。
     */
    private static Set<DimRelGraphNode> getNodes(IModelCacheHelper modelCache, Long bizModelId, DimRelGraph graph,
                                                 DimRelGraph.Edge edge, String dimNumber) {
        Set<DimRelGraphNode> nodes = new HashSet<>(16);
        for (Map.Entry<String, DimRelationEntry> dimEntry : graph.getDimMap().entrySet()) {
            DimRelationEntry entry = dimEntry.getValue();
            Long memberId = edge.getMemberId(dimEntry.getKey());
            // A column of another dimension, or with no member (null or 0), adds nothing; if
            // several columns map to the same dimension, their nodes are merged.
            if (!dimNumber.equals(entry.getDimNumber()) || memberId == null || memberId == 0L) {
                continue;
            }
            int range = edge.getRange(dimEntry.getKey());
            List<Member> members;
            // In property mode the column holds a property value id; members carrying that value
            // are fetched across views for the business model, from the property cache keyed by
            // the model object's id.
            if (entry.getPropertyId() != null && entry.getPropertyId() != 0L) {
                members = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId())
                        .getMembersByPropValuesAnyView(entry.getDimensionId(), bizModelId, memberId);
                // PROP_ALL keeps every member; otherwise a member is kept when "range equals
                // PROP_DETAIL" matches its leaf flag, so PROP_DETAIL keeps leaves and any other
                // range keeps non-leaves.
                members = members.stream().filter(m -> range == PropRangeEnum.PROP_ALL.getIndex()
                        || (range == PropRangeEnum.PROP_DETAIL.getIndex()) == m.isLeaf()).collect(Collectors.toList());
            } else {
                // In member mode the model cache expands the member by the column's range within
                // the column's view.
                members = modelCache.getMember(dimNumber, edge.getViewId(dimEntry.getKey()), memberId, range);
            }
            // Nodes are labelled with the requested dimNumber, so they can equal the caller's
            // nodes for that dimension.
            members.forEach(m -> nodes.add(new DimRelGraphNode(dimNumber, m.getId(), m.getNumber())));
        }
        return nodes;
    }

    /**
     * 边在当前期间有效：启用期间不晚于当前期间，且当前期间早于禁用期间（按期间成员的日期比较）。
     * 未给当前期间、或边未设启用/禁用期间时不限。
     */
    private static boolean isInPeriod(IModelCacheHelper modelCache, DimRelGraph.Edge edge, Long currPeriodId) {
        if (currPeriodId == null || currPeriodId == 0L || (edge.getStartPeriod() == 0L && edge.getEndPeriod() == 0L)) {
            return true;
        }
        Dimension period = modelCache.getDimension(SysDimensionEnum.BudgetPeriod.getNumber());
        Date curr = periodDate(period, currPeriodId);
        // If the current period has no resolvable date, the edge is accepted rather than rejected.
        if (curr == null) {
            return true;
        }
        Date start = periodDate(period, edge.getStartPeriod());
        Date end = periodDate(period, edge.getEndPeriod());
        // Start is inclusive and end is exclusive: with start January and end April, January and
        // March pass and April fails. A bound that does not resolve to a date leaves that side
        // open.
        return (start == null || !start.after(curr)) && (end == null || curr.before(end));
    }

    private static Date periodDate(Dimension period, Long memberId) {
        // Null when the budget period dimension is missing or the member is not found; otherwise
        // whatever getPeriodDate returns.
        Member member = period == null ? null : period.getStructOfMember(memberId);
        return member == null ? null : member.getPeriodDate();
    }
}
