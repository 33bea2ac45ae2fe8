/*
 * Turns a user's stored member-permission records into sets of member ids or numbers for one
 * dimension, a group of dimensions, or every dimension of a dataset. All lookups go through the
 * full readMemberPerm, which orders the dimensions as the model lists them, reads the records
 * unless they are given, builds the record key and member trees, and passes each parsed member
 * combination with its permission value to a callback. The single-dimension lookups check
 * noControl first; when it holds, they return null and read no record. Otherwise they collect the
 * callback's members into a set and can invert it against the view. The only shared state is the
 * model cache from ModelCacheContext.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.perm.PermCheckResult;
import kd.epm.eb.common.cache.impl.perm.RowRecord;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.MemberTree;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 维度成员权限：读取用户在维度（组合）上的权限记录并解析为成员，得到有（或无）某类权限的成员。
 * 返回 null 表示不受权限控制（体系管理员，或维度不做该类权限控制）。
 */
public class DimMembPermHelper {

    /**
     * 不校验管理权限的维度：成员为系统预置的维度
     */
    public static final Set<String> noCheckDimsOnManPerm = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            SysDimensionEnum.DataType.getNumber(), SysDimensionEnum.ChangeType.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber(), SysDimensionEnum.Currency.getNumber())));

    /**
     * Passes false for both group flags and null for the view and member filters; the records come
     * from allPermRecord or are read for userId.
     */
    public static void readMemberPerm(Long modelId, Long bizModelId, Set<String> dimNums, Long userId,
                                      List<DimMembPermType> permTypes, Map<String, Map<Long, List<RowRecord>>> allPermRecord,
                                      Consumer<PermCheckResult> consumer) {
        readMemberPerm(modelId, bizModelId, dimNums, userId, permTypes, false, false, allPermRecord, consumer);
    }

    /**
     * Adds the two group flags; with no view map, members are taken from the business model's
     * views, and with no member filter every member is parsed.
     */
    public static void readMemberPerm(Long modelId, Long bizModelId, Set<String> dimNums, Long userId,
                                      List<DimMembPermType> permTypes, boolean parseAllGroup, boolean refGroup,
                                      Map<String, Map<Long, List<RowRecord>>> allPermRecord, Consumer<PermCheckResult> consumer) {
        readMemberPerm(modelId, bizModelId, dimNums, null, userId, permTypes, parseAllGroup, refGroup, null, allPermRecord, consumer);
    }

    /**
     * 解析用户在这些维度组合上的权限记录，每个（成员组合，权限值）交给 consumer。
     *
     * @param refViewIds      维度编码 -> 取成员的视图；null 按业务模型取
     * @param filterMemberIds 维度编码 -> 只解析这些成员；null 不过滤
     * @param allPermRecord   已读取的权限记录；null 时按 userId 读取
     */
    public static void readMemberPerm(Long modelId, Long bizModelId, Set<String> dimNums, Map<String, Set<Long>> refViewIds,
                                      Long userId, List<DimMembPermType> permTypes, boolean parseAllGroup, boolean refGroup,
                                      Map<String, Set<Long>> filterMemberIds, Map<String, Map<Long, List<RowRecord>>> allPermRecord,
                                      Consumer<PermCheckResult> consumer) {
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        // 维度按体系中的顺序
        List<String> dims = new ArrayList<>(dimNums.size());
        // Looping over the model's list rather than dimNums keeps the model order and drops
        // numbers the model lacks; the record key below is built from this list, so the same
        // dimension set gives the same key whatever order dimNums iterates in.
        for (Dimension dimension : helper.getDimensionList()) {
            if (dimNums.contains(dimension.getNumber())) {
                dims.add(dimension.getNumber());
            }
        }
        // Records are read only for the permission group of the first type, so an empty permTypes
        // list throws here when no records are supplied.
        if (allPermRecord == null) {
            allPermRecord = MembPermRecordUtil.getUsersPermRowRecords(helper, bizModelId, dims, Collections.singletonList(userId),
                    permTypes.get(0).getPermGroup(), refGroup, false, false);
        }
        String key = DimMembPermUtil.getDimShortNumsStr(helper, dims, false);
        List<MemberTree> trees = DimMembPermUtil.getDimViews(dims, refViewIds, helper, bizModelId);
        // Records are looked up by the key of this exact dimension combination, so records stored
        // for a different set of dimensions are not seen.
        DimMembPermUtil.parsePermRecord(key, allPermRecord.get(key), trees, MemberPropCacheService.getOrCreate(modelId), permTypes,
                parseAllGroup, filterMemberIds, consumer);
    }

    /**
     * 不受该类权限控制：体系管理员；数据权限且维度不做数据权限控制；管理权限且维度不校验管理权限
     */
    private static boolean noControl(Long userId, String dimNumber, Long modelId, DimMembPermType permType) {
        // Model root permission is checked first, so an administrator is free of control for every
        // dimension and permission type.
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId)) {
            return true;
        }
        // Data permissions follow the model's per-dimension setting; every other permission type
        // uses the fixed preset list, so DataType is never controlled for those types but may be
        // for data permission.
        if (permType.isDataPerm()) {
            return !DimMembPermUtil.needCheckDataPerm(dimNumber, modelId);
        }
        return noCheckDimsOnManPerm.contains(dimNumber);
    }

    /**
     * 把一个解析结果中本维度的项（成员，或属性值关联的成员）加入 ids
     */
    private static void addMembers(Long modelId, Dimension dimension, Long viewId, MemberItem item, Set<Long> ids) {
        // A member item adds its own id; otherwise the item id is a property value, expanded to
        // each member in the view that holds it, so one record can grant many members.
        if (item.isMember()) {
            ids.add(item.getMemberId());
        } else {
            for (Member member : MemberPropCacheService.getOrCreate(modelId).getMembersByPropValues(dimension.getId(), viewId, item.getMemberId())) {
                ids.add(member.getId());
            }
        }
    }

    /**
     * 用户在维度上有该类权限的成员ID
     */
    private static Set<Long> readPermMembIds(Long userId, String dimNumber, Long modelId, Long bizModelId, Long viewId,
                                             DimMembPermType permType) {
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        Set<Long> ids = new HashSet<>(16);
        // An unknown dimension gives an empty set, not null, so the caller sees no permitted
        // member rather than no control.
        if (dimension == null) {
            return ids;
        }
        // A null business model becomes 0 before the data-permission switch and the record read.
        if (bizModelId == null) {
            bizModelId = 0L;
        }
        // Only data permissions may switch to another business model id for this dimension; other
        // types keep the given one.
        if (permType.isDataPerm()) {
            bizModelId = DimMembPermUtil.switchBizModelId(bizModelId, dimNumber, modelId);
        }
        // No preloaded records are passed, so each call reads the user's records again.
        readMemberPerm(modelId, bizModelId, Collections.singleton(dimNumber), userId, Collections.singletonList(permType), null,
                result -> {
                    // Each result is a combination of members; only this dimension's item is used,
                    // and only when hasPerm accepts its permission value.
                    MemberItem item = result.getMemberGroup().get(dimNumber);
                    if (item != null && permType.hasPerm(result.getPermVal())) {
                        addMembers(modelId, dimension, viewId, item, ids);
                    }
                });
        return ids;
    }

    /**
     * needHasPerm 为假时取视图（无视图时维度）中其余的成员，即没有该权限的成员
     */
    private static Set<Long> select(Set<Long> permIds, String dimNumber, Long modelId, Long viewId, boolean needHasPerm) {
        // With needHasPerm the permitted set is returned as is; otherwise the view's members are
        // taken and the permitted ones dropped. Example: view members {1, 2, 3} and permitted {2}
        // give {1, 3}; a permitted id outside the view does not appear.
        if (needHasPerm) {
            return permIds;
        }
        Set<Long> noPerm = new HashSet<>(16);
        for (Member member : ModelCacheContext.getOrCreate(modelId).getMembers(viewId, dimNumber)) {
            if (!permIds.contains(member.getId())) {
                noPerm.add(member.getId());
            }
        }
        return noPerm;
    }

    /**
     * 当前用户在维度上有（needHasPerm 为假时：没有）该类权限的成员ID；不受控制时为 null
     */
    public static Set<Long> getPermMembIds(String dimensionNumber, Long modelId, Long bizModelId, Long viewId,
                                           DimMembPermType permType, boolean needHasPerm) {
        // Always the signed-in user; getPermMembNumbers and getPermMembIdsByGroup accept another
        // user.
        Long userId = UserUtils.getUserId();
        if (noControl(userId, dimensionNumber, modelId, permType)) {
            return null;
        }
        return select(readPermMembIds(userId, dimensionNumber, modelId, bizModelId, viewId, permType),
                dimensionNumber, modelId, viewId, needHasPerm);
    }

    /**
     * 用户在维度上有（needHasPerm 为假时：没有）该类权限的成员编码；不受控制时为 null
     */
    public static Set<String> getPermMembNumbers(Long userId, String dimensionNumber, Long modelId, Long bizModelId, Long viewId,
                                                 DimMembPermType permType, boolean needHasPerm) {
        // When IDUtils.isNull accepts the given id, the signed-in user is used instead.
        if (IDUtils.isNull(userId)) {
            userId = UserUtils.getUserId();
        }
        if (noControl(userId, dimensionNumber, modelId, permType)) {
            return null;
        }
        Set<Long> ids = select(readPermMembIds(userId, dimensionNumber, modelId, bizModelId, viewId, permType),
                dimensionNumber, modelId, viewId, needHasPerm);
        // Ids become numbers through the dimension rather than the view; an id the dimension
        // cannot resolve is dropped from the result.
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimensionNumber);
        Set<String> numbers = new HashSet<>(ids.size());
        for (Long id : ids) {
            Member member = dimension.getMember(id);
            if (member != null) {
                numbers.add(member.getNumber());
            }
        }
        return numbers;
    }

    /**
     * 当前用户有读权限的成员ID；不受控制时为 null
     */
    public static Set<Long> getReadPermMembIds(String dimensionNumber, Long modelId, Long bizModelId, Long viewId, boolean needHasPerm) {
        return getPermMembIds(dimensionNumber, modelId, bizModelId, viewId, DimMembPermType.READ, needHasPerm);
    }

    /**
     * 按维度授权组取权限成员：组合授权时，一条权限行只有在组内其他维度的成员都落在 combPermMap 已选成员内
     * （该维度未选时不限）时，才把其本维度成员计入。dimNums4PermGroup 为空时同单维度的 getPermMembIds。
     *
     * @param userId null 为当前用户
     * @return 有权限的成员ID；不受控制时为 null
     */
    public static Set<Long> getPermMembIdsByGroup(Long userId, String dimensionNumber, List<String> dimNums4PermGroup, Long modelId,
                                                  Long bizModelId, Long viewId, Map<String, Set<Long>> combPermMap,
                                                  DimMembPermType permType) {
        if (IDUtils.isNull(userId)) {
            userId = UserUtils.getUserId();
        }
        // A group of one dimension is treated like no group, and this path never inverts the
        // result, since there is no needHasPerm parameter.
        if (dimNums4PermGroup == null || dimNums4PermGroup.size() < 2) {
            if (noControl(userId, dimensionNumber, modelId, permType)) {
                return null;
            }
            return readPermMembIds(userId, dimensionNumber, modelId, bizModelId, viewId, permType);
        }
        // For a real group, data-permission control is decided over the group's dimensions
        // together, and for other permission types the preset no-check list is not consulted.
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId)
                || (permType.isDataPerm() && !DimMembPermUtil.needCheckDataPerm(dimNums4PermGroup, modelId))) {
            return null;
        }
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimensionNumber);
        Set<Long> ids = new HashSet<>(16);
        // A null combPermMap means nothing is selected, so no other dimension restricts the rows.
        Map<String, Set<Long>> selected = combPermMap == null ? new HashMap<>(0) : combPermMap;
        // Unlike readPermMembIds, the business model id is not switched for data permissions on
        // this path.
        readMemberPerm(modelId, bizModelId == null ? 0L : bizModelId, new HashSet<>(dimNums4PermGroup), userId,
                Collections.singletonList(permType), null, result -> {
                    if (!permType.hasPerm(result.getPermVal())) {
                        return;
                    }
                    MemberItem item = null;
                    // Every entry must be checked before a row is accepted, because a later
                    // dimension may still reject it. Example: group {Entity, Account}, asking for
                    // Entity with Account chosen as {10}: a row (E1, 10) adds E1, while a row (E2,
                    // 11) adds nothing.
                    for (Map.Entry<String, MemberItem> entry : result.getMemberGroup().entrySet()) {
                        Set<Long> chosen = selected.get(entry.getKey());
                        if (entry.getKey().equals(dimensionNumber)) {
                            item = entry.getValue();
                        } else if (chosen != null && !chosen.contains(entry.getValue().getMemberId())) {
                            return;
                        }
                    }
                    // A row whose combination lacks this dimension adds nothing, and an unknown
                    // dimension adds nothing for any row.
                    if (item != null && dimension != null) {
                        addMembers(modelId, dimension, viewId, item, ids);
                    }
                });
        return ids;
    }

    /**
     * 数据集上的权限校验器：数据集中做数据权限控制的维度及用户有该类权限的成员；不受控制时为 null
     *
     * @param userId null 为当前用户
     */
    public static DimMemberPermChecker getPermChecker(Long modelId, Long datasetId, Long userId, DimMembPermType permType) {
        if (IDUtils.isNull(userId)) {
            userId = UserUtils.getUserId();
        }
        // An administrator gets null before the dataset's dimensions are read.
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId)) {
            return null;
        }
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        // Permissions of every dimension are read under the business model the dataset belongs to,
        // with a null view for property-value expansion.
        Long bizModelId = helper.getBusModelByDataSet(datasetId);
        Map<String, Set<Long>> permMembers = new HashMap<>(8);
        for (Dimension dimension : helper.getDimensionList(datasetId)) {
            // Dimensions free of control stay out of the map, so the checker constrains only the
            // rest; if every dimension is free, the result is null, as for an administrator.
            if (!noControl(userId, dimension.getNumber(), modelId, permType)) {
                permMembers.put(dimension.getNumber(),
                        readPermMembIds(userId, dimension.getNumber(), modelId, bizModelId, null, permType));
            }
        }
        return permMembers.isEmpty() ? null : new DimMemberPermChecker(permMembers);
    }
}
