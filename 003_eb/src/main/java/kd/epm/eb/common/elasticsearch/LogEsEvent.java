package kd.epm.eb.common.elasticsearch;

/**
 * 日志事件：写入日志检索服务的一条日志。
 */
public class LogEsEvent {

    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
