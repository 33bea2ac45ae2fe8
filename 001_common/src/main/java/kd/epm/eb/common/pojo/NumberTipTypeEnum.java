/*
 * Holds exactly two constants; by declaration order, CODE has ordinal 0 and INTERNAL_CODE has
 * ordinal 1.
 */
package kd.epm.eb.common.pojo;

/**
 * 编码规则提示的类型：编码或内码
 */
public enum NumberTipTypeEnum {
    CODE,
    INTERNAL_CODE
}
