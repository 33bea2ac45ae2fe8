/*
 * Serializable wrapper around one property id, set in the constructor and never changed, since
 * there is no setter.
 */
package kd.epm.eb.common.dimension.property;

import java.io.Serializable;

/**
 * 维度的一个属性（自定义属性），以 id 标识。
 */
public class PropertyObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public PropertyObj(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
