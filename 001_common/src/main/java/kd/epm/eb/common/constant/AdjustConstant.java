/*
 * Fixed type codes, custom field sizes and period group counts for adjust bills, split between EB
 * and BGM.
 */
package kd.epm.eb.common.constant;

public class AdjustConstant {
    public static final String ADJUST_TYPE = "1";
    public static final String REGULATE_TYPE = "2";
    public static final int EB_ADJUST_BILL_CUSTOM_SIZE = 6;
    public static final int BGM_ADJUST_BILL_CUSTOM_SIZE = 8;

    public static final int EB_PERIOD_GROUP_COUNTS = 19;
    public static final int BGM_PERIOD_GROUP_COUNTS = 36;
}
