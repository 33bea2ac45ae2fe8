/*
 * Serializable bean for one element of a rule formula; its accessors only store and return fields,
 * with no checks or copies. Elements nest: subFormulaPojoList holds a list of nested FormulaPojo
 * objects, while childFormulaPojo, childFormulaPojo2, childFormulaPojoByAttributeVal and
 * attributePojo each hold one more, so an instance is the root of a tree that callers build and
 * walk themselves. isNewFun and periodShift start false and aggType starts at 0; every other field
 * starts null.
 */
package kd.epm.eb.common.rule.edit;

import java.io.Serializable;
import java.util.List;

/**
 * <p>每个{@link FormulaPojo}对象代表一个文本 ，或者一个函数，具体看type属性</p>
 *
 */
public class FormulaPojo implements Serializable {
	/**
	 * Fixed at -1 so that recompiling the class does not by itself make older serialized streams
	 * unreadable; removing or retyping fields can still break them.
	 */
	private static final long serialVersionUID = -1;

	private String uuidString;
	private String idString;
	private String mainMemberIdString;
	private String typeString;
	private boolean isNewFun = false;// 是否是新函数，区别于原有的
	private String toolEnumKeyString;
	private String valueString;// 主要是文本或者函数全称时用
	private String numberString;// 文本或者函数编码时用
	private String showNumberString;// 显示的编码
	private String keyString;

	/**
	 * Java serialization writes this list and its elements, so the list and each FormulaMembPojo
	 * in it must be Serializable, or writing the object throws NotSerializableException.
	 */
	private List<FormulaMembPojo> notMainMemberList;// 当时函数时，参数中可能有多个非主维度的特殊成员
	/**
	 * Boxed Boolean with three states: null until set, then true or false. Unboxing a null value,
	 * as in an if test, throws NullPointerException.
	 */
	private Boolean needDependBoolean;
	private String callbackMethodNameString;
	private List<FormulaPojo> subFormulaPojoList;// 嵌套函数列表

	private FormulaPojo childFormulaPojo;
	private FormulaPojo childFormulaPojo2;
	/**
	 * Boxed Integer indexes that stay null until set, so unboxing them in arithmetic before a
	 * setter runs throws NullPointerException.
	 */
	private Integer dimMemberRangeIndex;
	private Integer dimension2Index;
	/***
	 * 属性取值
	 ***/
	private FormulaPojo childFormulaPojoByAttributeVal;
	/*** 属性取值，属性名称 ***/
	private FormulaPojo attributePojo;
	/***
	 * 独立展示模式时，存储除主维度外，还存在的多个独立展示模式生效的维度
	 **/
	private List<String> individualDimensionNumberStringList;

	private String tipString;
	private Boolean removeBoolean;

	/**
	 * Serialized with the rest of the object, so a non-null StylePojo must be Serializable too.
	 */
	private kd.epm.eb.common.pojo.StylePojo stylePojo;

	/***
	 ** 聚合类型
	 ***/
	private Integer aggType = 0;
	/*** 取值年份偏移 ***/
	private boolean periodShift;
	private String mainDimNumber;
	private String viewIdString;
	private String viewNumberString;

	public String getMainDimNumber() {
		return mainDimNumber;
	}

	public void setMainDimNumber(String mainDimNumber) {
		this.mainDimNumber = mainDimNumber;
	}




	public String getUuidString() {
		return uuidString;
	}

