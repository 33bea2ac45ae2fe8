/*
 * Each constant copies its index from the matching metric data type when the enum initialises, so
 * the value is kept in one place.
 */
package kd.epm.eb.common.enums;

import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * 数据类型。oIndex 为度量成员 datatype 字段中对应的值（同 MetricDataTypeEnum）。
 */
public enum DataTypeEnum {
    TXT(MetricDataTypeEnum.TEXT),
    DATETP(MetricDataTypeEnum.DATE),
    ENUMTP(MetricDataTypeEnum.ENUM);

    private final String oIndex;

    DataTypeEnum(MetricDataTypeEnum metricDataType) {
        this.oIndex = metricDataType.getIndex();
    }

    public String getOIndex() {
        return oIndex;
    }
}
