/*
 * Shared constant pool of String keys and values, grouped by the existing comments into parameter
 * sets, button identifiers and other sets, plus one int, ATTRIBUTE_PARAM_SIZE. Every member is a
 * compile-time constant, so its value is copied into each class that reads it, and a changed value
 * reaches those classes only after they are recompiled. The same property lets the strings serve
 * as switch case labels. Matching is by exact, case-sensitive text, and several values begin with
 * the text of another value.
 */
package kd.epm.eb.common.rule.edit;

/**
 * Holds only static members; the implicit public constructor still allows instances, but they
 * carry no state.
 */
public class RuleJsConstant {
	

	public static final String modelPojo = "modelPojo";
	public static final String ruleManageRowPojo="ruleManageRowPojo";
	
	/**
	 * formulaPojo is the start of formulaPojoJsonString and formulaPojoListJsonString, so it must
	 * be matched exactly.
	 */
	public static final String formulaPojo = "formulaPojo";
	public static final String type = "type";
	public static final String functionNew = "functionNew";
	public static final String functionEdit = "functionEdit";
	
	public static final String text = "text";
	public static final String logic = "logic";
	public static final String function = "function";
	public static final String indivisible = "indivisible";//不可分割。视同文本。
	public static final String other = "other";
	public static final String member = "member";//单个普通成员
	/**
	 * The constant is named VAR but its value is variable, so code comparing against the literal
	 * must use variable.
	 */
	public static final String VAR = "variable";//变量成员
	//参数集
	public static final String eventArgsString = "eventArgsString";
	public static final String showDimForRuleRow = "showDimForRuleRow";
	public static final String showRangeDimMembForm = "showRangeDimMembForm";
	public static final String rangeDimForRuleRow = "rangeDimForRuleRow";
	public static final String backRangeDimMember = "backRangeDimMember";
	public static final String frontCallEndDealDimMemberClick = "frontCallEndDealDimMemberClick";
	public static final String frontCallEndUpdateFormulaOrFunction = "frontCallEndUpdateFormulaOrFunction";
	public static final String showFunctionNewPage = "showFunctionNewPage";
	public static final String entryEntityRowChangeUpdate = "entryEntityRowChangeUpdate";
	public static final String functionChangeUpdate = "functionChangeUpdate";
	//按钮标识
	public static final String saveModelPojo = "saveModelPojo";
	public static final String updateModelPojo = "updateModelPojo";
	
	public static final String newrule = "newrule";
	public static final String delrule = "delrule";
	public static final String copyrule = "copyrule";
	public static final String formulaPojoJsonString="formulaPojoJsonString";
	public static final String formulaMembPojoJsonString="formulaMembPojoJsonString";
	public static final String formulaPojoListJsonString="formulaPojoListJsonString";
	public static final String changeDimenson="changeDimenson";
	public static final String changeMainDimensionView="changeMainDimensionView";
	public static final String deleteRuleRangMember = "deleteRuleRangMember";
	public static final String deleteRuleRangPojo = "deleteRuleRangPojo";

	public static final String barsave = "barsave";
	public static final String barexit = "barexit";
	
	/**
	 * btn_shownumber and btn_shownumname share the start btn_shownum, so a prefix test on that
	 * text matches both.
	 */
	public static final String btn_shownumber="btn_shownumber";
	public static final String btn_showname="btn_showname";
	public static final String btn_shownumname="btn_shownumname";
	public static final String btn_showall="btn_showall";
	
	public static final String showtype="showtype";//展示类型
	public static final String showMembRange="showMembRange";//进入范围设置页参数key
	public static final String showFunctionEditPage="showFunctionEditPage";
	public static final String showtypeFunction="showtypeFunction";//函数时展示类型
	public static final String parentPageIdString="parentPageIdString";
	public static final String savedBoolean="savedBoolean";


