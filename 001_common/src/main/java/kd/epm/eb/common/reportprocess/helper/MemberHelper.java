/*
 * Expands an organization (a member of the Entity dimension) inside an organization view by a
 * range index, and returns either the members or their ids. The id variant walks the member list,
 * so both give the same members in the same order. A null result from the model cache becomes an
 * empty list, so callers can iterate without checking.
 */
package kd.epm.eb.common.reportprocess.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 报表流程的组织成员工具：按组织视图展开组织及其范围（RangeEnum 的 index）。
 */
public class MemberHelper {

    private MemberHelper() {
    }

    /**
     * 组织在视图中按范围展开的成员 id（新建的可修改集合，按树的顺序）；组织不在视图中时为空集合。
     */
    public static Set<Long> getEntityIdSetByView(IModelCacheHelper modelCacheHelper, Long viewId, Long entityId, int range) {
        // A LinkedHashSet keeps the order the cache returns and stores a repeated id once.
        Set<Long> result = new LinkedHashSet<>(16);
        for (Member member : getEntityMemberByView(modelCacheHelper, viewId, entityId, range)) {
            result.add(member.getId());
        }
        return result;
    }

    /**
     * 组织在视图中按范围展开的成员（含停用成员，由调用方筛选）；组织不在视图中时为空列表。
     */
    public static List<Member> getEntityMemberByView(IModelCacheHelper modelCacheHelper, Long viewId, Long entityId, int range) {
        List<Member> members = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), viewId, entityId, range);
        return members == null ? new ArrayList<>(0) : members;
    }
}
