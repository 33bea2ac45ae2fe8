/*
 * Mutable state handed to a consumer for each member combination of the cross-product walk. It
 * wraps the caller's combination map directly, without copying, and carries two values the
 * consumer can change.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.Map;

import kd.epm.eb.common.cache.impl.perm.PermMemberItem;

/**
 * 笛卡尔积遍历中的一个成员组合（key=维度编码）；消费方可回填要移除的维度，
 * 遍历随即去掉该维度的当前成员。构造时的用户(组)id、行id由调用方传入（现只传0），不参与遍历
 */
public class MemberDKRJContext {

    private final Map<String, PermMemberItem> groupMembers;

    private boolean ignoreDataPerm;

    /**
     * Null until a consumer sets it; it then holds one of the dimension numbers used as keys of
     * groupMembers.
     */
    private String removeDim;

    public MemberDKRJContext(Map<String, PermMemberItem> groupMembers, Long userId, Long rowId, boolean ignoreDataPerm) {
        this.groupMembers = groupMembers;
        this.ignoreDataPerm = ignoreDataPerm;
    }

    public Map<String, PermMemberItem> getGroupMembers() {
        return groupMembers;
    }

    public boolean isIgnoreDataPerm() {
        return ignoreDataPerm;
    }

    public void setIgnoreDataPerm(boolean ignoreDataPerm) {
        this.ignoreDataPerm = ignoreDataPerm;
    }

    public String getRemoveDim() {
        return removeDim;
    }

    public void setRemoveDim(String removeDim) {
        this.removeDim = removeDim;
    }
}
