package kd.epm.eb.common.olapdao;

import java.io.Serializable;

/**
 * 模型的多维数据源：模型编码、cube 库编码及其数据源。同一模型的各 cube 经它打开连接。
 */
public class ShrekDataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long modelId;

    private final String modelNumber;

    private final String cubeNumber;

    private final Long dataSourceId;

    public ShrekDataSource(Long modelId, String modelNumber, String cubeNumber, Long dataSourceId) {
        this.modelId = modelId;
        this.modelNumber = modelNumber;
        this.cubeNumber = cubeNumber;
        this.dataSourceId = dataSourceId;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * 模型自身的 cube 编码（EB 模型的数据存于此 cube）。
     */
    public String getCubeNumber() {
        return cubeNumber;
    }

    public Long getDataSourceId() {
        return dataSourceId;
    }

    @Override
    public String toString() {
        return "ShrekDataSource{model=" + modelNumber + ", cube=" + cubeNumber + ", dataSource=" + dataSourceId + "}";
    }
}