	public static final String number="number";
	public static final String name="name";
	/**
	 * fuzzyMatching is the start of fuzzyMatchingMemberPojo, so only equals keeps the two apart.
	 */
	public static final String fuzzyMatching="fuzzyMatching";
	public static final String fuzzyMatchingMemberPojo = "fuzzyMatchingMemberPojo";
	public static final String selectFuzzyMatchingMember = "selectFuzzyMatchingMember";
	public static final String clearMemberRange="clearMemberRange";
	/**
	 * The value is the start of childIsFun2 and childIsFunByAttributeVal, so a startsWith test on
	 * it matches all three; equals keeps them apart.
	 */
	public static final String childIsFun="childIsFun";
	public static final String childIsFun2="childIsFun2";
	public static final String childIsFunByAttributeVal="childIsFunByAttributeVal";
	public static final String clickRuleRangMemberPojo = "clickRuleRangMemberPojo";
	public static final String currentFormulaPojo = "currentFormulaPojo";
	public static final String ruleRangePojo = "ruleRangePojo";
	public static final String ruleRangMemberPojo = "ruleRangMemberPojo";
	public static final String clickRuleManageRowPojo="clickRuleManageRowPojo";
	
	
	public static final String memberIdLongString = "memberIdLongString";

	public static final String dimensionNumberString = "dimensionNumberString";
	public static final String selectDimensionNumberString = "selectDimensionNumberString";
	//选人字段
	public static final String selectMember = "selectMember";
	/**
	 * Begins with the value of selectMember, so a startsWith test on selectMember also matches
	 * this key.
	 */
	public static final String selectMemberOrVariable = "selectMemberOrVariable";
	
	public static final String selectPeriodVariable="selectPeriodVariable";//代表期间变量选人控件调用
	/**
	 * dimmember is the start of dimmembernum, so exact matching is needed to tell them apart.
	 */
	public static final String dimmember = "dimmember";
	public static final String searchnext = "searchnext";
	public static final String searchbefore = "searchbefore";
	
	public static final String dealRangeDimMembClean="dealRangeDimMembClean";
	public static final String changeDimensionNumberString="changeDimensionNumberString";
	public static final String customEventArgs="customEventArgs";
	
	/**
	 * btn_release is not a prefix of btn_rule_batch_release. The batch keys start with either
	 * btn_rule_batch_ or btn_batch_, so both prefixes are needed to find them all.
	 */
	public static final String btn_release = "btn_release";//发布
	public static final String btn_cancel_release="btn_cancel_release";//取消发布
	
	public static final String btn_add_rule="btn_add_rule";//新增
	public static final String btn_copy_rule="btn_copy_rule";//复制
	public static final String btn_edit_rule="btn_edit_rule";//编辑
	public static final String btn_delete_rule="btn_delete_rule";//删除
	public static final String btn_test = "btn_test";//校验
	/**
	 * Ends with variable, the value of VAR, so a contains or endsWith test for VAR also accepts
	 * this key.
	 */
	public static final String REMOVE_VARIABLE="remove_variable";//变量
	public static final String dimension_member_tree_key="dimension_member_tree_key";//成员树
	
	
	public static final String btn_rule_batch_release="btn_rule_batch_release";//批量发布
	public static final String btn_rule_batch_release_rule_template="btn_rule_batch_release_rule_template";//批量发布规则模板	
	/**
	 * Carries the same comment as btn_cancel_release but a different value, so a handler that
	 * checks only one of them misses the other.
	 */
	public static final String btn_batch_cancel_release="btn_batch_cancel_release";//取消发布
	public static final String btn_batch_cancel_release_template="btn_batch_cancel_release_template";//取消发布模板	
	
