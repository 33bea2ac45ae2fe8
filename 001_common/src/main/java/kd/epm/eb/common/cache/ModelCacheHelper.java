/*
 * Answers each IModelCacheHelper lookup from one Model, by passing that model to
 * ModelCacheServiceHelper or by calling the model directly. Its own logic is limited to null
 * guards, map and array building, and one list copy. The version check runs only in the
 * constructor, so this wrapper does not re-check dimension versions on later lookups. Instances
 * hold no other state.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * IModelCacheHelper 的实现：包装一个体系缓存 Model。取自共享缓存的体系（isCheckVersion）先检查维度版本，
 * 变更过的维度重建后再使用。
 */
public class ModelCacheHelper implements IModelCacheHelper {

    /**
     * The constructor accepts null, but the delegating lookups dereference it, so they need a
     * non-null model.
     */
    private final Model model;

    public ModelCacheHelper(Model model) {
        this.model = model;
        // Only models flagged for checking are refreshed, and a null model skips the check instead
        // of failing here.
        if (model != null && model.isCheckVersion()) {
            model.checkDimensionVersion();
        }
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(String dimensionNumber) {
        // A null number returns null without touching the model; the id overload below does the
        // same for a null id.
        return dimensionNumber == null ? null : model.getDimension(dimensionNumber);
    }

    @Override
    public Dimension getDimension(Long dimensionId) {
        return dimensionId == null ? null : model.getDimension(dimensionId);
    }

    @Override
    public List<Dimension> getDimensionList() {
        return model.getDimension();
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        return model.getDimensionByDataset(datasetId);
    }

    @Override
    public List<Dimension> getDimensionListByBusModel(Long busModelId) {
        return model.getDimensionByBusModel(busModelId);
    }

    @Override
    public Map<String, Dimension> getDimensionMap() {
        return model.getDimensionMapByNum(null);
    }

    @Override
    public Map<String, Dimension> getDimensionMap(long datasetId) {
        // LinkedHashMap keeps the dataset's dimension order, which the array overload relies on;
        // null entries are skipped, and a repeated number keeps its first position but takes the
        // later dimension.
        Map<String, Dimension> map = new LinkedHashMap<>();
        for (Dimension dimension : model.getDimensionByDataset(datasetId)) {
            if (dimension != null) {
                map.put(dimension.getNumber(), dimension);
            }
        }
        return map;
    }

    @Override
    public String[] getDimensionNums() {
        return model.getDimensionNums();
    }

    @Override
    public String[] getDimensionNums(long datasetId) {
        // Built from the map above, so the array follows the dataset order and holds each number
        // once.
        return getDimensionMap(datasetId).keySet().toArray(new String[0]);
    }

    @Override
    public Member getMember(String dimensionNumber, Long viewId, String memberNumber) {
        return ModelCacheServiceHelper.getMember(model, dimensionNumber, viewId, memberNumber);
    }

    @Override
    public Member getMember(String dimensionNumber, Long viewId, Long memberId) {
        return ModelCacheServiceHelper.getMember(model, dimensionNumber, viewId, memberId);
    }

    @Override
    public List<Member> getMember(String dimensionNumber, Long viewId, String memberNumber, int range) {
        return ModelCacheServiceHelper.getMember(model, dimensionNumber, viewId, memberNumber, range);
    }

    @Override
    public List<Member> getMember(String dimensionNumber, Long viewId, Long memberId, int range) {
        // The dimension is resolved here by number, so an unknown number passes a null dimension
        // to getMemberById.
        return ModelCacheServiceHelper.getMemberById(model, model.getDimension(dimensionNumber), viewId, memberId, range, false);
    }

    @Override
    public List<Member> getMemberIncludeCosmic(String dimensionNumber, Long viewId, String memberNumber, int range) {
        return ModelCacheServiceHelper.getMember(model, dimensionNumber, viewId, memberNumber, range, 0, true);
    }

    @Override
    public List<Member> getMembers(Long viewId, String dimensionNumber) {
        return ModelCacheServiceHelper.getMembers(model, dimensionNumber, viewId);
    }

    @Override
    public List<Member> getMembers(String dimensionNumber, Long viewId, Set<String> memberNumbers) {
        return ModelCacheServiceHelper.getMembers(model, dimensionNumber, viewId, memberNumbers);
    }

    @Override
    public Collection<String> getMemberNumber(String dimensionNumber, Long viewId) {
        // Keeps the members' list order and any repeated numbers, since the result is a list, not
        // a set.
        return getMembers(viewId, dimensionNumber).stream().map(Member::getNumber).collect(Collectors.toList());
    }

    @Override
    public Member getRootMember(String dimensionNumber, Long viewId) {
        return ModelCacheServiceHelper.getRootMember(model, dimensionNumber, viewId);
    }

    @Override
    public Member getParent(Long viewId, Member member) {
        // Parent lookups take only the view and the member; the wrapped model is not passed.
        return ModelCacheServiceHelper.getParent(viewId, member);
    }

    @Override
    public List<Member> getParents(Long viewId, Member member, boolean hasSelf) {
        return ModelCacheServiceHelper.getParents(viewId, member, hasSelf);
    }

    @Override
    public List<Member> getDetailChildren(Member member) {
        return ModelCacheServiceHelper.getDetailChildren(member);
    }

    @Override
    public Member getMemberOffsetByLevel(String dimensionNumber, Long viewId, String memberNumber, int offset, int level) {
        return ModelCacheServiceHelper.getMemberOffsetByLevel(model, dimensionNumber, viewId, memberNumber, offset, false, level);
    }

    @Override
    public Member getMemberByAnyView(Long busModelId, String dimensionNumber, String memberNumber) {
        return ModelCacheServiceHelper.getMemberByAnyView(model, busModelId, dimensionNumber, memberNumber);
    }

    @Override
    public Member getMemberByAnyView(Long busModelId, String dimensionNumber, Long memberId) {
        return ModelCacheServiceHelper.getMemberByAnyView(model, busModelId, dimensionNumber, memberId);
    }

    @Override
    public Member getMemberByAnyView(String dimensionNumber, String memberNumber) {
        // Same lookup with no business model: null is passed as the business model id, and the
        // service helper decides which views to search.
        return getMemberByAnyView((Long) null, dimensionNumber, memberNumber);
    }

    @Override
    public Member getMemberByAnyView(String dimensionNumber, Long memberId) {
        return getMemberByAnyView((Long) null, dimensionNumber, memberId);
    }

    @Override
    public Long getDefaultViewIdOnDim(String dimensionNumber) {
        Dimension dimension = getDimension(dimensionNumber);
        // An unknown dimension gives 0 rather than null; otherwise the dimension's own default
        // view id is returned.
        return dimension == null ? 0L : dimension.getDefaultViewId();
    }

    @Override
    public Long getBusModelByDataSet(Long datasetId) {
        return model.getBusModelByDataSet(datasetId);
    }

    @Override
    public Map<String, Long> getViewsByBusModel(Long busModelId) {
        return model.getViewsByBusModel(busModelId);
    }

    @Override
    public Long getViewByBusModelAndDimNumber(Long busModelId, String dimensionNumber) {
        return model.getViewByBusModelAndDimNumber(busModelId, dimensionNumber);
    }

    @Override
    public Map<String, List<Long>> getViewGroupViewsByBusModel(Long busModelId) {
        return model.getViewGroupViewsByBusModel(busModelId);
    }

    @Override
    public List<Long> getViewGroupViewsByBusModelAndDimNumber(Long busModelId, String dimensionNumber) {
        // Returns the model's list as given, without a copy or a null check, unlike the dataset
        // form at the end.
        return model.getViewsByBusModelAndDimNumber(busModelId, dimensionNumber);
    }

    @Override
    public Map<String, Long> getViewsByDataSet(Long datasetId) {
        return model.getViewsByDataSet(datasetId);
    }

    @Override
    public Map<String, List<Long>> getViewGroupViewsByDataSet(Long datasetId) {
        return model.getViewGroupViewsByDataSet(datasetId);
    }

    @Override
    public List<Long> getViewGroupViewsByDataSetAndDimNumber(Long datasetId, String dimensionNumber) {
        List<Long> views = model.getViewsByDataSetAndDimNumber(datasetId, dimensionNumber);
        // A null list becomes an immutable empty list; otherwise the ids are copied into a new
        // ArrayList, so changing the result does not change the model's list.
        return views == null ? Collections.emptyList() : new ArrayList<>(views);
    }
}
