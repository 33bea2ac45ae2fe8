package kd.epm.eb.common.params;

/**
 * The value type of a parameter (ParamEnum): it tells how the stored text of a parameter value is
 * read back (getBoolean, getInt, getJSON or getString).
 */
public enum ParamDataType {

    /** 布尔值，存为 1/0 */
    Boolean,

    /** 整数 */
    Integer,

    /** JSON 对象，多个字段合并保存 */
    JSON,

    /** 文本 */
    String
}