	public static final String btn_rule_batch_add_rule="btn_rule_batch_add_rule";//新增
	public static final String btn_rule_batch_copy_rule="btn_rule_batch_copy_rule";//复制	
	public static final String btn_rule_batch_deleterule="btn_rule_batch_deleterule";//删除
	public static final String btn_rule_batch_import="btn_rule_batch_import";//导入	
	public static final String btn_rule_batch_export="btn_rule_batch_export";//导出
	public static final String examineformultext="examineformultext";//批量校验
	public static final String rulebatch_customcontrolap="rulebatch_customcontrolap";//批量规则自定义控件
	public static final String bizmodel="bizmodel";//业务模型
	public static final String belongdimension="belongdimension";
	public static final String executerange="executerange";
	public static final String leftdataset="leftdataset";
	public static final String add_individual_dimension="add_individual_dimension";//添加独立展示
	public static final String deleteIndividualRuleRangePojo="deleteIndividualRuleRangePojo";//删除独立展示
	public static final String eventNameString="eventNameString";
	public static final String individualRuleRangePojo="individualRuleRangePojo";//独立展示维度设置对象参数
	public static final String checkboxfield="checkboxfield";
	public static final String toolbarap="toolbarap";
	/**
	 * build_table is the start of build_table_confirm; exact matching tells the two apart.
	 */
	public static final String build_table="build_table";
	public static final String build_table_confirm="build_table_confirm";
	public static final String releaseModelPojoJsonString="releaseModelPojoJsonString";
	public static final String individual_toolbarap="individual_toolbarap";//独立展示按钮
	public static final String select_row_array="select_row_array";//行选中
	public static final String edit_rule_batch_cell="edit_rule_batch_cell";//批量规则编辑
	public static final String delete_rule_batch_cell_content="delete_rule_batch_cell_content";//批量规则删除
	public static final String delete_rule_batch_cell_item_content="delete_rule_batch_cell_item_content";//批量规则删除
	public static final String rule_batch_rule_left_scope="rule_batch_rule_left_scope";
	public static final String rule_batch_rule_right_scope="rule_batch_rule_right_scope";
	public static final String rule_batch_rule_info_number="rule_batch_rule_info_number";
	public static final String rule_batch_rule_info_name="rule_batch_rule_info_name";
	public static final String rule_batch_rule_info_status="rule_batch_rule_info_status";
	public static final String rule_batch_rule_info_note="rule_batch_rule_info_note";
	public static final String ruleBatchCellPojo="ruleBatchCellPojo";//批量规则cell对象参数
	public static final String btn_showtype="btn_showtype";//展示类型
	/**
	 * btn_show is the start of btn_shownumber, btn_showname, btn_shownumname, btn_showall and
	 * btn_showtype, so only an equals test singles it out among these six.
	 */
	public static final String btn_show="btn_show";//展示按钮
	public static final String ruleBatchCustomControlSaveModelPojo="ruleBatchCustomControlSaveModelPojo";//自定义控件模型对象
	public static final String dimensionnum="dimensionnum";
	public static final String btn_rule_batch_preview="btn_rule_batch_preview";//预览
	public static final String btn_rule_batch_build="btn_rule_batch_build";//生表
	public static final String btn_batch_modify="btn_batch_modify";// 批量修改
	public static final String re_edit_rule_template="re_edit_rule_template";
	public static final String dataset="dataset";
	/**
	 * The constant name has an underscore but the value rangedataset does not, so literal
	 * comparisons must use rangedataset.
	 */
	public static final String range_dataset="rangedataset";
	public static final String model="model";
	public static final String dimension="dimension";
	public static final String dimmembernum="dimmembernum";
	public static final String tabpageap="tabpageap";
	public static final String rangetab="rangetab";
	public static final String tabap="tabap";
	/**
	 * Also the start of no_operation_property_changed_message, so prefix matching on it catches
	 * both keys.
	 */
	public static final String no_operation_property_changed="no_operation_property_changed";
	public static final String no_operation_property_changed_message="no_operation_property_changed_message";
	public static final String all="all";
	public static final String preview_or_open_batch_rule="preview_or_open_batch_rule";
	public static final String clearFormulaPojoList="clearFormulaPojoList";
	public static final String select_all="select_all";
	public static final String rulebatch_number="rulebatch_number";
	public static final String functiontype="functiontype";//函数分类列
	public static final String match_rule="match_rule";//匹配
	public static final String ruleIdLongListJsonString = "ruleIdLongListJsonString";
	public static final String relationGraphDataTrackingItemPojo="relationGraphDataTrackingItemPojo";
	public static final String dimensionAndMemberNumberMap = "dimensionAndMemberNumberMap";
	/**
	 * deleteRemoveRuleRangMember is the start of deleteRemoveRuleRangMemberPojoList, so the two
	 * must be matched exactly.
	 */
	public static final String deleteRemoveRuleRangMember = "deleteRemoveRuleRangMember";
	public static final String deleteRemoveRuleRangMemberPojoList = "deleteRemoveRuleRangMemberPojoList";
	//属性取值
	public static final String ATTRIBUTE_VAL_FUN="AttributeValFun";
	public static final int ATTRIBUTE_PARAM_SIZE=4;//函数参数个数
	public static final String selRuleRangeByYv="selRuleRangeByYv";
	public static final String selRuleRangeByRelation="selRuleRangeByRelation";
	
