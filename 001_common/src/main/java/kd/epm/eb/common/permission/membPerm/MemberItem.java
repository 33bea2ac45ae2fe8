/*
 * Immutable value for one dimension's entry in a permission result; the constructor sets all four
 * fields once and the getters only read them.
 */
package kd.epm.eb.common.permission.membPerm;

/**
 * 权限结果中一个维度的成员：是否成员（否则为属性值）、成员(属性值)id、所在视图id、成员全局序号
 */
public class MemberItem {

    private final boolean member;

    private final Long memberId;

    private final Long viewId;

    /**
     * Kept as a primitive int, so unlike the id fields it can never be null.
     */
    private final int seq;

    public MemberItem(boolean member, Long memberId, Long viewId, int seq) {
        this.member = member;
        this.memberId = memberId;
        this.viewId = viewId;
        this.seq = seq;
    }

    public boolean isMember() {
        return member;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Long getViewId() {
        return viewId;
    }

    public int getSeq() {
        return seq;
    }
}
