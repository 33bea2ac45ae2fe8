/*
 * Ties each adjustment-bill business type to the number of custom dimensions its entries carry.
 * The counts are read from AdjustConstant, and getCustomSize returns them unchanged.
 */
package kd.epm.eb.common.adjust;

import kd.epm.eb.common.constant.AdjustConstant;

/**
 * 调整单的业务类型：费用预算（总预算表，预算体系）与整体预算（整体预算表，预算管理体系），各自的自定义维度个数。
 */
public enum AdjustBillEnum {

    /** 费用预算 */
    EXPENSE(AdjustConstant.EB_ADJUST_BILL_CUSTOM_SIZE),
    /** 整体预算 */
    OVERALL(AdjustConstant.BGM_ADJUST_BILL_CUSTOM_SIZE);

    private final int customSize;

    AdjustBillEnum(int customSize) {
        this.customSize = customSize;
    }

    public int getCustomSize() {
        return customSize;
    }
}
