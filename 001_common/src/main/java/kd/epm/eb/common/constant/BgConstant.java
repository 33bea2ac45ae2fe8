package kd.epm.eb.common.constant;

import java.math.BigDecimal;

/**
 * 预算通用常量
 */
public class BgConstant {

    /**
     * Text forms of a boolean flag, as written into tree node properties (for example "isSystem").
     */
    public static final String TRUE_STR = "true";
    public static final String FALSE_STR = "false";

    /**
     * Bounds of a numeric cube value: 15 integer digits and 15 decimals; values beyond them are
     * written as the bound.
     */
    public static final BigDecimal MAX_VALUE = new BigDecimal("999999999999999.999999999999999");
    /**
     * Exact negation, so the range is symmetric: -999999999999999.999999999999999 to
     * +999999999999999.999999999999999.
     */
    public static final BigDecimal MIN_VALUE = MAX_VALUE.negate();
}
