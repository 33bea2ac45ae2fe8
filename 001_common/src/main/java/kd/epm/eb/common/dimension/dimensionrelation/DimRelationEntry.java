/*
 * Immutable description of one dimension in a relation scheme; DimRelGraphHelper reads it to
 * decide whether an edge column holds a member id or a property value id.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.io.Serializable;
import java.util.List;

/**
 * 维度关联关系方案中的一个维度（方案分录 entryentity 的一行）：维度、可用视图、使用的自定义属性。
 * 属性ID为 0 表示该维度按成员关联；否则按该属性的属性值关联。
 */
public class DimRelationEntry implements Serializable {

    private static final long serialVersionUID = -2474364018862154437L;

    private final Long dimensionId;

    private final String dimNumber;

    private final List<Long> viewIds;

    /**
     * getNodes treats both null and 0 as member mode.
     */
    private final Long propertyId;

    public DimRelationEntry(Long dimensionId, String dimNumber, List<Long> viewIds, Long propertyId) {
        this.dimensionId = dimensionId;
        this.dimNumber = dimNumber;
        this.viewIds = viewIds;
        this.propertyId = propertyId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    /**
     * 该维度的视图：选了视图时取第一个，未选视图时为 0（维度本身的成员树）。
     */
    public Long getViewId() {
        // Only the first id is used even when several are listed; for example, views [7, 9] give
        // 7, and a null or empty list gives 0.
        return viewIds == null || viewIds.isEmpty() ? 0L : viewIds.get(0);
    }
}
