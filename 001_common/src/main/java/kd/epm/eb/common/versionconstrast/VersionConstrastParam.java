/*
 * Holds the inputs of a version comparison check as a mutable bean: a caller fills the model,
 * process, comparison range, row/column definition, float rows, unit settings, current entity,
 * period and view maps through setters, and the checking code reads them back through getters.
 * Every object field starts null except unit, which defaults to the YUAN index as a string, and
 * hasFloat, which starts false. getDataSetId is the only derived value, read from the comparison
 * range. Setters store the given reference without validation, so later changes to a passed
 * collection show through the getters.
 */
package kd.epm.eb.common.versionconstrast;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.ebcommon.common.Pair;
import kd.epm.eb.common.enums.DataUnitEnum;
import kd.epm.eb.common.examine.request.ReportCheckRange;

/**
 * 校验入参
 */
public class VersionConstrastParam {


    // 模型Id
    private Long modelId = null;

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
    }

    // 方案Id
    private Long processId = null;

    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    // 任务方案Id
    private Long taskProcessId = null;

    public Long getTaskProcessId() {
        return taskProcessId;
    }

    public void setTaskProcessId(Long taskProcessId) {
        this.taskProcessId = taskProcessId;
    }

    // 方案类型
    private String processType = null;

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    // 对比配置（列、行、单元）
    private ReportCheckRange reportCheckRange = null;

    /**
     * Stores the range read by getReportCheckRange and getDataSetId; the setter and getter names
     * differ, so callers must use this pair.
     */
    public void setCheckRange(ReportCheckRange reportCheckRange) {
        this.reportCheckRange = reportCheckRange;
    }

    public ReportCheckRange getReportCheckRange() {
        return this.reportCheckRange;
    }

    // 报表
    public Long getDataSetId() {
        // Gives 0 when no range has been set, so callers can test for 0 instead of null; otherwise
        // it returns whatever the range's getDatasetId returns.
        return getReportCheckRange() == null ? Long.valueOf(0L) : getReportCheckRange().getDatasetId();
    }

    // 是否包含浮动行
    private boolean hasFloat = false;

    public void setHasFloat(boolean hasFloat) {
        this.hasFloat = hasFloat;
    }

    /**
     * Only reports what setHasFloat stored; it is not derived from floatRow, so the two must be
     * set together to stay consistent.
     */
    public boolean isHasFloat() {
        return this.hasFloat;
    }

    // 行、列定义
    private VersionConstrastCheckDto rowCol = null;

    public VersionConstrastCheckDto getRowCol() {
        return rowCol;
    }

    public void setRowCol(VersionConstrastCheckDto rowCol) {
        this.rowCol = rowCol;
    }

    // 浮动行
    private Set<String> floatRow = null;

    /**
     * Stays null until setFloatRow is called, even when hasFloat is true, so readers must
     * null-check it.
     */
    public Set<String> getFloatRow() {
        return floatRow;
    }

    public void setFloatRow(Set<String> floatRow) {
        this.floatRow = floatRow;
    }

    /**
     * 单元常量
     */
    // 默认单位
    private String unit = String.valueOf(DataUnitEnum.YUAN.getIndex());

    /**
     * Returns the YUAN index string if setUnit was never called; setUnit(null) overrides that
     * default with null.
     */
    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Each key maps to a pair of a flag and a decimal; the map is null until set, so
     * getUnitSetting can return null.
     */
    private Map<String, Pair<Boolean, BigDecimal>> unitSetting = null;

    public Map<String, Pair<Boolean, BigDecimal>> getUnitSetting() {
        return this.unitSetting;
    }

    public void setUnitSetting(Map<String, Pair<Boolean, BigDecimal>> unitSetting) {
        this.unitSetting = unitSetting;
    }

    private Map<String, Long> defaultDimMember = null;

    public Map<String, Long> getDefaultDimMember() {
        return defaultDimMember;
    }

    public void setDefaultDimMember(Map<String, Long> defaultDimMember) {
        this.defaultDimMember = defaultDimMember;
    }

    // 当前主体
    private String currentEntityNumber = null;

    public void setCurrentEntityNumber(String currentEntityNumber) {
        this.currentEntityNumber = currentEntityNumber;
    }

    public String getCurrentEntityNumber() {
        return this.currentEntityNumber;
    }

    /**
     * Kept apart from currentEntityNumber; nothing here links the number, long number and view id,
     * so each must be set by the caller.
     */
    private String currentEntityLongNumber = null;

    public void setCurrentEntityLongNumber(String currentEntityLongNumber) {
        this.currentEntityLongNumber = currentEntityLongNumber;
    }

    public String getCurrentEntityLongNumber() {
        return this.currentEntityLongNumber;
    }

    private String currentEntityViewId = null;

    public String getCurrentEntityViewId() {
        return this.currentEntityViewId;
    }

    public void setCurrentEntityViewId(String currentEntityViewId) {
        this.currentEntityViewId = currentEntityViewId;
    }

    /**
     * Unlike the Long ids above, the period id is held as a String.
     */
    private String periodId = null;

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getPeriodId() {
        return this.periodId;
    }


    /**
     * Package-private rather than private, so classes in this package can read or replace it
     * without the accessors.
     */
    Map<String, List<Long>> viewGroupViewsMap = null;

    public Map<String, List<Long>> getViewGroupViewsMap() {
        return viewGroupViewsMap;
    }

    public void setViewGroupViewsMap(Map<String, List<Long>> viewGroupViewsMap) {
        this.viewGroupViewsMap = viewGroupViewsMap;
    }


    /**
     * Also package-private, and null until setDimensionViews is called.
     */
    Map<String, Long> dimensionViews = null;

    public void setDimensionViews(Map<String, Long> dimensionViews) {
        this.dimensionViews = dimensionViews;
    }

    public Map<String, Long> getDimensionViews() {
        return this.dimensionViews;
    }

}
