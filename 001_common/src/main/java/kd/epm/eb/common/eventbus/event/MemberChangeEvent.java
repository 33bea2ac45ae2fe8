/*
 * Serializable carrier with two nullable Long fields set through setters. Nothing is set at
 * construction, so both stay null until the publisher fills them.
 */
package kd.epm.eb.common.eventbus.event;

import java.io.Serializable;

/**
 * 维度成员变更事件：变更发生的模型，以及变更的维度（为空时表示未指明维度）。
 */
public class MemberChangeEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;

    private Long dimensionId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }
}
