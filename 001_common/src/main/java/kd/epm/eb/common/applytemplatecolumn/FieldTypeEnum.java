package kd.epm.eb.common.applytemplatecolumn;

/**
 * 申请模板列的字段类型：决定动态创建的分录字段控件。
 */
public enum FieldTypeEnum {
    /** 文本 */
    TextField,
    /** 是否（复选框） */
    Boolean,
    /** 基础资料 */
    BaseDataField,
    /** 多选基础资料 */
    MulBaseDataField
}
