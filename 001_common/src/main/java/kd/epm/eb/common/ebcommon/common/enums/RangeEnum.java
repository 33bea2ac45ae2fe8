package kd.epm.eb.common.ebcommon.common.enums;

/**
 * 成员范围的取值（与 kd.epm.eb.common.enums.RangeEnum 的 index 相同，例如 VALUE_50 为本身及所有下级）。
 */
public enum RangeEnum {

    VALUE_10(kd.epm.eb.common.enums.RangeEnum.ONLY),
    VALUE_20(kd.epm.eb.common.enums.RangeEnum.DIRECTSUB_EXCLUDE),
    VALUE_30(kd.epm.eb.common.enums.RangeEnum.DIRECTSUB),
    VALUE_40(kd.epm.eb.common.enums.RangeEnum.ALL_EXCLUDE),
    VALUE_50(kd.epm.eb.common.enums.RangeEnum.ALL),
    VALUE_60(kd.epm.eb.common.enums.RangeEnum.PEERS_EXCLUDE),
    VALUE_70(kd.epm.eb.common.enums.RangeEnum.PEERS),
    VALUE_80(kd.epm.eb.common.enums.RangeEnum.ALL_DETAIL),
    VALUE_90(kd.epm.eb.common.enums.RangeEnum.ALL_NOTDETAIL),
    VALUE_100(kd.epm.eb.common.enums.RangeEnum.ALL_DETAIL_INCLUDE),
    VALUE_110(kd.epm.eb.common.enums.RangeEnum.ANCESTOR),
    VALUE_120(kd.epm.eb.common.enums.RangeEnum.ANCESTOR_EXCLUDE),
    VALUE_130(kd.epm.eb.common.enums.RangeEnum.LEVEL),
    VALUE_140(kd.epm.eb.common.enums.RangeEnum.LEVEL_EXCLUDE);

    private final kd.epm.eb.common.enums.RangeEnum range;

    RangeEnum(kd.epm.eb.common.enums.RangeEnum range) {
        this.range = range;
    }

    public int getValue() {
        return range.getIndex();
    }
}
