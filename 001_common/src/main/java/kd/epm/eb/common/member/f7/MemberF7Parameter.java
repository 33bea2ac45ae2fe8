/*
 * Carries the settings of a member-selection (F7) dialog and turns them into member queries. The
 * settings cover model, dimension, business model, view, selected members, ranges, permission
 * options and display flags. Setters store ids, and loadData then fills the transient
 * DynamicObject copies in a fixed order and derives the entity number, dimension number, default
 * business model, default view and root member. filters() builds a QFBuilder from these settings
 * once per tree or non-tree mode and keeps it, so parameters should be final before the first
 * call. listFilter adds range, leaf-only and custom conditions on top. Selections are kept as
 * "id@scope" strings so they survive JSON serialization; the map-based setters screen them by
 * permission and may switch to a view holding all of them.
 */
package kd.epm.eb.common.member.f7;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.ModelCacheServiceHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.DimensionUtils;
import kd.epm.eb.common.entity.memberF7.F7PatternEnum;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.AuditTrailUseEnum;
import kd.epm.eb.common.enums.F7RangeTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.ShowTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.viewgroup.ViewGroupServiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Serializable holder: the DynamicObject copies, cache helpers and permission results are
 * transient or excluded from JSON, so after deserialization they are rebuilt from the stored ids
 * by the lazy getters and loadData.
 */
public class MemberF7Parameter implements Serializable {
	
	private static final Log log = LogFactory.getLog(MemberF7Parameter.class);
	
	private static final long serialVersionUID = 8928116518614915727L;

    //===================================================================================================================
    public static final int DEFAULT_SHOW = 0;//程序带入值
    /**
     * Together with VIRTUAL_SHOW, the only function types for which stepLoad() can return true,
     * because it compares functionType with the literals 1 and 2.
     */
    public static final int SHOW_RANGE = 1;//自己选
    /**
     * With this function type loadData returns at once, so no model, dimension, business model or
     * view is loaded.
     */
    public static final int VIRTUAL_SHOW = 2;//虚拟成员
    /**
     * Public, and also reachable through getRootText and setRootText near the end of the class.
     */
    public String rootText;

	//===================================================================================================================
	//-------------------管理--------缓存对象
	@JSONField(serialize = false, deserialize = false)
	private transient IModelCacheHelper modelCacheHelper = null;
	
	/**
	 * Created on first use from the current model id and then kept; setModelId does not clear it,
	 * so the model id must be set before the first call.
	 */
	@JSONField(serialize = false, deserialize = false)
	public IModelCacheHelper getModelCacheHelper() {
		if (modelCacheHelper == null) {
			modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
		}
		
		return modelCacheHelper;
	}

	/**
	 * Lets a caller hand in an existing helper so no new one is looked up for the model id.
	 */
	@JSONField(serialize = false, deserialize = false)
	public void setModelCacheHelper(IModelCacheHelper modelCacheHelper) {
		this.modelCacheHelper = modelCacheHelper;
	}
	
	@JSONField(serialize = false, deserialize = false)
	private transient MemberPropCache propCache = null;

	/**
	 * Lazily looked up for the current model id on first call and then reused, like
	 * getModelCacheHelper.
	 */
	@JSONField(serialize = false, deserialize = false)
	public MemberPropCache getPropCache() {
		if (propCache == null) {
			propCache = MemberPropCacheService.getOrCreate(getModelId());
		}
		
		return propCache;
	}
	

    //-------------------函数 切换类型--------------------------
    private int functionType = DEFAULT_SHOW;

    /**
     * VIRTUAL_SHOW makes loadData a no-op, and stepLoad only allows values 1 and 2.
     */
    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public int getFunctionType() {
        return functionType;
    }

    //-------------------界面 样式--------------------------
    private F7PatternEnum pattern = F7PatternEnum.NORMAL;

    public F7PatternEnum getPattern() {
        return pattern;
    }

    public void setPattern(F7PatternEnum pattern) {
        this.pattern = pattern;
    }

    //-------------------体系 Id--------------------------
    private Long modelId = null;

