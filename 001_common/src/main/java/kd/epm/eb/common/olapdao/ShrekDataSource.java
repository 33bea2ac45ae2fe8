package kd.epm.eb.common.olapdao;

import java.io.Serializable;

/**
 * 模型的多维数据源：模型自身的 cube 编码。同一模型的各 cube 经它打开连接。
 */
public class ShrekDataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; nothing here checks it for null.
     */
    private final String cubeNumber;

    public ShrekDataSource(String cubeNumber) {
        this.cubeNumber = cubeNumber;
    }

    /**
     * 模型自身的 cube 编码（EB 模型的数据存于此 cube）。
     */
    public String getCubeNumber() {
        return cubeNumber;
    }
}
