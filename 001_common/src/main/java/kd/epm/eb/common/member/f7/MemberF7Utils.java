package kd.epm.eb.common.member.f7;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成员F7的查询工具
 */
public class MemberF7Utils {

    /**
     * The ids of the dimension members that the dimension's views are built on (the member ids of
     * the view members), so that analysis-view members in use can be shown.
     */
    public static Set<Long> queryBaseViewMemberId(Long modelId, Long dimensionId) {
        // This is a set, so a member used by several view members appears once.
        Set<Long> ids = new HashSet<>();
        QFilter filter = new QFilter("model", "=", modelId).and("dimension", "=", dimensionId);
        for (DynamicObject row : QueryServiceHelper.query("eb_viewmember", "memberid", filter.toArray())) {
            long memberId = row.getLong("memberid");
            // Rows whose memberid is 0 are skipped, so 0 never appears in the result.
            if (memberId != 0L) {
                ids.add(memberId);
            }
        }
        return ids;
    }
}
