package kd.epm.eb.common.enums;

/**
 * 数据单位：index 为单位在数据和参数中存的值（文本形式）。
 */
public enum DataUnitEnum {
    YUAN(1, new MultiLangEnumBridge("元", "DataUnitEnum_0", "epm-eb-common")),
    THOUSAND(2, new MultiLangEnumBridge("千元", "DataUnitEnum_1", "epm-eb-common")),
    TENTHOUSAND(3, new MultiLangEnumBridge("万元", "DataUnitEnum_2", "epm-eb-common")),
    MILLION(4, new MultiLangEnumBridge("百万元", "DataUnitEnum_3", "epm-eb-common")),
    HUNDREDMILLION(5, new MultiLangEnumBridge("亿元", "DataUnitEnum_4", "epm-eb-common"));

    private final int index;
    private final MultiLangEnumBridge name;

    DataUnitEnum(int index, MultiLangEnumBridge name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * 按存的值取单位；没有这个值时为 null
     */
    public static DataUnitEnum getEnumByIndex(int index) {
        for (DataUnitEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }
}