	public static final String currMBRFun="currMBRFun";
	
	/**
	 * The constant name is upper case, but the value maindimview is lower case with no separators.
	 */
	public static final String MAIN_DIM_VIEW = "maindimview";
	public static final String CACHE_MEMBER_NUMBER="cache_member_number";
	public static final String CACHE_VIEW_ID="cache_view_id";
	/**
	 * Unlike cache_member_number and cache_view_id, the value is upper case and ends in an
	 * underscore, so text appended to it stays separated; for example, appending 42 yields
	 * CACHE_ACCOUNT_DIM_VIEW_42.
	 */
	public static final String CACHE_ACCOUNT_DIM_VIEW = "CACHE_ACCOUNT_DIM_VIEW_";
	/**
	 * allvals_view_id is the start of allvals_view_id_2, and allvals_view_number is likewise the
	 * start of allvals_view_number_2, so prefix checks cannot tell the first and second apart.
	 */
	public static final String ALLVALS_VIEW_ID ="allvals_view_id";
	public static final String ALLVALS_VIEW_NUMBER ="allvals_view_number";
	//维度2
	public static final String ALLVALS_VIEW_ID_2 ="allvals_view_id_2";
	public static final String ALLVALS_VIEW_NUMBER_2 ="allvals_view_number_2";
	
	public static final String eventExtraPojo = "eventExtraPojo";
	// sub_application
	public static final String release_or_deal_rule_batch = "release_or_deal_rule_batch";
	public static final String save_rule_batch_model_pojo = "save_rule_batch_model_pojo";

	// rule_batch_customcontrolap
	public static final String rule_batch_rule_normal_member = "rule_batch_rule_normal_member";
	public static final String rule_batch_rule_need_remove_member = "rule_batch_rule_need_remove_member";
	public static final String rule_batch_rule_click_prop = "rule_batch_rule_click_prop";
	/**
	 * Plain text, not a regex. Passed to String.split or replaceAll, its unclosed parenthesis
	 * throws PatternSyntaxException, while contains, startsWith and indexOf treat it literally.
	 */
	public static final String REMOVE_AND_LEFT_BRACKET_STRING = "Remove(";
	/**
	 * A regex in which [(] matches a literal parenthesis, so a split removes the comma and the
	 * next Remove( together: Remove(a),Remove(b) splits into Remove(a) and b).
	 */
	public static final String COMMA_REMOVE_AND_LEFT_BRACKET_SPLIT_REGEX_STRING = ",Remove[(]";
	public static final String rule_batch_rule_clear_remove = "rule_batch_rule_clear_remove";

	public static final String call_back = "call_back";

	/**
	 * All lower case, unlike AttributeValFun and currMBRFun, so an equals test with
	 * SingleSelectMemFun fails.
	 */
	public static final String SINGLE_SELECT_MEM_FUN = "singleselectmemfun";
}
