/*
 * Resolves members of one dimension within a scope of views. The two constructors fix that scope:
 * an explicit view set, or the business model's views for the dimension. Each lookup tries the
 * views in list order and falls back to the whole dimension when the scope is empty.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 解析权限记录时一个维度的成员来源：记录指定了视图时在该视图中找成员，否则在树的视图范围中找
 * （指定的视图集合，或业务模型在该维度上的视图；都没有时用维度默认视图）
 */
public class MemberTree {

    private final Dimension dimension;

    private final List<Long> viewIds;

    public MemberTree(Dimension dimension, Set<Long> refViewIds) {
        this.dimension = dimension;
        // The set is copied into a list, so lookups follow the set's iteration order at
        // construction.
        this.viewIds = refViewIds == null ? Collections.emptyList() : new ArrayList<>(refViewIds);
    }

    public MemberTree(Dimension dimension, Long bizModelId) {
        this.dimension = dimension;
        List<Long> bizViewIds = null;
        // Views are only fetched for a non-empty business model id in a model that is not an EB
        // model; otherwise the scope stays empty.
        if (IDUtils.isNotEmptyLong(bizModelId) && !dimension.getModel().isModelByEB()) {
            bizViewIds = dimension.getModel().getViewsByBusModelAndDimNumber(bizModelId, dimension.getNumber());
        }
        this.viewIds = bizViewIds == null ? Collections.emptyList() : bizViewIds;
    }

    public String getDimNum() {
        return dimension.getNumber();
    }

    public Dimension getDimension() {
        return dimension;
    }

    /**
     * 记录带视图id时只在该视图中找
     */
    public Member getMember(Long memberId, Long viewId) {
        if (IDUtils.isNotEmptyLong(viewId)) {
            // A given view overrides the tree's scope, even if that view is not in viewIds.
            return dimension.getMember(viewId, memberId);
        }
        return getMember(memberId);
    }

    public Member getMember(Long memberId) {
        if (viewIds.isEmpty()) {
            return dimension.getMember(memberId);
        }
        // The first view holding the id wins; e.g. with views [V1, V2] and the member in both, the
        // V1 member is returned; null if no view has it.
        for (Long viewId : viewIds) {
            Member member = dimension.getMember(viewId, memberId);
            if (member != null) {
                return member;
            }
        }
        return null;
    }

    public Member getMember(String memberNumber) {
        if (viewIds.isEmpty()) {
            return dimension.getMember(memberNumber);
        }
        for (Long viewId : viewIds) {
            Member member = dimension.getMember(viewId, memberNumber);
            if (member != null) {
                return member;
            }
        }
        return null;
    }

    /**
     * 视图（未指定时为树的第一个视图或维度默认视图）的第一个根成员
     */
    public Member getRootMember(Long viewId) {
        if (IDUtils.isEmptyLong(viewId) && !viewIds.isEmpty()) {
            viewId = viewIds.get(0);
        }
        // An id with no matching view gives null here, so the dimension-wide roots are used
        // instead.
        View view = IDUtils.isNotEmptyLong(viewId) ? dimension.getView(viewId) : null;
        List<Member> roots = view != null ? view.getRootMember() : dimension.getRootMember();
        return roots.isEmpty() ? null : roots.get(0);
    }
}
