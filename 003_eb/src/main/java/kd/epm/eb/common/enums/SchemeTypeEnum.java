/*
 * Holds the single scheme-type code stored for version copies; getValue returns that code.
 */
package kd.epm.eb.common.enums;

/**
 * 版本复制方案的类型：value 为执行记录（eb_versioncopyrecord）的 schemetype 字段中存的值。
 * 开放接口发起的复制没有方案，记为数据生效。
 */
public enum SchemeTypeEnum {
    DATA_VALIDATION("2");

    private final String value;

    SchemeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
