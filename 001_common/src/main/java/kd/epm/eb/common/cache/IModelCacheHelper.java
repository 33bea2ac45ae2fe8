/*
 * Declares the read-only lookups that callers run on a model cache. These cover dimensions by
 * number, by id, by dataset or by business model, and members by number, id, range or level
 * offset. They also cover parent and child walks, and the views and view groups bound to business
 * models and datasets. Overloads differ in how a member is named and whether virtual members are
 * returned.
 */
package kd.epm.eb.common.cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 当前请求所用的体系缓存：体系、维度、视图与成员的查询入口（由 ModelCacheContext.getOrCreate 取得）。
 * 视图ID为空或0时取维度的默认视图，没有视图时取维度成员。
 */
public interface IModelCacheHelper {

    /**
     * Gives direct access to the underlying Model for operations this interface does not cover.
     */
    Model getModelobj();

    Dimension getDimension(String dimensionNumber);

    Dimension getDimension(Long dimensionId);

    /** 体系的所有维度（按维度序号） */
    List<Dimension> getDimensionList();

    /** 数据集的维度 */
    List<Dimension> getDimensionList(Long datasetId);

    /** 业务模型的维度 */
    List<Dimension> getDimensionListByBusModel(Long busModelId);

    /** 维度编码 -> 维度 */
    Map<String, Dimension> getDimensionMap();

    /** 数据集的维度：维度编码 -> 维度 */
    Map<String, Dimension> getDimensionMap(long datasetId);

    String[] getDimensionNums();

    String[] getDimensionNums(long datasetId);

    /**
     * Looks up one member of the given view by its number; the range overloads below return a list
     * instead.
     */
    Member getMember(String dimensionNumber, Long viewId, String memberNumber);

    Member getMember(String dimensionNumber, Long viewId, Long memberId);

    /** 从一个成员按范围（RangeEnum）取成员，不含虚拟成员（编码以 ._inv 结尾） */
    List<Member> getMember(String dimensionNumber, Long viewId, String memberNumber, int range);

    /**
     * Range lookup that starts from a member id instead of a number.
     */
    List<Member> getMember(String dimensionNumber, Long viewId, Long memberId, int range);

    /** 同 getMember(dim, view, number, range)，含虚拟成员 */
    List<Member> getMemberIncludeCosmic(String dimensionNumber, Long viewId, String memberNumber, int range);

    /** 维度（视图）的所有成员 */
    List<Member> getMembers(Long viewId, String dimensionNumber);

    List<Member> getMembers(String dimensionNumber, Long viewId, Set<String> memberNumbers);

    /** 维度（视图）所有成员的编码 */
    Collection<String> getMemberNumber(String dimensionNumber, Long viewId);

    /**
     * Top member of the dimension's tree in the given view.
     */
    Member getRootMember(String dimensionNumber, Long viewId);

    Member getParent(Long viewId, Member member);

    /**
     * Walks upward from the member in the given view; hasSelf decides whether the member itself is
     * in the list.
     */
    List<Member> getParents(Long viewId, Member member, boolean hasSelf);

    /** 明细下级（不含自身） */
    List<Member> getDetailChildren(Member member);

    /** 取成员在指定层级上的上级，再在该层级中按序号偏移 */
    Member getMemberOffsetByLevel(String dimensionNumber, Long viewId, String memberNumber, int offset, int level);

    /** 先在业务模型的视图中找，再找该维度其余视图 */
    Member getMemberByAnyView(Long busModelId, String dimensionNumber, String memberNumber);

    Member getMemberByAnyView(Long busModelId, String dimensionNumber, Long memberId);

    Member getMemberByAnyView(String dimensionNumber, String memberNumber);

    Member getMemberByAnyView(String dimensionNumber, Long memberId);

    Long getDefaultViewIdOnDim(String dimensionNumber);

    /**
     * DimMembPermHelper uses this id to read a dataset's permissions under its business model.
     */
    Long getBusModelByDataSet(Long datasetId);

    Map<String, Long> getViewsByBusModel(Long busModelId);

    /**
     * One view per dimension for the business model; the view-group lookups below can give several
     * view ids per dimension.
     */
    Long getViewByBusModelAndDimNumber(Long busModelId, String dimensionNumber);

    Map<String, List<Long>> getViewGroupViewsByBusModel(Long busModelId);

    List<Long> getViewGroupViewsByBusModelAndDimNumber(Long busModelId, String dimensionNumber);

    Map<String, Long> getViewsByDataSet(Long datasetId);

    Map<String, List<Long>> getViewGroupViewsByDataSet(Long datasetId);

    /**
     * Views of the dimension's view group for the dataset, as a list of view ids.
     */
    List<Long> getViewGroupViewsByDataSetAndDimNumber(Long datasetId, String dimensionNumber);
}
