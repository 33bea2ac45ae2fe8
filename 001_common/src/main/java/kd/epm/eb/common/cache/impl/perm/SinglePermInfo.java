/*
 * Holds what one permission type resolved to on one dimension: a bit set indexed by members'
 * global sequence numbers, and a set of permitted property value ids that exists only once a
 * caller assigns it. Both fields start null.
 */
package kd.epm.eb.common.cache.impl.perm;

import java.util.BitSet;
import java.util.Set;

/**
 * 单维度下一种权限类型的解析结果：有权限成员的全局序号位图，以及有权限的属性值id
 * （属性值id只在分配权限下记录，其余类型的集合为null）
 */
public class SinglePermInfo {

    private BitSet memberPermVal;

    private Set<Long> permPropIds;

    public BitSet getMemberPermVal() {
        return memberPermVal;
    }

    public void setMemberPermVal(BitSet memberPermVal) {
        this.memberPermVal = memberPermVal;
    }

    public Set<Long> getPermPropIds() {
        return permPropIds;
    }

    public void setPermPropIds(Set<Long> permPropIds) {
        this.permPropIds = permPropIds;
    }

    /**
     * 只在记录属性值的类型上生效（集合已设置时）
     */
    public void addPermPropId(Long propId) {
        // While the set is unassigned the id is dropped, so callers can add ids for every type
        // without checking which ones keep them.
        if (permPropIds != null) {
            permPropIds.add(propId);
        }
    }
}
