/*
 * Single-constant enum whose field holds the cube fact-table column name, FMONEY.
 */
package kd.epm.eb.common.enums;

/**
 * 多维数据（cube）事实表字段：度量在多维数据库中的字段名。
 */
public enum FacTabFieldDefEnum {
    /**
     * 金额（数值），每个单元格唯一的度量
     */
    FIELD_MONEY("FMONEY");

    private final String field;

    FacTabFieldDefEnum(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
