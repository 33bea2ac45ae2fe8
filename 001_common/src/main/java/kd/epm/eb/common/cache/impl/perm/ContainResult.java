/*
 * A mutable pair of flags saying how one permission row matched a member combination: one for the
 * give (restrictive) permission, one for the member permission.
 */
package kd.epm.eb.common.cache.impl.perm;

/**
 * 权限行与成员组合的包含结果：成员权限是否匹配，分配（限制性）权限是否匹配
 */
public class ContainResult {

    private boolean matchGivePerm;

    private boolean matchMembPerm;

    /**
     * Argument order is the give-permission flag first, then the member-permission flag.
     */
    public ContainResult(boolean matchGivePerm, boolean matchMembPerm) {
        this.matchGivePerm = matchGivePerm;
        this.matchMembPerm = matchMembPerm;
    }

    public boolean isMatchGivePerm() {
        return matchGivePerm;
    }

    public void setMatchGivePerm(boolean matchGivePerm) {
        this.matchGivePerm = matchGivePerm;
    }

    public boolean isMatchMembPerm() {
        return matchMembPerm;
    }

    public void setMatchMembPerm(boolean matchMembPerm) {
        this.matchMembPerm = matchMembPerm;
    }
}
