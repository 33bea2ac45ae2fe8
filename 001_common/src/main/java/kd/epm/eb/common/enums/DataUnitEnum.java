/*
 * Maps data units to stored integer indexes 1 through 5, from the smallest unit to the largest.
 */
package kd.epm.eb.common.enums;

/**
 * 数据单位（元、千元、万元、百万元、亿元）：index 为单位在数据和参数中存的值（文本形式）。
 */
public enum DataUnitEnum {
    YUAN(1),
    THOUSAND(2),
    TENTHOUSAND(3),
    MILLION(4),
    HUNDREDMILLION(5);

    private final int index;

    DataUnitEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 按存的值取单位；没有这个值时为 null
     */
    public static DataUnitEnum getEnumByIndex(int index) {
        // Linear scan: 3 gives TENTHOUSAND, and 0 or 6 gives null.
        for (DataUnitEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }
}
