/*
 * Holds the options for a member-selection F7 dialog: display flags for the view, disable, level
 * and exclude controls, permission checking, the default range, external filters, single
 * selection, model and dataset ids, the close callback and cached show data. Most members are
 * plain getters and setters. The exceptions are the variable-type helpers that map booleans onto
 * an integer code, setCanSelectRootBoolean, which returns this, and addExcludeMemberId, which
 * builds its set lazily.
 */
package kd.epm.eb.common.entity.memberF7;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.F7RangeTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.IDUtils;

public class RangeF7Param implements Serializable {

	private static final long serialVersionUID = 7870744708696346875L;
	/**
	 * 是否展示 查看按钮
	 */
	private boolean isShowView = true;
	/**
	 * 查看按钮是否可用
	 */
	private boolean isEnableView = false;
	/**
	 * 是否需要做权限校验
	 */
	private boolean isNeedPermCheck = false;
	/**
	 * 成员权限类型
	 */
	private DimMembPermType permType = null;
	/**
	 * 默认选中选项
	 */
	private RangeEnum defaultRange = null;
	/**
	 * 外置过滤条件
	 */
	private List<QFilter> qFilters = null;
	/**
	 * 是否单选
	 */
	private boolean isSingleSelect = false;
	/**
	 * 成员确认后回调
	 */
	private CloseCallBack closeCallBack = null;
	/**
	 * 模型id
	 */
	private Long bizModelId = 0L; // 业务模型id
	/**
	 * 数据集id
	 */
	private Long datasetId = 0L; // 数据集或原数据id

	/**
	 * 公式设计时使用的成员条件
	 * kd.epm.eb.common.dao.formula.MemberCondition
	 */
	private List<MemberCondition> con_list = null;

	/**
	 * 成员组合设计器使用的范围类型
	 */
	private F7RangeTypeEnum rangeType = null;
	/**
	 * 成员组合设计器使用
	 */
	private String sign = null;
	/**
	 * 记录F7窗口开启状态默认的开启的状态
	 */
	private boolean openProperty = false;
	/**
	 * F7模式
	 */
	private F7PatternEnum pattern = F7PatternEnum.NORMAL;
	/**
	 * F7视图显示前是否对依赖数据检查是否浮动
	 */
	private boolean isCheckFloat = false;
	/**
	 * 用户范围
	 */
	private List<String> userRange = null;
	/**
	 * 缓存展示前时的showparam参数
	 */
	private FormShowParameter showParameter = null;
	/**
	 * 缓存展示成员的基本信息
	 */
	private String memberInfo = null;
	/**
	 * 是否需要变量成员
	 */
	private String isNeedVar = null;
	/**
	 * 查询是否需要自定义中分解成基础维
	 */
	private boolean isQueryDecompose = false;
	
	/**
	 * 变量类型 
	 */
	private int variableType = 0; //默认不包含变量
	/**
	 * Defaults to true, unlike showDisable below, which defaults to false; the two flags are
	 * stored independently.
	 */
	private boolean showDisableVisible= true;
	public void setShowDisableVisible(boolean showDisableVisible){
		this.showDisableVisible = showDisableVisible ;
	}
	public boolean isShowDisableVisible(){
		return showDisableVisible;
	}
	private boolean showDisable = false;
	public void setShowDisable(boolean showDisable){
		this.showDisable = showDisable ;
	}
	public boolean isShowDisable(){
		return showDisable;
	}
    /**
     * variableType is a code: 0 means no variable members, 1 single variable, 2 multiple
     * variables. isSingleVariable and isMultiVariable test for exactly 1 and 2.
     */
    public int getVariableType() {
        return variableType;
    }

    public void setVariableType(int variableType) {
        this.variableType = variableType;
    }

    public boolean isMultiVariable() {
		return variableType == 2;
	}

	public boolean isSingleVariable() {
		return variableType == 1;
	}

	private boolean lockRangeSelect=false;
	public void setLockRangeSelect(boolean lockRangeSelect){
		this.lockRangeSelect = lockRangeSelect ;
	}
	public boolean isLockRangeSelect() {
		return lockRangeSelect;
	}
	// 默认为true,根据【有无选中的成员，来控制】是否切换到成员选择界面
	private boolean switchViewBySelMem = true;
	/**
	 * Boxed Boolean, so it is null until set, and callers of getCanSelectRootBoolean must allow
	 * for that.
	 */
	private Boolean canSelectRootBoolean;//参数 条件值见挑选成员类

	public boolean isSwitchViewBySelMem() {
		return switchViewBySelMem;
	}

	public void setSwitchViewBySelMem(boolean switchViewBySelMem) {
		this.switchViewBySelMem = switchViewBySelMem;
	}

	public Boolean getCanSelectRootBoolean() {
		return canSelectRootBoolean;
	}

	/**
	 * Returns this, so the call can be chained with others on the same object.
	 */
	public RangeF7Param setCanSelectRootBoolean(Boolean canSelectRootBoolean) {
		this.canSelectRootBoolean = canSelectRootBoolean;
		return this;
	}

	/**
	 * Passing false resets the code to 0 whatever it held. For example, setMultiVariable(true)
	 * followed by setSingleVariable(false) leaves 0, so isMultiVariable() returns false.
	 */
	public void setSingleVariable(boolean singleVariable) {
		if(singleVariable){
			this.variableType = 1;
		}else{
			this.variableType = 0;
		}
	}

