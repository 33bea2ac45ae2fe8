/*
 * Maps each preset business-plan entry column to its field key in the entry; getColKey returns
 * that key unchanged.
 */
package kd.epm.eb.common.applyTemplate.constants;

/**
 * 业务计划分录的预置字段：colKey 为分录中该列的字段标识。
 */
public enum BussPlanEntryPresetFieldsEnum {
    /** 主预算信息（单选下拉） */
    MAINBUDGETINFO("mainbudgetinfo"),
    /** 业务计划表（多选下拉） */
    BUSINESSPLANSHEET("businessplansheet");

    private final String colKey;

    BussPlanEntryPresetFieldsEnum(String colKey) {
        this.colKey = colKey;
    }

    public String getColKey() {
        return colKey;
    }
}
