/*
 * Immutable holder of a property value's id, number and name; it has no getters, so the values are
 * only ever set through the constructor.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

/**
 * 维度关联关系中使用属性的维度所引用的自定义属性值（eb_custompropertyvalue）：ID、编码、名称。
 */
public class PropertyInfo {

    private final Long id;

    private final String number;

    private final String name;

    public PropertyInfo(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }
}
