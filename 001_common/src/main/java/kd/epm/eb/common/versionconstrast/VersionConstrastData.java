/*
 * Holds one compared cell: the current and target values, their notes, the difference value and
 * rate, and member labels. build fills these from a stored record. convertCurDecimal and
 * convertTargetDecimal parse the inherited string values into decimals for numeric metric types
 * only. calcRate reads those decimals, so the conversions must run before it. The short
 * JsonProperty names keep the serialized form compact.
 */
package kd.epm.eb.common.versionconstrast;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.DataUnitEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.convert.Convert;

public class VersionConstrastData extends VersionConstrastSimpleData {

    private static final long serialVersionUID = -6048047313074965249L;

    public VersionConstrastData() {

    }

    /**
     * Stays null until convertCurDecimal runs, because build does not set the decimal fields.
     */
    @JsonProperty("cd")
    private BigDecimal curDecimal = null;

    public BigDecimal getCurDecimal() {
        return curDecimal;
    }

    public void setCurDecimal(BigDecimal curDecimal) {
        this.curDecimal = curDecimal;
    }

    @JsonProperty("cn")
    private String curNote = null;

    public String getCurNote() {
        return curNote;
    }

    public void setCurNote(String curNote) {
        this.curNote = curNote;
    }

    @JsonProperty("td")
    private BigDecimal targetDecimal = null;

    public BigDecimal getTargetDecimal() {
        return targetDecimal;
    }

    public void setTargetDecimal(BigDecimal targetDecimal) {
        this.targetDecimal = targetDecimal;
    }

    @JsonProperty("tn")
    private String targetNote = null;

    public String getTargetNote() {
        return targetNote;
    }

    public void setTargetNote(String targetNote) {
        this.targetNote = targetNote;
    }

    @JsonProperty("dv")
    private String diffValue = null;

    public String getDiffValue() {
        return diffValue;
    }

    public void setDiffValue(String diffValue) {
        this.diffValue = diffValue;
    }

    @JsonProperty("dr")
    private BigDecimal difRate = null;

    public BigDecimal getDifRate() {
        return difRate;
    }

    public void setDifRate(BigDecimal difRate) {
        this.difRate = difRate;
    }

    @JsonProperty("mn")
    private String member = null;

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    @JsonProperty("fm")
    private String fullMember = null;

    public void setFullMember(String fullMember) {
        this.fullMember = fullMember;
    }

    public String getFullMember() {
        return fullMember;
    }

    /**
     * Defaults to true, and build overwrites it with the stored flag.
     */
    @JsonProperty("dt")
    private boolean isDetail = true;

    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    public boolean isDetail() {
        return isDetail;
    }

    @JsonProperty("rk")
    private String rangeKey = null;

    public void setRangeKey(String rangeKey) {
        this.rangeKey = rangeKey;
    }

    public String getRangeKey() {
        return rangeKey;
    }

    /**
     * Computes the rate as (current - target) / current to 34 significant digits (DECIMAL128). For
     * example, current 200 and target 150 give 50 / 200 = 0.25. A non-numeric metric leaves the
     * rate as it was.
     */
    public void calcRate() {
        if (!MetricDataTypeEnum.isNumber(getMetricDataType().getIndex())) {
            return;
        }
        // compareTo is used instead of equals so that values such as 0.00 also count as zero.
        if ((getCurDecimal() == null) || BigDecimal.ZERO.compareTo(getCurDecimal()) == 0) {
            // 除数为空或0，差异率记为0
            setDifRate(BigDecimal.ZERO);
            return;
        }
        // A nonzero current value with no target gives 1, the same as dividing current by itself
        // with the target taken as 0.
        if (getTargetDecimal() == null) {
            // 比较值为空，差异率记为1
            setDifRate(BigDecimal.ONE);
            return;
        }
        try {
            setDifRate(getCurDecimal().subtract(getTargetDecimal()).divide(getCurDecimal(),
                    MathContext.DECIMAL128));
        }
        catch (Throwable e) {
            // Any failure in the division sets the rate to 0.
            setDifRate(BigDecimal.ZERO);
        }
    }

    @Override
    public void build(DynamicObject obj) {
        if (obj != null) {
            setColSeq(obj.getInt("colseq"));
            setCurValue(obj.getString("curvalue"));
            setCurNote(obj.getString("curnote"));
            setDiffValue(obj.getString("diffvalue"));
            setDifRate(obj.getBigDecimal("diffrate"));
            setMember(obj.getString("member"));
            setFullMember(obj.getString("fullmember"));
            setMetricId(obj.getLong("metric.id"));
            setRowSeq(obj.getInt("rowseq"));
            setTargetNote(obj.getString("targetnote"));
            setTargetValue(obj.getString("targetvalue"));
            setDynamicrow(obj.getBoolean("dynamicrow"));
            setDetail(obj.getBoolean("detail"));
            // The unit is stored as the text of an integer index; an empty value leaves the
            // current unit unchanged.
            if (StringUtils.isNotEmpty(obj.getString("unit"))) {
                setUnit(DataUnitEnum.getEnumByIndex(Integer.parseInt(obj.getString("unit"))));
            }
            setPrecision(obj.getInt("precision"));
        }

    }

    /**
     * Only numeric metric types get a decimal; for other types the previous curDecimal is kept.
     */
    public void convertCurDecimal() {
        if (MetricDataTypeEnum.isNumber(getMetricDataType().getIndex())) {
            setCurDecimal(Convert.toBigDecimal(getCurValue()));
        }
    }

    public void convertTargetDecimal() {
        if (MetricDataTypeEnum.isNumber(getMetricDataType().getIndex())) {
            setTargetDecimal(Convert.toBigDecimal(getTargetValue()));
        }
    }

    @Override
    public VersionConstrastData newInstance() {
        return new VersionConstrastData();
    }

}
