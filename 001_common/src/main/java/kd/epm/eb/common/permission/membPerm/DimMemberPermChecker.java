/*
 * Answers membership per dimension from a map given at construction. The reference is stored as
 * passed.
 */
package kd.epm.eb.common.permission.membPerm;

import java.util.Map;
import java.util.Set;

/**
 * 一个用户在一个数据集上某类权限的校验器：受控制的维度及其有权限的成员ID
 */
public class DimMemberPermChecker {

    /** 维度编码 -> 有权限的成员ID */
    private final Map<String, Set<Long>> permMembers;

    public DimMemberPermChecker(Map<String, Set<Long>> permMembers) {
        this.permMembers = permMembers;
    }

    /**
     * 成员是否有权限；不受控制的维度总有权限
     */
    public boolean hasPerm(String dimNumber, Long memberId) {
        Set<Long> ids = permMembers.get(dimNumber);
        // A dimension absent from the map allows every member, including a null id.
        return ids == null || ids.contains(memberId);
    }
}
