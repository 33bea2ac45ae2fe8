package kd.epm.eb.business.bizrule.event;

/**
 * 单元格变更事件：报表上单元格的值改变。
 */
public class CellChangeEvent {

    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
