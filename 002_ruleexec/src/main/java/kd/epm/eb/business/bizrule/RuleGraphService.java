/*
 * Builds a dependency graph over a list of rules and hands out its in-degree-zero nodes, so a
 * caller can peel the graph layer by layer into an execution order. getDagGraphByBizmodel makes
 * one node per rule and resolves each rule's right-hand references through the model cache of the
 * first rule's model. It adds an edge writer -> reader whenever readsFrom finds one of the
 * reader's references overlapping the writer's left members. An edge that would close a cycle is
 * removed right after being added, so the graph stays acyclic and pairs met earlier in list order
 * win.
 */
package kd.epm.eb.business.bizrule;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.Graphs;
import com.google.common.graph.MutableGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.business.bizrule.entity.GraphNode;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * 规则依赖图：规则 A 写入的单元格（左侧成员）与规则 B 右侧公式读取的单元格有交集时，A 指向 B（A 先算）。
 * 图是有向无环的：按规则给出的顺序加边，会成环的边不加（先出现的依赖优先）。
 */
public class RuleGraphService {

    private static final RuleGraphService INSTANCE = new RuleGraphService();

    public static RuleGraphService getInstance() {
        return INSTANCE;
    }

    /**
     * 给出规则的依赖图（有向无环）。
     */
    public MutableGraph<GraphNode> getDagGraphByBizmodel(List<RuleDto> ruleDtoList) {
        // Self-loops are refused by the builder; a rule reading its own output is also skipped
        // explicitly by the equals check in the loop below.
        MutableGraph<GraphNode> graph = GraphBuilder.directed().allowsSelfLoops(false).build();
        if (ruleDtoList == null || ruleDtoList.isEmpty()) {
            return graph;
        }
        // The first rule's model id picks the cache used to resolve every rule's right members.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(ruleDtoList.get(0).getModelId());
        Map<RuleDto, GraphNode> nodes = new HashMap<>(ruleDtoList.size());
        // Right-hand references are resolved once per rule here, not once per writer/reader pair
        // in the nested loop.
        Map<RuleDto, List<Map<String, Set<String>>>> reads = new HashMap<>(ruleDtoList.size());
        for (RuleDto rule : ruleDtoList) {
            GraphNode node = new GraphNode(rule.getId(), rule.getNumber());
            nodes.put(rule, node);
            graph.addNode(node);
            reads.put(rule, rule.getRightMembers(modelCache));
        }
        for (RuleDto writer : ruleDtoList) {
            for (RuleDto reader : ruleDtoList) {
                if (writer.equals(reader) || !readsFrom(reader, reads.get(reader), writer.getLeftMembers())) {
                    continue;
                }
                graph.putEdge(nodes.get(writer), nodes.get(reader));
                // Adding and then testing keeps the graph acyclic. Example: A writes what B reads
                // and B writes what A reads; A comes first in the outer loop, so A->B is kept and
                // B->A is removed.
                if (Graphs.hasCycle(graph)) {
                    graph.removeEdge(nodes.get(writer), nodes.get(reader));
                }
            }
        }
        return graph;
    }

    /**
     * 入度为 0 的节点（不依赖图中其它规则的规则），是一个新集合，可边遍历边从图中移除。
     */
    public Set<GraphNode> getZeroNodes(MutableGraph<GraphNode> graph) {
        Set<GraphNode> zeroNodes = new HashSet<>(16);
        for (GraphNode node : graph.nodes()) {
            if (graph.inDegree(node) == 0) {
                zeroNodes.add(node);
            }
        }
        return zeroNodes;
    }

    /**
     * reader 的某个引用读取的单元格是否落在 written（写入规则的左侧成员）中：引用未列出的维度取 reader 的左侧成员，
     * 两边都限定的维度须有相同成员。
     */
    private boolean readsFrom(RuleDto reader, List<Map<String, Set<String>>> refs, Map<String, Set<String>> written) {
        // A match on any one reference is enough; within a reference, every dimension constrained
        // on both sides must intersect.
        for (Map<String, Set<String>> ref : refs) {
            boolean overlap = true;
            for (Map.Entry<String, Set<String>> entry : written.entrySet()) {
                // For a dimension the reference does not name, the reader reads at its own left
                // cell, so its left members stand in. Example: written {Account:{A1}}, ref {},
                // reader left {Account:{A1,A2}} gives common {A1}, so there is an edge.
                Set<String> read = ref.containsKey(entry.getKey()) ? ref.get(entry.getKey()) : reader.getLeftMembers().get(entry.getKey());
                // A dimension left unconstrained on either side (no read set, or a null or empty
                // written set) cannot rule out an overlap.
                if (read != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    Set<String> common = new HashSet<>(read);
                    common.retainAll(entry.getValue());
                    if (common.isEmpty()) {
                        overlap = false;
                        break;
                    }
                }
            }
            if (overlap) {
                return true;
            }
        }
        return false;
    }
}