	/**
	 * Follows the same rule as setSingleVariable: true stores 2 and false stores 0, so the last
	 * call wins. For example, setSingleVariable(true) then setMultiVariable(true) gives 2.
	 */
	public void setMultiVariable(boolean multiVariable) {
		if(multiVariable){
			this.variableType = 2;
		}else{
			this.variableType = 0;
		}
	}

	/**
	 * Exposes the serialization id constant as a static value.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public boolean isShowView() {
		return isShowView;
	}
	public void setShowView(boolean showView) {
		isShowView = showView;
	}
	public boolean isEnableView() {
		return isEnableView;
	}
	public void setEnableView(boolean enableView) {
		isEnableView = enableView;
	}
	public boolean isNeedPermCheck() {
		return isNeedPermCheck;
	}
	public void setNeedPermCheck(boolean needPermCheck) {
		isNeedPermCheck = needPermCheck;
	}
	public void setPermType(DimMembPermType permType) {
		this.permType = permType;
	}

	public DimMembPermType getPermType() {
		return permType;
	}
	public RangeEnum getDefaultRange() {
		return defaultRange;
	}
	public void setDefaultRange(RangeEnum defaultRange) {
		this.defaultRange = defaultRange;
	}
	public List<QFilter> getqFilters() {
		return qFilters;
	}
	public void setqFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}
	public boolean isSingleSelect() {
		return isSingleSelect;
	}
	public void setSingleSelect(boolean singleSelect) {
		isSingleSelect = singleSelect;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}
	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}
	public Long getBizModelId() {
		return bizModelId;
	}
	public void setBizModelId(Long bizModelId) {
		this.bizModelId = bizModelId;
	}

	public void setDatasetId(Long datasetId) {
		this.datasetId = datasetId;
	}

	public Long getDatasetId() {
		return datasetId;
	}

	public List<MemberCondition> getCon_list() {
		return con_list;
	}
	public void setCon_list(List<MemberCondition> con_list) {
		this.con_list = con_list;
	}
	public F7RangeTypeEnum getRangeType() {
		return rangeType;
	}
	public void setRangeType(F7RangeTypeEnum rangeType) {
		this.rangeType = rangeType;
	}

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public boolean isOpenProperty() {
		return openProperty;
	}
	public void setOpenProperty(boolean openProperty) {
		this.openProperty = openProperty;
	}
	public F7PatternEnum getPattern() {
		return pattern;
	}
	public void setPattern(F7PatternEnum pattern) {
		this.pattern = pattern;
	}

	public List<String> getUserRange() {
		return userRange;
	}
	public void setUserRange(List<String> userRange) {
		this.userRange = userRange;
	}
	public FormShowParameter getShowParameter() {
		return showParameter;
	}
	public void setShowParameter(FormShowParameter showParameter) {
		this.showParameter = showParameter;
	}
	public String getMemberInfo() {
		return memberInfo;
	}
	public void setMemberInfo(String memberInfo) {
		this.memberInfo = memberInfo;
	}
	public String getIsNeedVar() {
		return isNeedVar;
	}
	public void setIsNeedVar(String isNeedVar) {
		this.isNeedVar = isNeedVar;
	}
	/**
	 * F7视图显示前是否对依赖数据检查是否浮动
	 */
	public boolean isCheckFloat() {
		return isCheckFloat;
	}
	public void setCheckFloat(boolean checkFloat) {
		isCheckFloat = checkFloat;
	}
	
	public boolean isQueryDecompose() {
		return isQueryDecompose;
	}
	public void setQueryDecompose(boolean queryDecompose) {
		isQueryDecompose = queryDecompose;
	}
	/**
	 * Defaults to true, so selection is required unless a caller turns it off.
	 */
	private boolean mustSelected = true;
	public void setMustSelected(boolean mustSelected) {
		this.mustSelected=mustSelected;
	}
	public boolean isMustSelected() {
		return mustSelected;
	}
	private boolean showLevel = false;
	public void setShowLevel(boolean showLevel) {
		this.showLevel = showLevel;
	}
	public boolean isShowLevel() {
		return this.showLevel;
	}
	private boolean showExclude = false;
	public void setShowExclude(boolean showExclude) {
		this.showExclude = showExclude;
	}
	public boolean isShowExclude() {
		return this.showExclude;
	}
	/**
	 * Stays null until it is set or addExcludeMemberId adds the first id, so getExcludeMemberIds
	 * may return null.
	 */
	private Set<Long> excludeMemberIds  = null;
	public void setExcludeMemberIds(Set<Long> excludeMemberIds) {
		this.excludeMemberIds = excludeMemberIds;
	}
	public Set<Long> getExcludeMemberIds() {
		return this.excludeMemberIds;
	}
	/**
	 * Ignores ids that IDUtils.isNull reports. Otherwise the id is stored once, because the set
	 * created here is a HashSet.
	 */
	public void addExcludeMemberId(Long memberId) {
		if (IDUtils.isNull(memberId)) {
			return;
		}
		// Creates a set only when none exists; a set passed to setExcludeMemberIds is used
		// directly, so ids added here land in that same instance.
		if (excludeMemberIds == null) {
			excludeMemberIds = new HashSet<>();
		}
		excludeMemberIds.add(memberId);
	}

	/**
	 * Defaults to true, so the budget period root stays selectable unless a caller turns it off.
	 */
	private boolean canSelectBudgetPeriodRoot = true;
	public void setCanSelectBudgetPeriodRoot(boolean canSelectBudgetPeriodRoot) {
		this.canSelectBudgetPeriodRoot = canSelectBudgetPeriodRoot;
	}
	public boolean isCanSelectBudgetPeriodRoot() {
		return this.canSelectBudgetPeriodRoot;
	}
}
