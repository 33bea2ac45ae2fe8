package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 维度成员来源（成员 membersource 字段）
 */
public enum MemberSourceEnum {
    /**
     * 系统预置
     */
    PRESET("1"),
    /**
     * 分析视图新增
     */
    ANALYZE_VIEW("3"),
    /**
     * 不可见的虚拟成员（编码以 "._inv" 结尾）
     */
    COSMIC_INVISIBLE("4");

    private final String index;

    MemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Null for an unknown or null index.
     */
    public static MemberSourceEnum getByIndex(String index) {
        // equals is called on the constant's index, so a null index gives null instead of
        // throwing; "2" has no constant and also gives null.
        for (MemberSourceEnum source : values()) {
            if (source.index.equals(index)) {
                return source;
            }
        }
        return null;
    }
}
