/*
 * Serializable value for one property value: id, number, name, long number, and the owning
 * property. The long number is fixed in the constructor, so it does not change if the property is
 * replaced later.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 自定义属性的一个属性值（eb_custompropertyvalue）；长编码为"属性编码!属性值编码"。
 */
public class CustomPropertyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private String longNumber;
    private CustomProperty prop;

    public CustomPropertyValue(Long id, String number, String name, String longNumber, CustomProperty prop) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.prop = prop;
        // An explicit long number wins; otherwise it is built from the property number, so
        // property P1 with value V2 gives P1!V2, and with no property it is just the value number.
        this.longNumber = longNumber != null ? longNumber : (prop == null ? number : prop.getNumber() + "!" + number);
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

    /**
     * 属性值长编码
     */
    public String getLongNumber() {
        return longNumber;
    }

    /**
     * 所属属性；属性已不存在时为 null
     */
    public CustomProperty getProp() {
        return prop;
    }
}
