package kd.epm.eb.business.check;

/**
 * 预算成员因子检查事件。
 */
public class BudgetMemFactoryCheckEvent {

    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
