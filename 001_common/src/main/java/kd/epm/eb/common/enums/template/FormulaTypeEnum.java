/*
 * Defines the formula types, and each one pairs a localizable label with a string code.
 * getTypeByNumber maps a stored code back to its constant. getDesc resolves the label through
 * MultiLangEnumBridge each time it is called. Each label comes from a private static factory
 * method that the constant passes to the constructor.
 */
package kd.epm.eb.common.enums.template;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * @Description 公式类型
 */
public enum FormulaTypeEnum {
    ENTITY (getEntity(),"1"),
    BUDGET (getBudget(),"2"),
    UNIT (getUnit(),"3"),
    VERSION (getVersion(),"4"),
    ENTITY_PAGEVIEW (getEntity_PageView(),"5"),
    /**
     * This code is the word "DataType", while every other constant uses a single digit.
     */
    DATATYPE (getDataType(),"DataType");


    private final MultiLangEnumBridge desc;
    private final String number;

    FormulaTypeEnum(MultiLangEnumBridge desc, String number) {
        this.desc = desc;
        this.number = number;
    }

    public String getDesc() {
        // The text is loaded on every call, so the enum keeps the bridge object and never the
        // resolved string.
        return desc.loadKDString();
    }

    public String getNumber() {
        return number;
    }
    /**
     * Scans all constants in declaration order and compares with value.number.equals(number),
     * which is case-sensitive. An unknown code or a null argument returns null instead of
     * throwing. For example, "5" gives ENTITY_PAGEVIEW, but "datatype" gives null.
     */
    public static FormulaTypeEnum getTypeByNumber(String number) {
        for (FormulaTypeEnum value : FormulaTypeEnum.values()) {
            if (value.number.equals(number)){
                return value;
            }
        }
        return null;
    }
    private static MultiLangEnumBridge getEntity() {
        return new MultiLangEnumBridge(
                "编制单位", "FormulaTypeEnum_0", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBudget() {
        return new MultiLangEnumBridge(
                "预算期间", "FormulaTypeEnum_1", "epm-eb-common");
    }
    private static MultiLangEnumBridge getUnit() {
        return new MultiLangEnumBridge(
                "金额单位", "FormulaTypeEnum_2", "epm-eb-common");
    }
    private static MultiLangEnumBridge getVersion() {
        return new MultiLangEnumBridge(
                "预算版本", "FormulaTypeEnum_3", "epm-eb-common");
    }
    private static MultiLangEnumBridge getEntity_PageView() {
        return new MultiLangEnumBridge(
                "预算组织", "FormulaTypeEnum_4", "epm-eb-common");
    }
    private static MultiLangEnumBridge getDataType() {
        return new MultiLangEnumBridge(
                "数据类型", "FormulaTypeEnum_5", "epm-eb-common");
    }

}
