package kd.epm.eb.common.dao.memberQuote;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * 一条成员引用记录：某资源（如业务规则）在某体系、某范围下引用了某维度的某成员，以及成员所在的视图。
 * (Written by issue 13 with the members its rule functions call; issue 12 owns this class and adds the rest.)
 */
public class MemberQuoteDao {

    private Long modelId;
    private Long bizRangeId;
    private Long dimensionId;
    private Long memberId;
    private MemberQuoteResourceEnum resourceType;
    private Long resourceId;
    /** 成员 id -> 引用时所在视图 id */
    private final Map<Long, Long> memberViewMap = new HashMap<>(4);

    public MemberQuoteDao(Long modelId, Long bizRangeId, Long dimensionId, Long memberId,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        this.modelId = modelId;
        this.bizRangeId = bizRangeId;
        this.dimensionId = dimensionId;
        this.memberId = memberId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizRangeId() {
        return bizRangeId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public MemberQuoteResourceEnum getResourceType() {
        return resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public Map<Long, Long> getMemberViewMap() {
        return memberViewMap;
    }
}
