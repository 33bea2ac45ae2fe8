package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 度量（及科目）成员的数据类型，index 为成员 datatype 字段中存的值。
 */
public enum MetricDataTypeEnum {
    CURRENCY("1"),
    NONMONETARY("2"),
    RATE("3"),
    TEXT("4"),
    DATE("5"),
    ENUM("6");

    private final String index;

    MetricDataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    /**
     * True for the types that hold numbers: currency, non-monetary and rate.
     */
    public static boolean isNumber(String index) {
        // Null or any other value, such as "4" for TEXT, gives false; equals runs on the constant
        // side, so null is allowed.
        return CURRENCY.index.equals(index) || NONMONETARY.index.equals(index) || RATE.index.equals(index);
    }
}