	public void setUuidString(String uuidString) {
		this.uuidString = uuidString;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public String getMainMemberIdString() {
		return mainMemberIdString;
	}

	public void setMainMemberIdString(String mainMemberIdString) {
		this.mainMemberIdString = mainMemberIdString;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	/**
	 * Accessors named isNewFun and setNewFun give a bean property called newFun, so accessor-based
	 * mappers use that key while field-based ones see isNewFun.
	 */
	public boolean isNewFun() {
		return isNewFun;
	}

	public void setNewFun(boolean isNewFun) {
		this.isNewFun = isNewFun;
	}

	public String getToolEnumKeyString() {
		return toolEnumKeyString;
	}

	public void setToolEnumKeyString(String toolEnumKeyString) {
		this.toolEnumKeyString = toolEnumKeyString;
	}

	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public String getNumberString() {
		return numberString;
	}

	public void setNumberString(String numberString) {
		this.numberString = numberString;
	}

	public String getKeyString() {
		return keyString;
	}

	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}

	public List<FormulaMembPojo> getNotMainMemberList() {
		return notMainMemberList;
	}

	public void setNotMainMemberList(List<FormulaMembPojo> notMainMemberList) {
		this.notMainMemberList = notMainMemberList;
	}

	public String getCallbackMethodNameString() {
		return callbackMethodNameString;
	}

	public void setCallbackMethodNameString(String callbackMethodNameString) {
		this.callbackMethodNameString = callbackMethodNameString;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it change this
	 * object; it is null until a list is set.
	 */
	public List<FormulaPojo> getSubFormulaPojoList() {
		return subFormulaPojoList;
	}

	public void setSubFormulaPojoList(List<FormulaPojo> subFormulaPojoList) {
		this.subFormulaPojoList = subFormulaPojoList;
	}

	public Boolean getNeedDependBoolean() {
		return needDependBoolean;
	}

	public void setNeedDependBoolean(Boolean needDependBoolean) {
		this.needDependBoolean = needDependBoolean;
	}

	/**
	 * 不为null说明存在数据
	 */
	public void setChildFormulaPojo(FormulaPojo childFormulaPojo) {
		this.childFormulaPojo = childFormulaPojo;
	}

	/***
	 * 不为null说明存在数据
	 ****/
	public FormulaPojo getChildFormulaPojo() {
		return childFormulaPojo;
	}

	public Integer getDimMemberRangeIndex() {
		return dimMemberRangeIndex;
	}

	public void setDimMemberRangeIndex(Integer dimMemberRangeIndex) {
		this.dimMemberRangeIndex = dimMemberRangeIndex;
	}

	public FormulaPojo getChildFormulaPojoByAttributeVal() {
		return childFormulaPojoByAttributeVal;
	}

	/**
	 * Passing this same object creates a cycle, and a recursive walk over the children would then
	 * never end.
	 */
	public void setChildFormulaPojoByAttributeVal(FormulaPojo childFormulaPojoByAttributeVal) {
		this.childFormulaPojoByAttributeVal = childFormulaPojoByAttributeVal;
	}

	public List<String> getIndividualDimensionNumberStringList() {
		return individualDimensionNumberStringList;
	}

	public void setIndividualDimensionNumberStringList(List<String> individualDimensionNumberStringList) {
		this.individualDimensionNumberStringList = individualDimensionNumberStringList;
	}

	public String getTipString() {
		return tipString;
	}

	public void setTipString(String tipString) {
		this.tipString = tipString;
	}

	public Boolean getRemoveBoolean() {
		return removeBoolean;
	}

	public void setRemoveBoolean(Boolean removeBoolean) {
		this.removeBoolean = removeBoolean;
	}

	public kd.epm.eb.common.pojo.StylePojo getStylePojo() {
		return stylePojo;
	}

	public void setStylePojo(kd.epm.eb.common.pojo.StylePojo stylePojo) {
		this.stylePojo = stylePojo;
	}

	/**
	 * Accepts null, which replaces the initial 0, so getAggType can return null after this call.
	 */
	public void setAggType(Integer aggType) {
		this.aggType = aggType;
	}

	public Integer getAggType() {
		return aggType;
	}

	public void setPeriodShift(boolean periodShift) {
		this.periodShift = periodShift;
	}

	/**
	 * Uses the get prefix for a primitive boolean; bean introspection accepts this form and still
	 * reports the property periodShift.
	 */
	public boolean getPeriodShift() {
		return periodShift;
	}

	public FormulaPojo getAttributePojo() {
		return attributePojo;
	}

	public void setAttributePojo(FormulaPojo attributePojo) {
		this.attributePojo = attributePojo;
	}

	public String getViewIdString() {
		return viewIdString;
	}

	public void setViewIdString(String viewIdString) {
		this.viewIdString = viewIdString;
	}

	public String getViewNumberString() {
		return viewNumberString;
	}

	public void setViewNumberString(String viewNumberString) {
		this.viewNumberString = viewNumberString;
	}

	public String getShowNumberString() {
		return showNumberString;
	}

	public void setShowNumberString(String showNumberString) {
		this.showNumberString = showNumberString;
	}

	/**
	 * A second single nested formula, set and read independently of childFormulaPojo; nothing in
	 * this class links the two.
	 */
	public FormulaPojo getChildFormulaPojo2() {
		return childFormulaPojo2;
	}

	public void setChildFormulaPojo2(FormulaPojo childFormulaPojo2) {
		this.childFormulaPojo2 = childFormulaPojo2;
	}

	public Integer getDimension2Index() {
		return dimension2Index;
	}

	public void setDimension2Index(Integer dimension2Index) {
		this.dimension2Index = dimension2Index;
	}
}
