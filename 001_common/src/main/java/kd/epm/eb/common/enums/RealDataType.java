package kd.epm.eb.common.enums;

/**
 * 单元格值的实际数据类型：数值（按 BigDecimal 汇总）或文本（取第一个值）。
 */
public enum RealDataType {
    /**
     * The constant names are used as they stand; renaming one changes its name() and valueOf()
     * results.
     */
    BigDecimal,
    Text
}
