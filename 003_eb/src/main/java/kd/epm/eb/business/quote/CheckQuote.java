/*
 * Holds the fixed target of one reference check (model, dimension, view, member IDs and how those
 * IDs are read), plus switches that can be changed after construction.
 * MemberQuote.checkQuoteResult reads all of it. getCheckResources combines the report switch, the
 * data switch and the exclude set into the resource types the query covers. Callers set the
 * switches before passing the object on.
 */
package kd.epm.eb.business.quote;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * 一次成员引用检查的条件（由 QuoteBuilder 建立）：体系、维度、成员（及其 ID 的类型）、视图（0 为不限视图），
 * 以及是否连下级一起检查、是否只看当前视图中的引用、是否检查报表类与数据类的引用、不检查的资源类型。
 */
public class CheckQuote {

    private final Long modelId;
    private final Long dimensionId;
    private final Long viewId;
    private final Set<Long> memberIds;
    private final MemberTypeEnum memberType;
    /**
     * The defaults skip children, look at every view, check both report and data types and exclude
     * nothing.
     */
    private boolean checkChild = false;
    private boolean onlyCurrView = false;
    private boolean checkReport = true;
    private boolean dataCheck = true;
    private final Set<MemberQuoteResourceEnum> excludes = EnumSet.noneOf(MemberQuoteResourceEnum.class);

    /**
     * The constructor is package-private. A null view becomes 0, which the check reads as no view,
     * and a null type becomes Member. The member IDs are copied into a new ordered set, so later
     * changes to the caller's set do not reach this object; a null set throws
     * NullPointerException.
     */
    CheckQuote(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds, MemberTypeEnum memberType) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.viewId = viewId == null ? 0L : viewId;
        this.memberIds = new LinkedHashSet<>(memberIds);
        this.memberType = memberType == null ? MemberTypeEnum.Member : memberType;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public Long getViewId() {
        return viewId;
    }

    public Set<Long> getMemberIds() {
        // Returns the internal set itself, so a caller that changes it changes this check.
        return memberIds;
    }

    public MemberTypeEnum getMemberType() {
        return memberType;
    }

    public boolean isCheckChild() {
        return checkChild;
    }

    public void setCheckChild(boolean checkChild) {
        this.checkChild = checkChild;
    }

    public boolean isOnlyCurrView() {
        return onlyCurrView;
    }

    public void setOnlyCurrView(boolean onlyCurrView) {
        this.onlyCurrView = onlyCurrView;
    }

    public void setCheckReport(boolean checkReport) {
        this.checkReport = checkReport;
    }

    public void setDataCheck(boolean dataCheck) {
        this.dataCheck = dataCheck;
    }

    public void addExclude(MemberQuoteResourceEnum resource) {
        excludes.add(resource);
    }

    public void addAllExclude(Collection<MemberQuoteResourceEnum> resources) {
        excludes.addAll(resources);
    }

    /**
     * 这次检查要看的资源类型：去掉不检查的，不检查报表时去掉报表类，不检查数据时去掉数据类。
     */
    public Set<MemberQuoteResourceEnum> getCheckResources() {
        Set<MemberQuoteResourceEnum> resources = EnumSet.noneOf(MemberQuoteResourceEnum.class);
        for (MemberQuoteResourceEnum resource : MemberQuoteResourceEnum.values()) {
            // A type is kept only if it is not excluded and passes both switch tests. For example,
            // with checkReport false a report type is dropped even when not excluded, while a type
            // that is neither report nor data always passes both tests.
            if (!excludes.contains(resource) && (checkReport || !resource.isReport()) && (dataCheck || !resource.isData())) {
                resources.add(resource);
            }
        }
        return resources;
    }
}
