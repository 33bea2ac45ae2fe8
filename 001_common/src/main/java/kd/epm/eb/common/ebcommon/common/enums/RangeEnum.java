/*
 * The single constant delegates getValue to the ALL index of the main range enum, so the value is
 * not stored here.
 */
package kd.epm.eb.common.ebcommon.common.enums;

/**
 * 成员范围的取值（与 kd.epm.eb.common.enums.RangeEnum 的 index 相同）：VALUE_50 为本身及所有下级。
 */
public enum RangeEnum {

    VALUE_50(kd.epm.eb.common.enums.RangeEnum.ALL);

    private final kd.epm.eb.common.enums.RangeEnum range;

    RangeEnum(kd.epm.eb.common.enums.RangeEnum range) {
        this.range = range;
    }

    public int getValue() {
        return range.getIndex();
    }
}