    /**
     * Only stores the id; loadData notices the change by comparing it with the id of the loaded
     * model object and reloads then.
     */
    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
    }
    
    private Long ebModelId = null;

    public Long getEbModelId() {
		return ebModelId;
	}

	public void setEbModelId(Long ebModelId) {
		this.ebModelId = ebModelId;
	}

	//-------------------体系number Id--------------------------
    private String modelNumber = null;

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    //-------------------业务体系 Id--------------------------
    private Long busModelId = null;

    public Long getBusModelId() {
        return busModelId;
    }

    /**
     * Loads the business model right away through loadBusModel, which can also set the view group
     * and a default view id; a null id makes loadBusModel return without touching the stored
     * busModel object.
     */
    public void setBusModelId(Long busModelId) {
        this.busModelId = busModelId;
        loadBusModel();
    }

    //-------------------数据集 Ids
    /**
     * 为空时使用当前业务体系数据集
     */
    private List<Long> datasetIds = null;

    /**
     * When null, filters() for the account dimension falls back to the datasets of the business
     * model.
     */
    public List<Long> getDatasetIds() {
        return datasetIds;
    }

    /**
     * 设置数据集id
     */
    public void setDatasetId(@NotNull Long datasetId) {
        if (IDUtils.isNull(datasetId)) {
            return;
        }
        datasetIds = new ArrayList<>();
        datasetIds.add(datasetId);
    }

    /**
     * 设置数据集
     */
    public void setDatasetIds(@NotNull List<Long> datasetIds) {
        // Unlike setDatasetId, stores the given list itself, so later changes by the caller show
        // through.
        this.datasetIds = datasetIds;
    }

    //-------------------维度 Id、Number、Name--------------------------
    private Long dimensionId = null;

    /**
     * Clears the loaded dimension object and the derived entity number and dimension number so
     * loadData reloads them. Because entityNumber is now null, hasViewByDim() is false and the
     * loadBusModel call skips the view-group step until loadData has run.
     */
    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
        dimension = null;
        entityNumber = null;
        dimensionNumber = null;

        loadBusModel();
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    private String dimensionNumber = null;

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    private String dimensionName = null;

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    //-------------------视图 Id、--------------------------
    private Long viewId = null;

    /**
     * Clearing the view object makes loadData query the view again for the new id.
     */
    public void setViewId(Long viewId) {
        this.viewId = viewId;
        this.view = null;
    }

    public Long getViewId() {
        return viewId;
    }

    /**
     * True only with a view id on a non-EB model; this switches entityNumber() to eb_viewmember
     * and pkField() to memberid.
     */
    public boolean isView(){
        return IDUtils.isNotNull(getViewId()) && !isEb();
    }

    private Long viewGroupId = null;

    public void setViewGroupId(Long viewGroupId) {
        this.viewGroupId = viewGroupId;
    }

    public Long getViewGroupId() {
        return viewGroupId;
    }

    //-------------------多视图 Ids、--------------------------
    private List<Long> viewIds = null;

    public List<Long> getViewIds() {
        return viewIds;
    }

    public void setViewIds(List<Long> viewIds) {
    	this.viewIds= viewIds;
    }
    /**
     * When true, loadData asks for the model's default business model if no business model id is
     * set.
     */
    private boolean loadDefaultBusModel = true;

    public boolean isLoadDefaultBusModel() {
        return loadDefaultBusModel;
    }
    public void setLoadDefaultBusModel(boolean loadDefaultBusModel) {
        this.loadDefaultBusModel = loadDefaultBusModel;
    }
    /**
     * Read by queryViewIdByMemberId; when false, a new selection never changes the current view.
     */
    private boolean switchViewBySelMem = true;

    public boolean isSwitchViewBySelMem() {
        return switchViewBySelMem;
    }

    public void setSwitchViewBySelMem(boolean switchViewBySelMem) {
        this.switchViewBySelMem = switchViewBySelMem;
    }

    //-------------------成员Id--------------------------
    private Long memberId = null;

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getMemberId() {
        return memberId;
    }

    //-------------------选中成员-数据库存储字符串 Ids、--------------------------
    //id@类型码
    private List<String> selectIds = null;
    /**
     * Passed to the permission lookup as the dimension list; an empty list is sent as null.
     */
    private List<String> dimNums4PermGroup; // 权限组中的维度number

    public void setSelectIds(List<String> selectIds) {
        this.selectIds = selectIds;
    }

    public List<String> getSelectIds() {
        return selectIds;
    }

    public List<String> getDimNums4PermGroup() {
        return dimNums4PermGroup;
    }

    public void setDimNums4PermGroup(List<String> dimNums4PermGroup) {
        this.dimNums4PermGroup = dimNums4PermGroup;
    }

    /**
     * Parses the stored strings back into an ordered map, or returns null when nothing is
     * selected.
     */
    @JSONField(serialize = false, deserialize = false)
    public Map<Long, Integer> getSelectedData() {
        return toMap(getSelectIds());
    }

    //-------------------选中成员-内存对象 Ids、--------------------------
    @JSONField(serialize = false, deserialize = false)
    public void setSelectIds(Map<Long, Integer> selectIds) {
        Map<Long, Integer> _selectIds = filterSelectedData(selectIds);

        this.selectIds = toArrays(_selectIds);

        if (_selectIds != null && !_selectIds.isEmpty()) {
            Long viewId = queryViewIdByMemberId(_selectIds.keySet());
            if (IDUtils.isNotNull(viewId)) {
                setViewId(viewId);
            }
        }
    }

    /**
     * 对选中成员进行验证
     *
     * @param selectIds
     * @return
     */
    protected Map<Long, Integer> filterSelectedData(Map<Long, Integer> selectIds) {
        if (selectIds != null && !selectIds.isEmpty()) {
            if (!isVerifyPermission()) {
                return selectIds;
            }

            Set<Long> _permissionIds = loadPermission();
            if (_permissionIds == null) {
                return selectIds;
            }

            IModelCacheHelper modelCache = getModelCacheHelper();
            // If the dimension is not in the cache every member lookup below yields null, so every
            // entry passes.
            Dimension dimension = modelCache.getDimension(getDimensionNumber());
            Map<Long, Integer> _selectIds = Maps.newLinkedHashMapWithExpectedSize(selectIds.size());
            for (Map.Entry<Long, Integer> entry : selectIds.entrySet()) {
                Member member = dimension != null ? dimension.getMember(getViewId(), entry.getKey()) : null;
                //null为新选中成员，防止权限无法通过造成无数据
                if (member != null) {
                    if (_permissionIds.contains(entry.getKey())) {  // 在合并权限中有权限
                        _selectIds.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    _selectIds.put(entry.getKey(), entry.getValue());
                }
            }

            return _selectIds;
        }

        // Null or empty input gives an empty map, which toArrays then turns into a null selection.
        return Collections.emptyMap();
    }

    @JSONField(serialize = false, deserialize = false)
    public void setSelectIds(Set<Long> selectIds) {
        if (selectIds == null) {
            this.selectIds = null;
        } else {
            Map<Long, Integer> _selectIds = Maps.newLinkedHashMapWithExpectedSize(selectIds.size());
            for (Long selectId : selectIds) {
                _selectIds.put(selectId, RangeEnum.ONLY.getIndex());
            }
            setSelectIds(_selectIds);
        }
    }

    @JSONField(serialize = false, deserialize = false)
    public void setSelectId(Long selectId) {
        if (IDUtils.isNull(selectId)) {
            return;
        }

        setSelectIds(Collections.singleton(selectId));
    }

    @JSONField(serialize = false, deserialize = false)
    private List<String> toArrays(Map<Long, Integer> selectIds) {
        if (selectIds != null && !selectIds.isEmpty()) {
            List<String> _selectIds = Lists.newArrayListWithExpectedSize(selectIds.size());
            for (Map.Entry<Long, Integer> entry : selectIds.entrySet()) {
                _selectIds.add(entry.getKey() + "@" + entry.getValue());
            }

            return _selectIds;
        }

        return null;
    }

    @JSONField(serialize = false, deserialize = false)
    private Map<Long, Integer> toMap(List<String> selectIds) {
        if (selectIds != null && !selectIds.isEmpty()) {
            Map<Long, Integer> selectIdMap = Maps.newLinkedHashMapWithExpectedSize(selectIds.size());
            for (String entry : selectIds) {
                String[] tmpStr = entry.split("@");
                if (tmpStr.length == 2) {
                    try {
                        Long memberId = Long.valueOf(tmpStr[0]);
                        Integer scope = Integer.valueOf(tmpStr[1]);

                        selectIdMap.put(memberId, scope);
                    } catch (Exception ex) {
                        log.error("selectedIds-trans-error:", entry);
                    }
                }
            }

            return selectIdMap;
        }

        return null;
    }

    /**
     * 选中的列表项行
     *
     * @return data
     */
    @JSONField(serialize = false, deserialize = false)
    public ListSelectedRowCollection selectedListRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Map<Long, Integer> _selectIds = getSelectedData();

        if (_selectIds != null && !_selectIds.isEmpty()) {
            for (Map.Entry<Long, Integer> entry : _selectIds.entrySet()) {
                ListSelectedRow row = new ListSelectedRow(entry.getKey());

                if (entry.getValue() != null) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("scope", entry.getValue());
                    row.setDataMap(dataMap);
                }

                rows.add(row);
            }
        }

        return rows;
    }

    /**
     * 根据选择成员Id，查询视图Id
     *
     * @return
     */
    private Long queryViewIdByMemberId(Set<Long> memberIds) {
        if (IDUtils.isNull(getBusModelId())) {
            return null;
        }

        if (memberIds == null || memberIds.isEmpty()) {
            return null;
        }

        if (IDUtils.isNull(getModelId()) || IDUtils.isNull(getDimensionId())) {
            log.warn("modelId or dimensionId is null.");
            return null;
        }

        SqlBuilder sql = new SqlBuilder();
        sql.append("select fmemberid, fviewid from t_eb_viewmember where ");
        sql.append("fmodelid = ?", getModelId());
        sql.append(" and fdimensionid = ?", getDimensionId());

        if (IDUtils.isNotNull(getBusModelId()) && IDUtils.isNotNull(getViewGroupId())) {
            sql.append(" and ");
            sql.appendIn("fviewid", ViewGroupServiceHelper.getInstance().getAllViewByGroupId(Collections.singletonList(getViewGroupId())).toArray());
        }
        // When both a view group and view ids are present, both IN clauses are ANDed, so a view
        // must appear in both.
        if (CollectionUtils.isNotEmpty(getViewIds())) {
            sql.append(" and ");
            sql.appendIn("fviewid",getViewIds().toArray());
        }

        sql.append(" and ");
        sql.appendIn("fmemberid", memberIds.toArray());

        Map<Long, Set<Long>> viewMemberMap = Maps.newHashMapWithExpectedSize(16);
        // The data set is closed by try-with-resources even if reading a row fails.
        try (DataSet ds = DB.queryDataSet("queryViewId", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                for (Row row : ds) {
                    Set<Long> _memberIds = viewMemberMap.computeIfAbsent(row.getLong("fviewid"), f -> Sets.newHashSet());
                    _memberIds.add(row.getLong("fmemberid"));
                }
            }
        }

        Set<Long> viewIds = Sets.newHashSetWithExpectedSize(16);
        Long viewId = null;
        for (Map.Entry<Long, Set<Long>> entry : viewMemberMap.entrySet()) {
            // Example: chosen {7, 8}; view A holds {7, 8, 9}, view B holds {7}; only A qualifies.
            if (entry.getValue().containsAll(memberIds)) {
                viewIds.add(entry.getKey());
            }
        }
        //当前视图已包含所选成员，不需要切换
        if (IDUtils.isNotNull(getViewId()) && viewIds.contains(getViewId())) {
            return null;
        }

        if (isSwitchViewBySelMem() && !viewIds.isEmpty()) {
            // Candidates sit in a HashSet, so with several qualifying views the one returned
            // depends on hash iteration order.
            viewId = viewIds.iterator().next();
        }

        return viewId;
    }

    //-------------------可以获取的成员范围 Ids--------------------------
    private Map<Long, Integer> selectRange = null;

    public void setSelectRange(Map<Long, Integer> selectRange) {
        this.selectRange = selectRange;
    }

    public Map<Long, Integer> getSelectRange() {
        return selectRange;
    }

    /**
     * 可选成员范围
     *
     * @param memberId
     * @param range
     */
    public void addSelectRange(@NotNull Long memberId, int range) {
        if (IDUtils.isNull(memberId)) {
            return;
        }

        if (selectRange == null) {
            selectRange = Maps.newLinkedHashMap();
        }

        selectRange.put(memberId, range);
    }

    /**
     * 可选成员范围
     *
     * @param memberNumber
     * @param range
     * @param cacheHelper
     */
    public void addSelectRange(@NotNull String memberNumber, int range, @NotNull IModelCacheHelper cacheHelper) {
        addSelectRange(memberNumber, range, 0, cacheHelper);
    }

    /**
     * Resolves the number in the cache using the current dimension number and view id. An unknown
     * number adds nothing, though the map is still created and may stay empty; listFilter treats
     * an empty map like none. The level is recorded only when positive, so the three-argument
     * overload records none.
     */
    public void addSelectRange(@NotNull String memberNumber, int range, int rangeLevel, @NotNull IModelCacheHelper cacheHelper) {
        if (selectRange == null) {
            selectRange = Maps.newLinkedHashMap();
        }

        Member member = cacheHelper.getMember(getDimensionNumber(), viewId, memberNumber);

        if (member != null) {
            selectRange.put(member.getId(), range);
            addRangeLevel(member.getId(), rangeLevel);
        }
    }

    /**
     * Entries with ids already present overwrite their earlier ranges.
     */
    public void addSelectRange(Map<Long,Integer> ranges){
        if(ranges==null||ranges.isEmpty()){
            return;
        }
        if (selectRange == null) {
            selectRange = Maps.newLinkedHashMap();
        }

        selectRange.putAll(ranges);
    }

    //-------------------成员范围级次--------------------------
    private Map<Long, Integer> rangeLevel = null;

    public void setRangeLevel(Map<Long, Integer> rangeLevel) {
        this.rangeLevel = rangeLevel;
    }

    public Map<Long, Integer> getRangeLevel() {
        return rangeLevel;
    }

    /**
     * Ignores null ids and levels of zero or below, so only positive levels are stored.
     */
    public void addRangeLevel(Long memberId, int level) {
        if (IDUtils.isNull(memberId)) {
            return;
        }

        if (level <= 0) {
            return;
        }

        if (rangeLevel == null) {
            rangeLevel = Maps.newLinkedHashMap();
        }

        rangeLevel.put(memberId, level);
    }

    public void addRangeLevel(Map<Long, Integer> rangeLevels) {
        if (rangeLevels == null || rangeLevels.isEmpty()) {
            return;
        }

        if (rangeLevel == null) {
            rangeLevel = Maps.newLinkedHashMap();
        }

        rangeLevel.putAll(rangeLevels);
    }


    //-------------------可以获取的范围 Ids--------------------------
    private Set<Long> selectRangeIds = null;
    public void setSelectRangeIds(Set<Long> selectRangeIds) {
        this.selectRangeIds = selectRangeIds;
    }

    public Set<Long> getSelectRangeIds() {
        return selectRangeIds;
    }

    //-------------------全部取消选择 可选--------------------------
    private boolean mustSelected = true;
    public void setMustSelected(boolean mustSelected) {this.mustSelected = mustSelected;}
    public boolean isMustSelected() {
        return mustSelected;
    }

    //-------------------是否显示失效Column  可选--------------------------
    private boolean showDisableVisible = true;

    public void setShowDisableVisible(boolean showDisableVisible) {
        this.showDisableVisible = showDisableVisible;
    }

    public boolean isShowDisableVisible() {
        return showDisableVisible;
    }

    //-------------------包含失效成员 可选--------------------------
    private boolean showDisable = false;

    public void setShowDisable(boolean showDisable) {
        this.showDisable = showDisable;
    }

    public boolean isShowDisable() {
        return showDisable;
    }
    
    /**
     * Unless set, filters() keeps only enabled members; the internal company dimension keeps only
     * enabled members regardless of this flag.
     */
    private boolean showNotEnable = false; // 默认不显示未启用
    
    public boolean isShowNotEnable() {
		return showNotEnable;
	}

	public void setShowNotEnable(boolean showNotEnable) {
		this.showNotEnable = showNotEnable;
	}

	//-------------------包含子节点 可选--------------------------
    private boolean showChildren = true;

    public void setShowChildren(boolean showChildren) {
        this.showChildren = showChildren;
    }

    public boolean isShowChildren() {
        return showChildren;
    }
    //-------------------包含条件 可选--------------------------
    private boolean includeChildren = true;

    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    }

    /**
     * Returns false whenever showChildren is off, whatever includeChildren holds.
     */
    public boolean isIncludeChildren() {
        if (!isShowChildren()) {
            return false;
        }
        return includeChildren;
    }
    //-------------------包含分析成员 可选--------------------------
    private boolean isShowAnalyseMember = false;

    public void setShowAnalyseMember(boolean showAnalyseMember) {
        isShowAnalyseMember = showAnalyseMember;
    }

    public boolean isShowAnalyseMember() {
        return isShowAnalyseMember;
    }

    //-------------------包含视图 可选--------------------------
    private boolean enableView = false;

    public void setEnableView(boolean enableView) {
        this.enableView = enableView;
    }

    public boolean isEnableView() {
        return enableView;
    }

    //-------------------支持多选 可选--------------------------
    private boolean multiSelect = true;

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * listFilter adds isleaf = 1 when set.
     */
    private boolean onlySelLeaf = false;//只能选择叶子节点

    public void setOnlySelLeaf(boolean onlySelLeaf) {
        this.onlySelLeaf = onlySelLeaf;
    }

    public boolean isOnlySelLeaf() {
        return onlySelLeaf;
    }
    //-------------------支持选择根节点 可选--------------------------
    private boolean canSelectRoot = true;

    public void setCanSelectRoot(boolean canSelectRoot) {
        this.canSelectRoot = canSelectRoot;
    }

    /**
     * The BudgetPeriod dimension answers from its own flag, so setCanSelectRoot has no effect
     * there. In filters() a false answer adds level > 1 to non-tree queries.
     */
    public boolean isCanSelectRoot() {
        if ("BudgetPeriod".equals(getDimensionNumber())) {
            return isCanSelectBudgetPeriodRoot();
        }
        return canSelectRoot;
    }

    // 根据成员实体设置根节点是否可选
    public void canSelectRoot() {
        String entityNumber = entityNumber();
        if ("epm_userdefinedmembertree".equals(entityNumber) || "epm_bperiodmembertree".equals(entityNumber)) {
        } else if("eb_viewmember".equals(entityNumber)) {
            SysDimensionEnum sysDimensionEnum = SysDimensionEnum.getEnumByNumber(getDimensionNumber());
            if (sysDimensionEnum != null) {
                setCanSelectRoot(false);
            }
        }else {
            setCanSelectRoot(false);
        }
    }

    private boolean canSelectBudgetPeriodRoot = true;

    public void setCanSelectBudgetPeriodRoot(boolean canSelectBudgetPeriodRoot) {
        this.canSelectBudgetPeriodRoot = canSelectBudgetPeriodRoot;
    }

    public boolean isCanSelectBudgetPeriodRoot() {
        return canSelectBudgetPeriodRoot;
    }

    //-------------------------节点图标显示叶子节点------- 可选--------------------------
    private boolean showLeaf = false;

    public void setShowLeaf(boolean showLeaf) {
        this.showLeaf = showLeaf;
    }

    public boolean isShowLeaf() {
        return showLeaf;
    }

    //-------------------------默认不显示分解对比维度 可选--------------------------
    private boolean hideDecompose = true;

    public void setHideDecompose(boolean hideDecompose) {
        this.hideDecompose = hideDecompose;
    }

    public boolean isHideDecompose() {
        return hideDecompose;
    }

    //-------------------------默认 不显示预算占用 可选--------------------------
    private boolean hideBudgetOccupation = false;

    public void setHideBudgetOccupation(boolean hideBudgetOccupation) {
        this.hideBudgetOccupation = hideBudgetOccupation;
    }

    public boolean isHideBudgetOccupation() {
        return hideBudgetOccupation;
    }

    //-------------------------显示变量 可选--------------------------
    private boolean showVariable = false;

    public void setShowVariable(boolean showVariable) {
        this.showVariable = showVariable;
    }

    public boolean isShowVariable() {
        return showVariable;
    }

    //-------------------------维度属性设定列--------------------------
    private boolean showCustomPropertyColumn = true;

    public void setShowCustomPropertyColumn(boolean showCustomPropertyColumn) {
        this.showCustomPropertyColumn = showCustomPropertyColumn;
    }

    public boolean isShowCustomPropertyColumn() {
        return showCustomPropertyColumn;
    }

    private boolean showCustomProperty = false;

    public void setShowCustomProperty(boolean showCustomProperty) {
        this.showCustomProperty = showCustomProperty;
    }

    public boolean isShowCustomProperty() {
        return showCustomProperty;
    }

    /**
     * Does not read showCustomProperty. The FLOAT pattern always allows it, and otherwise only the
     * Entity dimension, the custom tree entity or the view entity do.
     */
    public boolean canShowCustomProperty() {
        if (getPattern() == F7PatternEnum.FLOAT) { // 浮动框特殊处理
            return true;
        }

        boolean showProperty = false;
        if (StringUtils.equals("Entity", getDimensionNumber())) {// 实体维特殊处理
            showProperty = true;
        } else if("epm_userdefinedmembertree".equals(entityNumber())|| "eb_viewmember".equals(entityNumber())) {
            showProperty = true;
        }

        return showProperty;
    }

    //-------------------------显示简称列--------------------------
    private boolean showSimpleName = true;

    public void setShowSimpleName(boolean showSimpleName) {
        this.showSimpleName = showSimpleName;
    }

    public boolean isShowSimpleName() {
        return showSimpleName;
    }

    /**
     * Needs the flag and either an entity that DimensionUtils reports as having a simple name or a
     * custom dimension; fields() then appends the simplename column.
     */
    public boolean showSimpleName() {
        return isShowSimpleName() && (DimensionUtils.hasSimpleName(baseEntityNumber()) || hasCustomDim());
    }
    
    //-------------------------科目维度是否返回借贷方向 可选--------------------------
    private boolean showDebitAndCredit = false;

    public void setShowDebitAndCredit(boolean showDebitAndCredit) {
        this.showDebitAndCredit = showDebitAndCredit;
    }

    public boolean isShowDebitAndCredit() {
        return showDebitAndCredit;
    }

    /**
     * Only the account dimension can return the debit/credit column.
     */
    public boolean showDebitAndCredit() {
        return isShowDebitAndCredit() && hasAccountDim();
    }
    
    private boolean stepLoad = true;// 在适当条件下是否使用分批加载模式
    
    public void setStepLoad(boolean stepLoad) {
    	this.stepLoad = stepLoad;
	}
    
    protected boolean isStepLoad() {
		return stepLoad;
	}
    
    public boolean stepLoad() {// 使用条件：已设置 + 不含分析成员 + 功能类型为1或2 + 不校验权限或为体系管理员 + 无范围Id与自定义过滤
    	// Short-circuit order means the model-manager check is made only when permission
    	// verification is on.
    	return isStepLoad() && !isShowAnalyseMember()
			&& (getFunctionType() == 1 || getFunctionType() == 2) 
			&& (!isVerifyPermission() || ModelServiceHelper.isModelManager(getModelId()))
			&& getSelectRangeIds() == null 
			&& getCustomCommFilters() == null;
	}
    
    public int getDefaultStopLevel() {// 分批的最大级次为2级
    	return 2;
	}

    /* ----------------------------------------------------------------------------------------------------------------
                    EB*/

    //-------------------返回值 类名称--------------------------
    private String returnClassName = null;

    public void setReturnClassName(String returnClassName) {
        this.returnClassName = returnClassName;
    }

    public String getReturnClassName() {
        return returnClassName;
    }

    //-------------------默认不返回所有数据--------------------------
    private boolean returnAllData = false;

    public void setReturnAllData(boolean returnAllData) {
        this.returnAllData = returnAllData;
    }

    public boolean isReturnAllData() {
        return returnAllData;
    }

    //-------------------体系对象--------------------------
    private transient DynamicObject model = null;

    /**
     * Does not reset the cached EB answer, so the model should be set before the first isEb,
     * isView, entityNumber or pkField call.
     */
    public void setModel(@NotNull DynamicObject model) {
        this.model = model;
    }

    public DynamicObject getModel() {
        return model;
    }

    @JSONField(serialize = false, deserialize = false)
    private transient Boolean EB = null;

    /**
     * Computed once from the model's reporttype and kept; with no model loaded at the first call
     * it is fixed at false.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isEb() {
        if (EB == null) {
            EB = getModel() != null && ApplicationTypeEnum.isEB(ApplicationTypeEnum.getEnumByIndex(getModel().getString("reporttype")));
        }

        return EB;
    }

    //-------------------维度对象--------------------------
    private transient DynamicObject dimension = null;

    public DynamicObject getDimension() {
        return dimension;
    }

    /**
     * Private, so only loadData sets it, and the derived names are filled at the same time.
     */
    private void setDimension(@NotNull DynamicObject dimension) {
        this.dimension = dimension;
    }
    
    /**
     * Filled by loadData with the cache's root member for the current dimension and view.
     */
    private Long rootMemberId = null;

    public void setRootMemberId(Long rootMemberId) {
		this.rootMemberId = rootMemberId;
	}
    
    public Long getRootMemberId() {
		return rootMemberId;
	}
    
    //-------------------业务体系对象--------------------------
    private transient DynamicObject busModel = null;

    public DynamicObject getBusModel() {
        return busModel;
    }

    public void setBusModel(DynamicObject busModel) {
        this.busModel = busModel;
    }

    //-------------------视图对象--------------------------
    private transient DynamicObject view = null;

    public void setView(DynamicObject view) {
        this.view = view;
    }

    public DynamicObject getView() {
        return view;
    }

    //-------------------实体Number--------------------------
    private String entityNumber = null;

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Views always use the view-member entity; baseEntityNumber gives the dimension's own member
     * entity for checks that need the underlying tree.
     */
    public String entityNumber() {
        if (isView()) {
            return "eb_viewmember";
        }
        return entityNumber;
    }

    public String baseEntityNumber() {
        return entityNumber;
    }
    //-------------------是否验证权限 可选--------------------------
    private boolean verifyPermission = true;

    public void setVerifyPermission(boolean verifyPermission) {
        this.verifyPermission = verifyPermission;
    }

    public boolean isVerifyPermission() {
        return verifyPermission;
    }

    /**
     * When set, filters() also restricts the key to members the user may manage, loaded once and
     * kept.
     */
    private boolean verifyManagerPermission = false;// 是否需要过滤管理权限
    
    public void setVerifyManagerPermission(boolean verifyManagerPermission) {
		this.verifyManagerPermission = verifyManagerPermission;
	}
    
    public boolean isVerifyManagerPermission() {
		return verifyManagerPermission;
	}
    
    //-------------------组合权限Map--------------------------
    private Map<String, Set<Long>> combPermMap = null;
    public void setCombPermMap(Map<String, Set<Long>> combPermMap) {
        this.combPermMap = combPermMap;
    }
    public Map<String, Set<Long>> getCombPermMap() {
        return combPermMap;
    }
    /**
     * Merges into any set already held for the dimension instead of replacing it.
     */
    public void addCombinationPerm(@NotNull String dimensionNumber, @NotNull Set<Long> memberIds) {
        if (combPermMap == null) {
            combPermMap = new HashMap<>();
        }
        Set<Long> _memberIds = combPermMap.computeIfAbsent(dimensionNumber, f -> Sets.newLinkedHashSet());
        _memberIds.addAll(memberIds);
    }

    private int variableType = 0;

    public int getVariableType(){
        return this.variableType;
    }

    public void setVariableType(int variableType){
        this.variableType = variableType;
    }

    private DimMembPermType permType = DimMembPermType.READ;

    /**
     * Null falls back to READ, so the permission lookup always gets a type.
     */
    public void setPermType(DimMembPermType permType) {
        if (permType == null) {
            permType = DimMembPermType.READ;
        }
        this.permType = permType;
    }

    public DimMembPermType getPermType() {
        return permType;
    }

    /**
     * Throws a localized KDBizException when the model id or the dimension id is missing; the
     * model is checked first.
     */
    public void check() {
        if (IDUtils.isNull(getModelId())) {
            throw new KDBizException(ResManager.loadKDString("体系不能为空", "MemberF7Parameter_0", "epm-eb-common", new Object[0]));
        }

        if (IDUtils.isNull(getDimensionId())) {
            throw new KDBizException(ResManager.loadKDString("维度不能为空", "MemberF7Parameter_1", "epm-eb-common", new Object[0]));
        }
    }

    /* load data
    ================================================================================================================ */

    public void loadData() {
        if (getFunctionType() == VIRTUAL_SHOW) {
            return;
        }

        if (IDUtils.isNotNull(getModelId()) && (getModel() == null || !getModelId().equals(getModel().getLong("id")))) {
            setModel(queryModel(getModelId()));

            // For an EB model, custom properties are turned off and business model and view ids
            // are cleared before the later steps run.
            if (BizModel.isEBByModel(getModel())) {
                setShowCustomProperty(false);
                setBusModelId(null);
                setViewId(null);
            }
        }
        if (IDUtils.isNotNull(getDimensionId()) && (getDimension() == null || !getDimensionId().equals(getDimension().getLong("id")))) {
            setDimension(BusinessDataServiceHelper.loadSingleFromCache(getDimensionId(), "epm_dimension", "id, name, number, shortnumber, membermodel"));
            // The dimension's member model becomes the entity number that drives isView,
            // hasViewByDim and the simple-name and long-name checks.
            this.entityNumber = getDimension().getString("membermodel");
            this.dimensionNumber = getDimension().getString("number");
            this.dimensionName = getDimension().getString("name");
        }
        //--------------------------------------------------------------------------------
        //未指定业务体系时加载默认业务体系
        if (isLoadDefaultBusModel() && IDUtils.isNull(getBusModelId())) {
            DynamicObject defaultBusModel = queryDefaultBusModel();
            if (defaultBusModel != null) {
                setBusModelId(defaultBusModel.getLong("id"));
                setBusModel(defaultBusModel);
            }
        }
        if (IDUtils.isNotNull(getBusModelId()) && (getBusModel() == null || !getBusModelId().equals(getBusModel().getLong("id")))) {
            loadBusModel();
        }
        // With no view id a default is taken from the business model; with an id whose view cannot
        // be found, the view object is left as it was.
        if(IDUtils.isNull(getViewId())){
            setDefaultView();
        }else if (IDUtils.isNotNull(getViewId()) && (getView() == null || !getViewId().equals(getView().getLong("id")))) {
            DynamicObject _view = queryView(getViewId());
            if(_view != null) {
                setView(_view);
            }
        }
        // Uses the dimension number filled above, so the root is looked up after the view is
        // settled.
        Member rootMember = getModelCacheHelper().getRootMember(getDimensionNumber(), getViewId());
        if (rootMember != null) {
        	setRootMemberId(rootMember.getId());	
        }
    }

    public DynamicObject queryDefaultBusModel() {
        return BusinessModelServiceHelper.getInstance().getDefaultBusModel(getModelId(), null);
    }

    /**
     * Dimensions listed in View.NoViewDimNums never get a default view.
     */
    private void setDefaultView(){
        if (View.NoViewDimNums.contains(getDimensionNumber())) {
            return;
        }
        DynamicObject _view = queryDefaultView();
        if(_view != null){
            setViewId(_view.getLong("id"));
            setView(_view);
        }

    }
    /**
     * Looks up the business model's view id for the current dimension number and loads that view;
     * null when there is no business model or no entry.
     */
    public DynamicObject queryDefaultView() {
        if (IDUtils.isNull(getBusModelId())) {
            return null;
        }
        Map<String, Long> viewIds = BusinessModelServiceHelper.getViewIds(getBusModelId());
        Long _viewId = viewIds != null ? viewIds.get(getDimensionNumber()) : null;
        DynamicObject _view = null;
        if(IDUtils.isNotNull(_viewId)){
            _view = BusinessDataServiceHelper.loadSingleFromCache(_viewId, "eb_dimensionview", "id,number,name,source,usage,version,viewgroup.id");
        }
        return _view;
    }
    public DynamicObject queryView(@NotNull Long viewId){
    	return BusinessDataServiceHelper.loadSingleFromCache(viewId, "eb_dimensionview", "id,number,name,source,usage,version,viewgroup.id");
    }

    private DynamicObject queryModel(@NotNull Long modelId) {
        return BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model", "id, name, number, reporttype");
    }

    /**
     * Loads the business model object when missing or stale. For entity types in
     * VIEW_ENTITY_NUMBER with a known dimension number, it sets the view group from the model's
     * per-dimension map (null if absent). If no view is chosen yet, it takes the model's view for
     * the dimension and recomputes root selectability.
     */
    private void loadBusModel() {
        if (IDUtils.isNull(getBusModelId())) {
            return;
        }
        if (getBusModel() == null || !getBusModelId().equals(getBusModel().getLong("id"))) {
            setBusModel(BusinessDataServiceHelper.loadSingleFromCache(getBusModelId(), "eb_businessmodel"));
        }

        if (getBusModel() != null && hasViewByDim() && StringUtils.isNotEmpty(getDimensionNumber())) {
            Map<String, Long> viewGroupIds = BusinessModelServiceHelper.getViewGroupIdsByBusinessModel(getBusModel());
            setViewGroupId(viewGroupIds.get(getDimensionNumber()));
            if (IDUtils.isNull(getViewId())) {
                Map<String, Long> viewIds = BusinessModelServiceHelper.getViewIds(getBusModelId());
                Long _viewId = viewIds != null ? viewIds.get(getDimensionNumber()) : null;
                if (IDUtils.isNotNull(_viewId)) {
                    setViewId(_viewId);
                    canSelectRoot();
                }
            }
        }
    }

    /**
     * Member entities whose dimensions are organized by views within a business model: entity,
     * internal company, change type and the custom tree.
     */
    private static final Set<String> VIEW_ENTITY_NUMBER = new HashSet<>();

    static {
        VIEW_ENTITY_NUMBER.add(SysDimensionEnum.Entity.getMemberTreemodel());
        VIEW_ENTITY_NUMBER.add(SysDimensionEnum.InternalCompany.getMemberTreemodel());
        VIEW_ENTITY_NUMBER.add(SysDimensionEnum.ChangeType.getMemberTreemodel());
        VIEW_ENTITY_NUMBER.add("epm_userdefinedmembertree");
    }

    private boolean hasViewByDim() {
        return VIEW_ENTITY_NUMBER.contains(baseEntityNumber());
    }


    /* build filters
    ================================================================================================================ */

    public QFBuilder filters() {
        return filters(false);
    }

    /**
     * Built on first request per mode and never rebuilt by this class, so later setter calls do
     * not reach a builder that already exists.
     */
    private QFBuilder treeBuilder = null;
    private QFBuilder noTreeBuilder = null;

    public QFBuilder filters(boolean isBuildTree) {
        if (isBuildTree) {
            if (treeBuilder == null) {
                treeBuilder = $filters(true);
            }

            return treeBuilder;
        }

        if (noTreeBuilder == null) {
            noTreeBuilder = $filters(false);
        }

        return noTreeBuilder;
    }

    /**
     * 构建 成员F7 基础过滤字段
     *
     * @param isBuildTree 是否需要加载树
     * @return
     */
    private QFBuilder $filters(boolean isBuildTree) {
        LogStats stats = new LogStats("budget-log : ");
        stats.add("begin-filters.");

        QFBuilder builder = new QFBuilder();

        builder.add("model", "=", getModelId());
        builder.add("dimension", "=", getDimensionId());

        if (isView()) {
            builder.add("view", "=", getViewId());
        }

        //数据集
        if (hasAccountDim()) { // 科目维度
            Set<Long> _datasetIds = null;
            if (getDatasetIds() == null) {
                if (IDUtils.isNotNull(getBusModelId())) {
                    _datasetIds = new LinkedHashSet<>(BusinessModelServiceHelper.getInstance().queryDataSetIds(getBusModelId()));
                }
            } else {
                _datasetIds = new LinkedHashSet<>(getDatasetIds());
            }

            if (_datasetIds != null) {
                _datasetIds.add(0L);
                builder.add("dataset", "in", _datasetIds);
            }
        }

        //去除不可见的成员
        builder.add(DEFAULT_SOURCE, "!=", MemberSourceEnum.COSMIC_INVISIBLE.getIndex());
        
        // The offsetsource condition applies only to the entity dimension outside view mode.
        if (hasEntityDim() && !isView()) {
            builder.add(new QFilter("offsetsource", "!=", "2"));
        }

        //是否包含未启用
        if (!isShowNotEnable() || SysDimensionEnum.InternalCompany.getNumber().equals(getDimensionNumber())) {
            builder.add("enable", "=", "1");
        }

        //是否包含无效
        if (!isShowDisable()) {
            builder.add(new QFilter("disable", "=", "0"));
        }

        // The preset source code differs between view members and plain members, so the matching
        // enum is picked for the conditions below.
        String memberSource = MemberSourceEnum.PRESET.getIndex();
        if (isView()) {
            memberSource = ViewMemberSourceEnum.PRESET.getIndex();
        }
        // forDisable keeps members not yet disabled, forEnable keeps disabled ones; both exclude
        // preset members, and in view mode inner-reference members too.
        if (isForDisable()) {
            QFilter qFilter = new QFilter("disable", "=", "0").and("membersource", "!=", memberSource);
            if (isView()) {
                qFilter.and("membersource", "!=", ViewMemberSourceEnum.INNER_REF.getIndex());
            }
            builder.add(qFilter);
        }
        if (isForEnable()) {
            QFilter qFilter = new QFilter("disable", "=", "1").and("membersource", "!=", memberSource);
            if (isView()) {
                qFilter.and("membersource", "!=", ViewMemberSourceEnum.INNER_REF.getIndex());
            }
            builder.add(qFilter);
        }

        // View rows are limited to those with showself = 1.
        if (isView()) {
            builder.add(new QFilter("showself", "=", "1"));
        }

        // 可选择根节点
        if (!isCanSelectRoot() && !isBuildTree) {
            builder.add("level", ">", 1);
        }
        // 审计轨迹  是否隐藏 ‘分解’，隐藏’预算占用‘
        if (SysDimensionEnum.AuditTrail.getNumber().equals(getDimensionNumber())) {
            if (isHideDecompose()) {
                builder.add("use", "!=", AuditTrailUseEnum.DECOMPOSE.getCode());
            }
            if (isHideBudgetOccupation()) {
                builder.add("number", "!=", "BudgetOccupation");
            }
        }

        // Outside views, members sourced from analysis views are excluded. When analyse members
        // are shown, base-view member ids are ORed back in; that query runs once and is kept in
        // analyseMemberIds.
        if(!isView()){
            QFilter viewFilter = new QFilter("membersource", "!=", MemberSourceEnum.ANALYZE_VIEW.getIndex());
            if (isShowAnalyseMember()) {//分析视图成员

                if (analyseMemberIds == null) {
                    analyseMemberIds = MemberF7Utils.queryBaseViewMemberId(getModelId(), getDimensionId());
                }

                if (!analyseMemberIds.isEmpty()) {
                    viewFilter.or(new QFilter("id", "in", analyseMemberIds));
                }
            }
            builder.add(viewFilter);
        }

        //特殊过滤
        if (getCustomCommFilters() != null) {
            builder.add(customCommFilter());
        }

        //权限
        if (isVerifyPermission()) {
            // Calls $loadPermission directly, not the caching loadPermission. Null means no
            // restriction; an empty set adds key = 0 so the IN list is never empty; otherwise the
            // key must be in the set.
            Set<Long> _permissionIds = $loadPermission(stats);
            if (_permissionIds != null) {// 不是管理员
                if (_permissionIds.isEmpty()) {
                    log.info("f7-permission-is-null");
                    builder.add(pkField(), "=", 0L);
                } else {
                    builder.add(pkField(), "in", _permissionIds);
                }
            } else {
                log.info("f7-is-model-manager");
            }
        } else {
            log.info("f7-not-verifyPermission");
        }

        if (isVerifyManagerPermission()) {
            //权限
            if (!checkManagerPermission) {
                managerPermissionIds = loadManagerPermission(stats);
                checkManagerPermission = true;
            }
            if (managerPermissionIds != null) {// 不是管理员
                if (managerPermissionIds.isEmpty()) {
                    log.info("f7-managerPermission-is-null");
                    builder.add(pkField(), "=", 0L);
                } else {
                    builder.add(pkField(), "in", managerPermissionIds);
                }
            } else {
                log.info("f7-is-model-manager");
            }

        } else {
            log.info("f7-not-verifyManagerPermission");
        }

        // 树表构建 加载限制范围IDS
        if (isBuildTree && getSelectRangeIds() != null) {
            Set<Long> tmpIds = new HashSet<>(getSelectRangeIds());
            if (tmpIds.isEmpty()) {
                tmpIds.add(0L);
            }

            if (isView()) {
                builder.add("memberid", "in", tmpIds);
            } else {
                builder.add("id", "in", tmpIds);
            }
        }

        stats.addInfo(builder.toString());
        stats.addInfo("end-filters.");
        log.info(stats.toString());

        return builder;
    }


    /**
     * Transient caches for loadPermission, loadManagerPermission and the analyse-member ids; they
     * are not serialized, so a deserialized copy loads them again.
     */
    @JSONField(serialize = false, deserialize = false)
    private transient boolean checkPermission = false;
    @JSONField(serialize = false, deserialize = false)
    private transient Set<Long> permissionIds = null;
    public Set<Long> getPermissionIds(){
        return permissionIds;
    }
    @JSONField(serialize = false, deserialize = false)
    private transient boolean checkManagerPermission = false;
    @JSONField(serialize = false, deserialize = false)
    private transient Set<Long> managerPermissionIds = null;
    @JSONField(serialize = false, deserialize = false)
    private transient Set<Long> analyseMemberIds = null;


    /**
     * View rows point at members through memberid, plain member rows through id, so every key
     * restriction goes through this.
     */
    @JSONField(serialize = false, deserialize = false)
    public String pkField() {
        return isView() ? "memberid" : "id";
    }

    //-------------------自定义拼装过滤--------------------------
    private String customCommFilters = null;

    public void setCustomCommFilters(String customCommFilters) {
        this.customCommFilters = customCommFilters;
    }

    public String getCustomCommFilters() {
        return customCommFilters;
    }

    /**
     * Deserializes a new QFilter on each call; null when nothing is stored.
     */
    public QFilter customCommFilter() {
        if (customCommFilters != null) {
            return QFilter.fromSerializedString(customCommFilters);
        }

        return null;
    }

    public void addCustomCommFilter(List<QFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        QFilter filter;
        // New filters are ANDed onto the stored serialized filter. With none stored, the first
        // given filter is used as the base. When a stored filter exists, every given filter is
        // added: the loop starts at index 0.
        if (StringUtils.isNotEmpty(customCommFilters)) {
            filter = QFilter.fromSerializedString(customCommFilters);
        } else {
            filter = filters.get(0);
        }

        for (int i = StringUtils.isNotEmpty(customCommFilters) ? 0 : 1, in = filters.size(); i < in; i++) {
            filter.and(filters.get(i));
        }

        // Stored back as text, so each call reparses and rewrites the whole filter.
        customCommFilters = filter.toSerializedString();
    }

    public void addCustomCommFilter(QFilter filter) {
        if (filter == null) {
            return;
        }

        addCustomCommFilter(Collections.singletonList(filter));
    }


    /**
     * Applied only by listFilter, not by filters(), so tree queries do not see it.
     */
    public String customFilters = null;

    public void setCustomFilters(String customFilters) {
        this.customFilters = customFilters;
    }

    public String getCustomFilters() {
        return customFilters;
    }

    public QFilter customFilter() {
        if (customFilters != null) {
            return QFilter.fromSerializedString(customFilters);
        }

        return null;
    }

    public void addCustomFilter(List<QFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        QFilter filter;
        // Same merge rule as addCustomCommFilter. With an existing stored filter every given
        // filter is applied.
        if (StringUtils.isNotEmpty(customFilters)) {
            filter = QFilter.fromSerializedString(customFilters);
        } else {
            filter = filters.get(0);
        }

        for (int i = StringUtils.isNotEmpty(customFilters) ? 0 : 1, in = filters.size(); i < in; i++) {
            filter.and(filters.get(i));
        }

        customFilters = filter.toSerializedString();
    }

    public void addCustomFilter(QFilter filter) {
        if (filter == null) {
            return;
        }

        addCustomFilter(Collections.singletonList(filter));
    }

    //-------------------是否为失效查询过滤--------------------------
    private boolean forDisable = false;

    public void setForDisable(boolean forDisable) {
        this.forDisable = forDisable;
    }

    public boolean isForDisable() {
        return forDisable;
    }
    //-------------------是否为启用查询过滤--------------------------
    private boolean forEnable = false;

    public void setForEnable(boolean forEnable) {
        this.forEnable = forEnable;
    }

    public boolean isForEnable() {
        return forEnable;
    }

