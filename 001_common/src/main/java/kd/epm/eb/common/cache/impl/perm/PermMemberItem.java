/*
 * One candidate for a dimension in the Cartesian expansion: the member flag decides whether the
 * item wraps a Member or a CustomPropertyValue, and getId reads the id from whichever one it
 * wraps.
 */
package kd.epm.eb.common.cache.impl.perm;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * 笛卡尔积解析中一个维度的候选项：成员，或自定义属性值；ignoreDataPerm 表示该项只参与非数据权限的计算
 */
public class PermMemberItem {

    private final boolean member;

    private Member memb;

    private CustomPropertyValue propVal;

    private final boolean ignoreDataPerm;

    public PermMemberItem(boolean member, Member memb) {
        // ignoreDataPerm defaults to false.
        this(member, memb, false);
    }

    public PermMemberItem(boolean member, Member memb, boolean ignoreDataPerm) {
        this.member = member;
        this.memb = memb;
        this.ignoreDataPerm = ignoreDataPerm;
    }

    /**
     * This constructor leaves memb null, and getId reads propVal only when the flag is false, so
     * items built here need false as the flag.
     */
    public PermMemberItem(boolean member, CustomPropertyValue propVal, boolean ignoreDataPerm) {
        this.member = member;
        this.propVal = propVal;
        this.ignoreDataPerm = ignoreDataPerm;
    }

    public boolean isMember() {
        return member;
    }

    public Member getMember() {
        return memb;
    }

    public CustomPropertyValue getPropVal() {
        return propVal;
    }

    /**
     * 成员id，或属性值id
     */
    public Long getId() {
        // The flag alone picks the branch: true with a null memb, or false with a null propVal,
        // throws NullPointerException.
        return member ? memb.getId() : propVal.getId();
    }

    public boolean isIgnoreDataPerm() {
        return ignoreDataPerm;
    }
}
