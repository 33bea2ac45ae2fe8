/*
 * Graph vertex for one rule. Equality and hashing use only the rule id, so two nodes built for the
 * same id are one vertex; the number serves only toString.
 */
package kd.epm.eb.business.bizrule.entity;

import java.util.Objects;

/**
 * 规则依赖图的节点：一条规则（节点 id 为规则 id）。
 */
public class GraphNode {

    private final Long nodeId;
    private final String number;

    public GraphNode(Long nodeId, String number) {
        this.nodeId = nodeId;
        this.number = number;
    }

    public Long getNodeId() {
        return nodeId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GraphNode && Objects.equals(nodeId, ((GraphNode) o).nodeId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nodeId);
    }

    @Override
    public String toString() {
        return number;
    }
}
