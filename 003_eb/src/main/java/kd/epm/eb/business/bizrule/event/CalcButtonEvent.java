package kd.epm.eb.business.bizrule.event;

/**
 * 计算按钮事件：报表上点击计算。
 */
public class CalcButtonEvent {

    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
