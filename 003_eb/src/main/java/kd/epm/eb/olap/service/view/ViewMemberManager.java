package kd.epm.eb.olap.service.view;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * 视图成员管理。
 */
public class ViewMemberManager {

    /**
     * 视图成员检查引用时可整体忽略的资源类型（特殊检查项白名单）：别的视图对成员的引用，以及成员上的业务数据（调整单），
     * 二者都记在成员本身上，不因成员在某视图中的修改而失效。
     */
    public static final List<MemberQuoteResourceEnum> excludeResourceEnum = Collections.unmodifiableList(
            Arrays.asList(MemberQuoteResourceEnum.ViewMember, MemberQuoteResourceEnum.AdjustBill));
}
