/*
 * Carries one resolved member combination from the permission parser to a consumer. The permission
 * value, owning user or group and the per-dimension members are fixed at construction. The
 * short-number string and callback info can be added later by setters or the four-argument
 * constructor.
 */
package kd.epm.eb.common.cache.impl.perm;

import java.util.Map;

import kd.epm.eb.common.permission.membPerm.MemberItem;

/**
 * 解析出的一个成员组合的权限：权限值、所属用户(组)、各维度成员（key=维度编码）、维度简码串，
 * 以及消费方回传给解析过程的信息
 */
public class PermCheckResult {

    private final byte permVal;

    private final Long refUserGroup;

    private final Map<String, MemberItem> memberGroup;

    /**
     * Null unless the four-argument constructor or setDimShortNumStr supplied it.
     */
    private String dimShortNumStr;

    /**
     * Starts null; only setCallBackInfo assigns it.
     */
    private PermCheckCallBackInfo callBackInfo;

    public PermCheckResult(byte permVal, Long refUserGroup, Map<String, MemberItem> memberGroup) {
        this.permVal = permVal;
        this.refUserGroup = refUserGroup;
        // The map is kept by reference, not copied, so any later change the parser makes to it
        // shows through getMemberGroup.
        this.memberGroup = memberGroup;
    }

    public PermCheckResult(byte permVal, Long refUserGroup, Map<String, MemberItem> memberGroup, String dimShortNumStr) {
        // Reuses the three-argument constructor for the shared fields, then adds the short-number
        // string.
        this(permVal, refUserGroup, memberGroup);
        this.dimShortNumStr = dimShortNumStr;
    }

    public byte getPermVal() {
        return permVal;
    }

    public Long getRefUserGroup() {
        return refUserGroup;
    }

    /**
     * 解析方可能复用该map，消费方需在回调内读取
     */
    public Map<String, MemberItem> getMemberGroup() {
        return memberGroup;
    }

    public String getDimShortNumStr() {
        return dimShortNumStr;
    }

    public void setDimShortNumStr(String dimShortNumStr) {
        this.dimShortNumStr = dimShortNumStr;
    }

    public PermCheckCallBackInfo getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(PermCheckCallBackInfo callBackInfo) {
        this.callBackInfo = callBackInfo;
    }
}
