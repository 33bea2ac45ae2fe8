package kd.epm.eb.common.dimension.property;

import java.io.Serializable;

/**
 * 维度的一个属性（自定义属性）：id、编码、名称。
 */
public class PropertyObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public PropertyObj(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
