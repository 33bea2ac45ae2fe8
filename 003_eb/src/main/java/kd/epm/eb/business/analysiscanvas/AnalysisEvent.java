package kd.epm.eb.business.analysiscanvas;

/**
 * 分析画布事件。
 */
public class AnalysisEvent {

    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
