package kd.epm.eb.common.enums;

/**
 * 版本复制方案的类型：value 为执行记录（eb_versioncopyrecord）的 schemetype 字段中存的值。
 * 开放接口发起的复制没有方案，记为数据生效。
 */
public enum SchemeTypeEnum {
    DATA_VALIDATION("2", new MultiLangEnumBridge("数据生效", "SchemeTypeEnum_1", "epm-eb-common"));

    private final String value;
    private final MultiLangEnumBridge name;

    SchemeTypeEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name.loadKDString();
    }
}
