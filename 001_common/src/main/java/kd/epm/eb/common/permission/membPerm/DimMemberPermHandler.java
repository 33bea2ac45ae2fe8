/*
 * init must be called first. It records the ids and returns false at once for users with root
 * permission on the model. Otherwise it loads the model cache, picks the dimension groups and
 * single dimensions to read, and fills the two record maps. Subclasses choose single dimensions by
 * overriding initMatchDimInfo and calling setMatchSingleDim, and read the loaded state through the
 * protected getters. The member property cache is created only on first request.
 */
package kd.epm.eb.common.permission.membPerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.perm.RowRecord;
import kd.epm.eb.common.cache.impl.perm.SinglePermInfo;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.utils.ModelServiceHelper;

/**
 * 成员权限处理的基类：按模型、业务模型读出一个用户的权限记录，
 * 多维（维度授权组）记录按维度简码串存放，单维记录解析成各权限类型的成员位图，供子类判断或筛选成员
 */
public abstract class DimMemberPermHandler {

    private Long modelId;

    private Long bizModelId;

    private Long targetUserId;

    private IModelCacheHelper modelCacheHelper;

    private List<DimMembPermType> permTypes;

    private MemberPropCache memberPropCache;

    /** 要读取多维记录的维度授权组 */
    private List<PermDimGroup> matchDimGroup;

    /** 要读取单维记录的维度 */
    private Set<String> matchSingleDim;

    /** key=维度简码串，value: key=用户id，value=权限行 */
    private final Map<String, Map<Long, List<RowRecord>>> multiDimPermRowRecords = new HashMap<>(4);

    /** key=维度编码，value: key=用户id，value=各权限类型（顺序同 permTypes）的解析结果；没有记录的维度不在其中 */
    private final Map<String, Map<Long, List<SinglePermInfo>>> singleDimMemberUPermInfo = new HashMap<>(4);

    /**
     * 读取用户的权限记录。模型管理员（按宿主的数据）不受成员权限控制，不读取记录
     * @param permTypes 同一权限分组下要判断的权限类型
     * @return false 用户不受成员权限控制
     */
    public boolean init(Long modelId, Long bizModelId, Long userId, List<DimMembPermType> permTypes) {
        this.modelId = modelId;
        // A null business model becomes 0, the same default the record query uses.
        this.bizModelId = bizModelId == null ? 0L : bizModelId;
        this.targetUserId = userId;
        this.permTypes = permTypes;
        // Returns before the model cache, dimension groups and record maps are filled. For a root
        // user those getters therefore give null or empty maps.
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId)) {
            return false;
        }
        this.modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        // The group is taken from the first type, so permTypes must be non-empty and all its types
        // must share one group.
        PermGroupEnum permGroup = permTypes.get(0).getPermGroup();
        // Only control-range dimensions are passed on. The base initMatchDimInfo does not use
        // them.
        Set<String> permCtrlDimNums = DimMembPermUtil.getPermControlDim(modelId).stream().map(Dimension::getNumber).collect(Collectors.toSet());
        initMatchDimInfo(permGroup, modelId, permCtrlDimNums);

        List<Long> userIds = Collections.singletonList(userId);
        if (matchDimGroup != null) {
            for (PermDimGroup dimGroup : matchDimGroup) {
                // Each group's records are merged by short-number string, so a later group with
                // the same string replaces the earlier entry.
                multiDimPermRowRecords.putAll(MembPermRecordUtil.getUsersPermRowRecords(modelCacheHelper, this.bizModelId,
                        dimGroup.getDimNums(), userIds, permGroup, false, false, false));
            }
        }
        // matchSingleDim stays null unless a subclass sets it, so the base class alone reads no
        // single-dimension records.
        if (matchSingleDim != null) {
            for (String dimNum : matchSingleDim) {
                Map<Long, List<SinglePermInfo>> permInfo = DimMembPermUtil.parseSingleDimPermBat(modelId, this.bizModelId, dimNum, userIds, permTypes, false);
                // Dimensions with no parsed records are left out, so a missing key means the
                // dimension has no single-dimension records.
                if (!permInfo.isEmpty()) {
                    singleDimMemberUPermInfo.put(dimNum, permInfo);
                }
            }
        }
        return true;
    }

    /**
     * 数据权限下匹配业务模型内全部维度都在的维度授权组；单维度由子类决定
     * @param permCtrlDimNums 作为控制范围的维度编码
     */
    protected void initMatchDimInfo(PermGroupEnum permGroup, Long modelId, Set<String> permCtrlDimNums) {
        // The manager group reads no dimension groups. bizModelId here is the field init has
        // already set, which is why init assigns it before calling this.
        matchDimGroup = permGroup == PermGroupEnum.DATA ? DimMembPermUtil.getPermControlDimGroup(modelId, bizModelId) : new ArrayList<>(0);
    }

    protected List<PermDimGroup> getMatchDimGroup() {
        return matchDimGroup;
    }

    protected Set<String> getMatchSingleDim() {
        return matchSingleDim;
    }

    protected void setMatchSingleDim(Set<String> matchSingleDim) {
        this.matchSingleDim = matchSingleDim;
    }

    protected Map<String, Map<Long, List<RowRecord>>> getMultiDimPermRowRecords() {
        return multiDimPermRowRecords;
    }

    protected Map<String, Map<Long, List<SinglePermInfo>>> getSingleDimMemberUPermInfo() {
        return singleDimMemberUPermInfo;
    }

    protected IModelCacheHelper getModelCacheHelper() {
        return modelCacheHelper;
    }

    protected Long getBizModelId() {
        return bizModelId;
    }

    protected Long getTargetUserId() {
        return targetUserId;
    }

    protected List<DimMembPermType> getPermTypes() {
        return permTypes;
    }

    protected MemberPropCache getMemberPropCache() {
        // Created on the first call from the model id set by init, then reused.
        if (memberPropCache == null) {
            memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        }
        return memberPropCache;
    }

    /**
     * 处理器的基本信息，用于日志
     */
    protected Map<String, Object> getBaseInfoMap() {
        // Insertion order keeps the log text in a fixed field order.
        Map<String, Object> baseInfoMap = new LinkedHashMap<>(8);
        baseInfoMap.put("modelId", modelId);
        baseInfoMap.put("bizModelId", bizModelId);
        baseInfoMap.put("userId", targetUserId);
        baseInfoMap.put("permTypes", permTypes);
        return baseInfoMap;
    }

    @Override
    public String toString() {
        // Prints the simple class name followed by the map's text, for example Handler{modelId=1,
        // bizModelId=0, userId=2, permTypes=[READ]}.
        return getClass().getSimpleName() + getBaseInfoMap();
    }
}
