/*
 * Immutable value for one member of one dimension; DimRelGraphHelper collects these in hash sets
 * and matches them with contains.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.Objects;

/**
 * 维度关联关系图中的一个节点：某维度的一个成员。维度编码与成员ID相同的节点视为同一节点。
 */
public class DimRelGraphNode {

    private final String dimNum;

    private final Long memId;

    private final String memNum;

    public DimRelGraphNode(String dimNum, Long memId, String memNum) {
        this.dimNum = dimNum;
        this.memId = memId;
        this.memNum = memNum;
    }

    public String getDimNum() {
        return dimNum;
    }

    public Long getMemId() {
        return memId;
    }

    public String getMemNum() {
        return memNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DimRelGraphNode)) {
            return false;
        }
        DimRelGraphNode node = (DimRelGraphNode) o;
        // memNum is left out of equality, so a node built by a caller matches one built from the
        // cache even when their member numbers differ; hashCode uses the same two fields so the
        // two stay consistent.
        return Objects.equals(dimNum, node.dimNum) && Objects.equals(memId, node.memId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimNum, memId);
    }
}
