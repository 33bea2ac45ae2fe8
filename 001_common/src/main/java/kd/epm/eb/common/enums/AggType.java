/*
 * Names the ways several cell values combine into one.
 */
package kd.epm.eb.common.enums;

/**
 * 取数的聚合类型：多个单元格的值如何合成一个值。
 */
public enum AggType {
    /** 求和 */
    SUM,
    /** 平均（除以有值的个数） */
    AVG,
    /** 平均（除以全部组合个数，含空值） */
    AVGINCLUDEEMPTY,
    /** 最大值 */
    MAX,
    /** 最小值 */
    MIN;

    /**
     * 是否需要交给算法引擎计算：上面五种都由调用方自己汇总，所以对它们返回 false。
     */
    public static boolean needAlgoCalc(AggType aggType) {
        // Every current constant is excluded, so this returns false for each of them and for null;
        // only a constant not listed here would return true.
        return aggType != null && aggType != SUM && aggType != AVG && aggType != AVGINCLUDEEMPTY
                && aggType != MAX && aggType != MIN;
    }
}
