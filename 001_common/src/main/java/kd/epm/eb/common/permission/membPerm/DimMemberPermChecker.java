package kd.epm.eb.common.permission.membPerm;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.permission.enums.DimMembPermType;

/**
 * 一个用户在一个数据集上某类权限的校验器：受控制的维度及其有权限的成员ID
 */
public class DimMemberPermChecker {

    private final DimMembPermType permType;

    /** 维度编码 -> 有权限的成员ID */
    private final Map<String, Set<Long>> permMembers;

    public DimMemberPermChecker(DimMembPermType permType, Map<String, Set<Long>> permMembers) {
        this.permType = permType;
        this.permMembers = permMembers;
    }

    public DimMembPermType getPermType() {
        return permType;
    }

    /**
     * 成员是否有权限；不受控制的维度总有权限
     */
    public boolean hasPerm(String dimNumber, Long memberId) {
        Set<Long> ids = permMembers.get(dimNumber);
        return ids == null || ids.contains(memberId);
    }
}