//========================================================================================================

    private String varFilters = null;

    /**
     * 默认字段列表
     */
    private static final String DEFAULT_FIELDS = "id,name,number,parent.id,isleaf";
    /**
     * Adds memberid, the column transMembers re-keys view rows by.
     */
    private static final String DEFAULT_VIEW_FIELDS = "id,name,number,parent.id,isleaf,memberid";
    /**
     * 科目维度
     */
    private static final String DEFAULT_ACCOUNT_FIELDS = "id,name,number,parent.id,isleaf,dataset.id";
    
    /**
     * Appended by fields() whenever showSimpleName() is true, not only for accounts.
     */
    private static final String DEFAULT_ACCOUNT_SIMPLENAME = ",simplename";//简称
    
    private static final String DEFAULT_ACCOUNT_DRCRDIRECT = ",drcrdirect";// 借贷方向
    /**
     * 指标
     */
    private static final String DEFAULT_METRIC_HASAGG_STORAGE = ",isagg,storagenodetail";//是否聚合层，存储粒度
    /**
     * Appended by fields() when DimensionUtils reports the member entity shows a display number.
     */
    private static final String DEFAULT_SHOW_NUMBER = ",shownumber";//显示编码
   
    /**
     * Public so callers can read the member source column; fields() adds it for analyse members,
     * and filters() uses it for the invisible-member condition.
     */
    public static final String DEFAULT_SOURCE = "membersource";//来源
    //============================================================================================

    /**
     * 默认排序
     */
    private static final String DEFAULT_ORDER = "longnumber";

    public void setVarFilters(String varFilters) {
        this.varFilters = varFilters;
    }

    public String getVarFilters() {
        return varFilters;
    }

    /**
     * Deserializes a fresh QFilter each call; null when none stored.
     */
    public QFilter varFilters() {
        if (varFilters != null) {
            return QFilter.fromSerializedString(varFilters);
        }

        return null;
    }

    public void addVarFilter(List<QFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        QFilter filter;
        // Same merge rule. With an existing stored filter every given filter is applied.
        if (StringUtils.isNotEmpty(varFilters)) {
            filter = QFilter.fromSerializedString(varFilters);
        } else {
            filter = filters.get(0);
        }

        for (int i = StringUtils.isNotEmpty(varFilters) ? 0 : 1, in = filters.size(); i < in; i++) {
            filter.and(filters.get(i));
        }

        varFilters = filter.toSerializedString();
    }

    public void addVarFilter(QFilter filter) {
        if (filter == null) {
            return;
        }

        addVarFilter(Collections.singletonList(filter));
    }

    /**
     * Extends the non-tree builder from filters(). selectRange wins over selectRangeIds, and
     * leaf-only and custom filters are then added either way.
     */
    public QFBuilder listFilter() {
        QFBuilder builder = filters();


        // Each (member id, range) pair is expanded via the model cache into member objects, and
        // all their ids are collected in order. View mode looks them up in the current view and
        // filters memberid; otherwise no view is passed and id is filtered. The result is merged
        // with retainOrAdd.
        if (getSelectRange() != null && !getSelectRange().isEmpty()) {
            LogStats stats = new LogStats("member-log:");
            stats.addInfo("begin-deal-member-range.");

            QFBuilder _builder = new QFBuilder();
            _builder.add("model", "=", getModelId());
            _builder.add("dimension", "=", getDimensionId());
            if (isView()) {
                _builder.add("view", "=", getViewId());
            }
            QFilter filter;
            Dimension dimension = getModelCacheHelper().getDimension(getDimensionNumber());

            Set<Long> memberIds = Sets.newLinkedHashSet();
            if (isView()) {
                for (Map.Entry<Long, Integer> entry : getSelectRange().entrySet()) {
                    List<Member> _members = ModelCacheServiceHelper.getMemberById(getModelCacheHelper().getModelobj(), dimension, getViewId(), entry.getKey(), entry.getValue(), false);
                    if (_members != null && !_members.isEmpty()) {
                        memberIds.addAll(_members.stream().map(BaseCache::getId).collect(Collectors.toSet()));
                    }
                }

                filter = new QFilter("memberid", "in", memberIds);
            } else {
                for (Map.Entry<Long, Integer> entry : getSelectRange().entrySet()) {
                    List<Member> _members = ModelCacheServiceHelper.getMemberById(getModelCacheHelper().getModelobj(), dimension, null, entry.getKey(), entry.getValue(), false);
                    if (_members != null && !_members.isEmpty()) {
                        memberIds.addAll(_members.stream().map(BaseCache::getId).collect(Collectors.toSet()));
                    }
                }

                filter = new QFilter("id", "in", memberIds);
            }

            stats.addInfo("end-deal-member-range.");
            log.info(stats.toString());

            builder.retainOrAdd(filter);
        } else if (getSelectRangeIds() != null) {
            Set<Long> _selectRangeIds = new HashSet<>(getSelectRangeIds());

            if (_selectRangeIds.isEmpty()) {
                builder.add(pkField(), "=", 0L);
            } else {
                builder.add(pkField(), "in", _selectRangeIds);
            }
        }

        if (isOnlySelLeaf()) {
            builder.add("isleaf", "=", "1");
        }
        if (getCustomFilters() != null) {
            builder.add(customFilter());
        }

        return builder;
    }

    /**
     * Re-keys view rows by their memberid column; if two rows share a memberid, the one iterated
     * last wins. Null or empty input yields an empty map.
     */
    protected Map<Object, DynamicObject> transMembers(Map<Object, DynamicObject> members) {
        if (members == null || members.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Object, DynamicObject> _members = Maps.newHashMapWithExpectedSize(members.size());
        for (DynamicObject _member : members.values()) {
            _members.put(_member.getLong("memberid"), _member);
        }

        return _members;
    }

    private String fields = null;

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Explicit fields are used as given; otherwise defaults are chosen by view, account (plus
     * drcrdirect when allowed) or metric (plus isagg and storagenodetail). Show-number,
     * simple-name and member-source columns are appended after. Example: account, not view,
     * debit/credit on, no show number, simple name on:
     * "id,name,number,parent.id,isleaf,dataset.id,drcrdirect,simplename".
     */
    public String fields() {
        String _fields = fields;
        if (StringUtils.isEmpty(fields)) {
            if (isView()) {
                _fields = DEFAULT_VIEW_FIELDS;
            } else if (hasAccountDim()) {
                _fields = DEFAULT_ACCOUNT_FIELDS;
                if (showDebitAndCredit()) {
                	_fields += DEFAULT_ACCOUNT_DRCRDIRECT;
                }
            } else if (hasMetric()) {
                _fields = DEFAULT_FIELDS + DEFAULT_METRIC_HASAGG_STORAGE;
            } else {
                _fields = DEFAULT_FIELDS;
            }
        }
        if (isShowShowNumber(baseEntityNumber())) {
        	_fields += DEFAULT_SHOW_NUMBER;
		}
        
        if (showSimpleName()) {
        	_fields += DEFAULT_ACCOUNT_SIMPLENAME;
		}
        
        // contains is a plain substring test, so membersource is added only if the text does not
        // already hold it.
        if (isShowAnalyseMember() && !_fields.contains(DEFAULT_SOURCE)) {
			_fields += "," + DEFAULT_SOURCE;
		}
        return _fields;
    }

    public boolean hasEntityDim() {
        return SysDimensionEnum.Entity.getNumber().equals(getDimensionNumber());
    }

    public boolean hasAccountDim() {
        return SysDimensionEnum.Account.getNumber().equals(getDimensionNumber());
    }

    public boolean hasMetric() {
        return SysDimensionEnum.Metric.getNumber().equals(getDimensionNumber());
    }

    /**
     * Decided by the member entity rather than the dimension number, unlike the three checks
     * above.
     */
    public boolean hasCustomDim() {
        return "epm_userdefinedmembertree".equals(baseEntityNumber());
    }

    private String orderBy = null;

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * An empty value is replaced by longnumber and stored, so later calls return the default too.
     */
    public String orderBy() {
        if (StringUtils.isEmpty(orderBy)) {
            orderBy = DEFAULT_ORDER;
        }
        return orderBy;
    }

    /**
     * Not cached; each call queries again. A null business model id is sent as 0, and an empty
     * group list as null. A null result means no restriction and is logged as admin.
     */
    protected Set<Long> $loadPermission(LogStats stats) {
        if (stats != null) {
            stats.addInfo("begin-load-permission.");
        }

        Long _modelId = getModelId();
        Long _busModelId = getBusModelId();
        if (_busModelId == null) {
            _busModelId = 0L;
        }
        Long _viewId = getViewId();

        List<String> _dimNums4PermGroup = getDimNums4PermGroup();
        try {
            Set<Long> rst = DimMembPermHelper.getPermMembIdsByGroup(null, getDimensionNumber(), CollectionUtils.isEmpty(_dimNums4PermGroup) ? null : _dimNums4PermGroup, _modelId, _busModelId, _viewId, getCombPermMap(),getPermType());
            if (rst == null && stats != null) {
                stats.addInfo("is-admin.");
            }

            return rst;
        } finally {
            if (stats != null) {
                stats.add("end-load-permission.");
            }
        }
    }

    public Set<Long> loadPermission() {
        return loadPermission(null);
    }

    /**
     * Runs the lookup once and keeps the result, null included, so later changes to view,
     * permission type or combination map do not refresh it.
     */
    public Set<Long> loadPermission(LogStats stats) {
        if (! checkPermission) {
            permissionIds = $loadPermission(stats);
            checkPermission = true;
        }

        return permissionIds;
    }

    /**
     * 返回 数据管理权限 包含的成员集合
     *
     * @param stats - 统计.
     * @return 权限成员集合, 返回null 表示不需要过滤
     */
    public Set<Long> loadManagerPermission(@NotNull LogStats stats) {
        stats.addInfo("begin-load-managerPermission.");

        Long _modelId = getModelId();
        Long _busModelId = getBusModelId();
        if (_busModelId == null) {
            _busModelId = 0L;
        }
        try {
            Set<Long> rst = DimMembPermHelper.getPermMembIds(getDimensionNumber(), _modelId, _busModelId,
                    getViewId(), DimMembPermType.MANAGER, true);
            if (rst == null) {
                stats.addInfo("is-admin.");
            }

            return rst;
        } finally {
            stats.add("end-load-managerPermission.");
        }
    }

    /**
     * Starts at 0 rather than null.
     */
    private Long version = 0L;

    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getVersion() {
        return version;
    }

    private ShowTypeEnum showType = null;

    public void setShowType(@NotNull ShowTypeEnum showType) {
        this.showType = showType;
    }

    public ShowTypeEnum getShowType() {
        return showType;
    }

    private F7RangeTypeEnum rangeType = F7RangeTypeEnum.DEFAULT;

    public void setRangeType(F7RangeTypeEnum rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * Converts an index to the enum through F7RangeTypeEnum.indexOf.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setRangeTypeValue(int rangeType) {
        this.rangeType = F7RangeTypeEnum.indexOf(rangeType);
    }

    public F7RangeTypeEnum getRangeType() {
        return rangeType;
    }

    private List<String> cusRange = null;

    public void setCusRange(List<String> cusRange) {
        this.cusRange = cusRange;
    }

    public List<String> getCusRange() {
        return cusRange;
    }

    private RangeEnum defRangeValue = null;

    public void setDefRangeValue(RangeEnum defRangeValue) {
        this.defRangeValue = defRangeValue;
    }

    public RangeEnum getDefRangeValue() {
        return defRangeValue;
    }

    /**
     * Picks the item list by range type; any other value, including null, gives an empty list.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<ComboItem> getRangeItems() {
        List<ComboItem> items = new ArrayList<>();
        if (rangeType == F7RangeTypeEnum.ALL) {
            items = getAllRange();
        } else if (rangeType == F7RangeTypeEnum.MINI) {
            items = getMiniRange();
        } else if (rangeType == F7RangeTypeEnum.CUSTOMIZE) {
            items = getCustomRange();
        } else if (rangeType == F7RangeTypeEnum.DEFAULT) {
            items = getDefault();
        }

        return items;
    }

    /**
     * Five fixed items in a set order, each valued by its enum index as text.
     */
    @JSONField(serialize = false, deserialize = false)
    private List<ComboItem> getMiniRange(){
        List<ComboItem> items = new ArrayList<>(16);

        items.add(new ComboItem(new LocaleString(RangeEnum.ONLY.getName()), String.valueOf(RangeEnum.ONLY.getIndex())));
        items.add(new ComboItem(new LocaleString(RangeEnum.ALL_EXCLUDE.getName()), String.valueOf(RangeEnum.ALL_EXCLUDE.getIndex())));
        items.add(new ComboItem(new LocaleString(RangeEnum.ALL.getName()), String.valueOf(RangeEnum.ALL.getIndex())));
        items.add(new ComboItem(new LocaleString(RangeEnum.ALL_DETAIL.getName()), String.valueOf(RangeEnum.ALL_DETAIL.getIndex())));
        items.add(new ComboItem(new LocaleString(RangeEnum.ALL_NOTDETAIL.getName()), String.valueOf(RangeEnum.ALL_NOTDETAIL.getIndex())));
        return items;
    }
    /**
     * Each configured string is resolved with getRangeByVal; unknown strings are dropped, and kept
     * items use the string as given for their value.
     */
    @JSONField(serialize = false, deserialize = false)
    private List<ComboItem> getCustomRange(){
        List<ComboItem> items = new ArrayList<>(32);
        if (getCusRange() != null && !getCusRange().isEmpty()) {
            for (String rangeIndex : getCusRange()) {
                RangeEnum rangeEnum = RangeEnum.getRangeByVal(rangeIndex);
                if (rangeEnum != null) {
                    items.add(new ComboItem(new LocaleString(rangeEnum.getName()), rangeIndex));
                }
            }
        }
        return items;
    }
    /**
     * Every range without a level, plus LEVEL and LEVEL_EXCLUDE only when showLevel is set.
     */
    @JSONField(serialize = false, deserialize = false)
    private List<ComboItem> getAllRange(){
        List<ComboItem> items = new ArrayList<>(32);
        for (RangeEnum _range : RangeEnum.valuesByNoLevel()) {
            items.add(new ComboItem(new LocaleString(_range.getName()), String.valueOf(_range.getIndex())));
        }
        if (isShowLevel()) {
            items.add(new ComboItem(new LocaleString(RangeEnum.LEVEL.getName()), String.valueOf(RangeEnum.LEVEL.getIndex())));
            items.add(new ComboItem(new LocaleString(RangeEnum.LEVEL_EXCLUDE.getName()), String.valueOf(RangeEnum.LEVEL_EXCLUDE.getIndex())));
        }
        return items;
    }
    @JSONField(serialize = false, deserialize = false)
    private List<ComboItem> getDefault() {
        List<ComboItem> items = getAllRange();

        // 默认范围中去掉 ALL_DETAIL_INCLUDE、ANCESTOR、ANCESTOR_EXCLUDE
        items.removeIf(item -> item.getValue().equals(String.valueOf(RangeEnum.ALL_DETAIL_INCLUDE.getIndex()))
            || item.getValue().equals(String.valueOf(RangeEnum.ANCESTOR.getIndex()))
            || item.getValue().equals(String.valueOf(RangeEnum.ANCESTOR_EXCLUDE.getIndex())));

        return items;
    }

    private boolean lockRangeSelect = false;

    public void setLockRangeSelect(boolean lockRangeSelect) {
        this.lockRangeSelect = lockRangeSelect;
    }

    public boolean isLockRangeSelect(){
        return lockRangeSelect;
    }

    //-------------------视图组的标记--------------------------
    private String viewSign = null;

    public void setViewSign(String viewSign){
        this.viewSign = viewSign;
    }

    public String getViewSign() {
        return viewSign;
    }

    //-------下面的属性是浮动类型f7框用的--------------------------------------------
    //是否是浮动类型 true：浮动 false:列表-弹出框
    private boolean isFloat = true;

    public void setFloat(boolean aFloat) {
        isFloat = aFloat;
    }

    public boolean isFloat() {
        return isFloat;
    }

    // 是否浮动框直接点新增启动
    private boolean isFloatAddNew = false;

    public void setFloatAddNew(boolean floatAddNew) {
        isFloatAddNew = floatAddNew;
    }

    public boolean isFloatAddNew() {
        return isFloatAddNew;
    }

    // 浮动框打开时默认父节点id
    private Long floatParentId = null;

    public void setFloatParentId(Long floatParentId) {
        this.floatParentId = floatParentId;
    }

    public Long getFloatParentId() {
        return floatParentId;
    }
    // 是否切割了样例树
    private boolean cutTree = true;
    public void setCutTree(boolean cutTree){
    	this.cutTree = cutTree;
    }
    
    public boolean isCutTree() {
		return cutTree;
	}
    // 是否切割了父节点
    private boolean cutParentNode = false;
    public boolean isCutParentNode() {
		return cutParentNode;
	}
    public void setCutParentNode(boolean cutParentNode) {
		this.cutParentNode = cutParentNode;
	}
    //-------------------是否显示长名称列--------------------------
    private boolean showLongName = true;

    public void setShowLongName(boolean showLongName) {
        this.showLongName = showLongName;
    }

    public boolean isShowLongName() {
        return showLongName;
    }

    /**
     * Needs the flag and either an entity that DimensionUtils marks for long names or a custom
     * dimension.
     */
    public boolean showLongName() {
        return isShowLongName() && (DimensionUtils.hasShowLongName(baseEntityNumber()) || hasCustomDim());
    }

    //-------------------是否显示级次--------------------------
    private boolean showLevel = false;

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public boolean isShowLevel() {
        return showLevel;
    }


    //-------------------包含自身条件-默认不显示全部明细时候不包含自身--------------------------
    private boolean showExclude = false;
    public void setShowExclude(boolean showExclude) {
        this.showExclude = showExclude;
    }

    public boolean isShowExclude() {
        return showExclude;
    }

	 //-------------------模型排除成员 可选--------------------------
    private Set<Long> excludeMemberIds = null;

    public void setExcludeMemberIds(Set<Long> excludeMemberIds) {
        this.excludeMemberIds = excludeMemberIds;
    }

    public Set<Long> getExcludeMemberIds() {
        return excludeMemberIds;
    }
    public void addExcludeMemberId(Long memberId) {
        if (IDUtils.isNull(memberId)) {
            return;
        }

        if (excludeMemberIds == null) {
            excludeMemberIds = new HashSet<>();
        }
        excludeMemberIds.add(memberId);
    }

    private Long userId = null;
    
    public void setUserId(Long userId) {
		this.userId = userId;
	}
    
    public Long getUserId() {
		return userId;
	}
    
    /**
     * String permission codes held in permissionType, separate from the permType enum that the
     * permission lookups receive.
     */
    public final static String PERM_READ = "R";
    public final static String PERM_WRITE = "W";
    public final static String PERM_ALL = "A";
    private String permissionType = PERM_READ;

	public void setPermissionType(String permissionType) {
		this.permissionType = permissionType;
	}

	public String getPermissionType() {
		return permissionType;
	}

	private String schemaNumber = null;

    public void setSchemaNumber(String schemaNumber) {
        this.schemaNumber = schemaNumber;
    }

    public String getSchemaNumber() {
        return schemaNumber;
    }
    
    private String title = null;
    
    public void setTitle(String title) {
		this.title = title;
	}
    
    public String getTitle() {
		return title;
	}
    //-------------------虚拟成员节点 可选--------------------------
    private List<Map<String, Object>> virtualMembers = null;

    public void setVirtualMembers(List<Map<String, Object>> virtualMembers) {
        this.virtualMembers = virtualMembers;
    }

    public List<Map<String, Object>> getVirtualMembers() {
        return virtualMembers;
    }
    //-------------------虚拟成员树节点中是否回填成员 可选--------------------------
    private List<String[]> selectedVirtualMember = null;
	public void setSelectedVirtualMember(List<String[]> selectedVirtualMember) {
        this.selectedVirtualMember = selectedVirtualMember;
    }
    public List<String[]> getSelectedVirtualMember() {
        return selectedVirtualMember;
    }
    private boolean backFillVirtualMember = false;
    public void setBackFillVirtualMember(boolean backFillVirtualMember) {
        this.backFillVirtualMember = backFillVirtualMember;
    }
    public boolean isBackFillVirtualMember() {
        return backFillVirtualMember;
    }

    public String getRootText() {
        return rootText;
    }

    public void setRootText(String rootText) {
        this.rootText = rootText;
    }

    @JSONField(serialize = false, deserialize = false)
	public boolean isShowShowNumber(String memberTreeModel) {
		return DimensionUtils.isShowShowNumber(memberTreeModel);
	}

}
