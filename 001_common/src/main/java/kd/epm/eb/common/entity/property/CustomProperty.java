/*
 * Serializable value describing a custom property by id, number, name, owning model id and
 * dimension id. All fields are set in the constructor and only read afterwards.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 维度的自定义属性（eb_customproperty）：属于一个体系的一个维度，属性值见 CustomPropertyValue。
 */
public class CustomProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private Long modelId;
    private Long dimId;

    public CustomProperty(Long id, String number, String name, Long modelId, Long dimId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.modelId = modelId;
        this.dimId = dimId;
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

    public Long getModelId() {
        return modelId;
    }

    /**
     * 属性所属维度ID
     */
    public Long getDimId() {
        return dimId;
    }
}
