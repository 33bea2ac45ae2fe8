package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * 函数参数项的输入类型：决定函数编辑页上该项用哪种控件录入。
 */
public enum FunctionItemTypeEnum {
    /** 选择框（F7）录入，值为编码文本 */
    F7TEXT,
    /** 整数 */
    NUMBER,
    /** 复选框 */
    CHECKBOX,
    /** 下拉列表 */
    LIST,
    /** 小数 */
    DECIMAL,
    /** 仅展示的标签 */
    LABEL,
    /** 分录 */
    ENTITY,
    /** 文本 */
    TEXT
}
