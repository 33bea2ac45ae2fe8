/*
 * Narrows MemberTree's lookups to a business model's data sets: each of the three getMember
 * overrides runs the parent lookup, then passes the result through inBizModel.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.List;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 科目维度的成员来源（预算明细模型）：业务模型下只认其数据集的科目，顶层成员总在
 */
public class AccountMemberTree extends MemberTree {

    private final List<Long> dataSetIds;

    public AccountMemberTree(Dimension dimension, Long bizModelId) {
        super(dimension, bizModelId);
        // With no business model, dataSetIds stays null and inBizModel lets every member through.
        this.dataSetIds = IDUtils.isNotEmptyLong(bizModelId) ? DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(bizModelId) : null;
    }

    private Member inBizModel(Member member) {
        // Top-level members (parent id 0) always pass; e.g. with dataSetIds [3, 4], a child member
        // of data set 5 yields null.
        if (member == null || dataSetIds == null || member.getParentId().equals(0L) || dataSetIds.contains(member.getDatasetId())) {
            return member;
        }
        return null;
    }

    @Override
    public Member getMember(Long memberId, Long viewId) {
        return inBizModel(super.getMember(memberId, viewId));
    }

    @Override
    public Member getMember(Long memberId) {
        return inBizModel(super.getMember(memberId));
    }

    @Override
    public Member getMember(String memberNumber) {
        return inBizModel(super.getMember(memberNumber));
    }
}
