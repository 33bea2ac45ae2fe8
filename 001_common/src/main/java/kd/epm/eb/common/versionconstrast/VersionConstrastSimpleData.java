/*
 * A serializable value object for one compared cell, filled either through its setters or in one
 * step by build from a comparison result row. Every field starts at a default: null for the id,
 * position, values and metric, currency as the data type, yuan as the unit, precision 2 and not
 * dynamic. build overwrites only the position, the two values, the metric id and the dynamic flag,
 * so the id, data type, unit and precision keep whatever they held before. newInstance ignores the
 * receiver's state and returns an object with all defaults.
 */
package kd.epm.eb.common.versionconstrast;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.DataUnitEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * One compared cell in short form: its row id and position, the current and target values as
 * text, the metric with its data type, unit and precision, and whether the row is a dynamic
 * (floating) row. Short JSON keys keep the serialized payload small.
 */
public class VersionConstrastSimpleData implements IVersionConstrastData, Serializable {

    /**
     * A fixed serial version lets Java serialization read objects written by an earlier build of
     * this class as long as the fields still match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * build never sets the id, so a cell filled from a result row has a null id until setId is
     * called.
     */
    @JsonProperty("i")
    private Long id = null;

    /**
     * Boxed so that an unset position reads as null, while the int setters mean a position can no
     * longer be set back to null once it has been set.
     */
    @JsonProperty("r")
    private Integer rowSeq = null;

    @JsonProperty("c")
    private Integer colSeq = null;

    @JsonProperty("cv")
    private String curValue = null;

    @JsonProperty("tv")
    private String targetValue = null;

    /**
     * Filled by build from the row's dotted "metric.id" path, which is the id of the referenced
     * metric.
     */
    @JsonProperty("mi")
    private Long metricId = null;

    /**
     * 度量的数据类型，默认金额
     */
    @JsonProperty("md")
    private MetricDataTypeEnum metricDataType = MetricDataTypeEnum.CURRENCY;

    @JsonProperty("dr")
    private boolean dynamicrow = false;

    /**
     * The unit and the precision below are not read by build, so a caller that needs other values
     * must set them after building.
     */
    @JsonProperty("u")
    private DataUnitEnum unit = DataUnitEnum.YUAN;

    @JsonProperty("p")
    private int precision = 2;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Integer getRowSeq() {
        return rowSeq;
    }

    /**
     * Takes a primitive int and stores it autoboxed in the Integer field that the getter returns.
     */
    @Override
    public void setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
    }

    @Override
    public Integer getColSeq() {
        return colSeq;
    }

    @Override
    public void setColSeq(int colSeq) {
        this.colSeq = colSeq;
    }

    public String getCurValue() {
        return curValue;
    }

    public void setCurValue(String curValue) {
        this.curValue = curValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public Long getMetricId() {
        return metricId;
    }

    public void setMetricId(Long metricId) {
        this.metricId = metricId;
    }

    public MetricDataTypeEnum getMetricDataType() {
        return metricDataType;
    }

    public void setMetricDataType(MetricDataTypeEnum metricDataType) {
        this.metricDataType = metricDataType;
    }

    public boolean isDynamicrow() {
        return dynamicrow;
    }

    public void setDynamicrow(boolean dynamicrow) {
        this.dynamicrow = dynamicrow;
    }

    public DataUnitEnum getUnit() {
        return unit;
    }

    public void setUnit(DataUnitEnum unit) {
        this.unit = unit;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * 由对比结果行（字段 colseq, rowseq, curvalue, targetvalue, metric, dynamicrow）填充
     */
    public void build(DynamicObject obj) {
        // A null row is ignored without an exception and leaves every field as it was.
        if (obj != null) {
            setColSeq(obj.getInt("colseq"));
            setRowSeq(obj.getInt("rowseq"));
            setCurValue(obj.getString("curvalue"));
            setTargetValue(obj.getString("targetvalue"));
            setMetricId(obj.getLong("metric.id"));
            setDynamicrow(obj.getBoolean("dynamicrow"));
        }
    }

    /**
     * Returns a fresh object with default values and copies nothing from this one.
     */
    public VersionConstrastSimpleData newInstance() {
        return new VersionConstrastSimpleData();
    }
}
