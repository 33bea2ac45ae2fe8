/*
 * A mutable record of one member reference: the model, business range, dimension and member
 * referenced, the resource type and id that make the reference, and a member-to-view map. It is
 * built with all six values or empty and filled by setters. getViewId looks up the current
 * memberId in the view map, so memberId must be set before the view is read.
 */
package kd.epm.eb.common.dao.memberQuote;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * 一条成员引用记录：某资源（如业务规则）在某体系、某范围（业务模型）下引用了某维度的某成员，以及成员所在的视图。
 * 保存为成员引用表 t_eb_memberquote 的一行（MemberQuoteService.save）；引用变量时 memberId 是变量 ID。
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

    /**
     * 空记录，供按属性填写（服务调用的 JSON 参数）。
     */
    public MemberQuoteDao() {
    }

    /**
     * The view map is not a parameter; add views afterwards through getMemberViewMap.
     */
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

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBizRangeId() {
        return bizRangeId;
    }

    public void setBizRangeId(Long bizRangeId) {
        this.bizRangeId = bizRangeId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public MemberQuoteResourceEnum getResourceType() {
        return resourceType;
    }

    public void setResourceType(MemberQuoteResourceEnum resourceType) {
        this.resourceType = resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns the live map, which is how callers add views, since the field is final and has no
     * setter.
     */
    public Map<Long, Long> getMemberViewMap() {
        return memberViewMap;
    }

    /**
     * 成员引用时所在的视图，没有时为 0。
     */
    public Long getViewId() {
        // A null memberId is a valid HashMap key, so it looks up whatever was stored under null.
        Long viewId = memberViewMap.get(memberId);
        // For example memberId 10 with the map {10=7} gives 7; an entry stored with a null view
        // also gives 0, so the result is never null.
        return viewId == null ? 0L : viewId;
    }
}
