/*
 * Each source carries the string code stored on the view member, and getIndex returns it, e.g. "3"
 * for INNER_REF.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 视图成员来源（视图成员 membersource 字段）
 */
public enum ViewMemberSourceEnum {
    /**
     * 系统预置
     */
    PRESET("1"),
    /**
     * 内部引用（视图内引用其他视图成员）
     */
    INNER_REF("3");

    private final String index;

    ViewMemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
