/*
 * Carries no codes; callers choose a display only by the constant.
 */
package kd.epm.eb.common.enums;

/**
 * 成员显示方式：编码、名称，或名称(编码)。
 */
public enum ShowTypeEnum {

    NUMBER,
    NAME,
    NAME_NUMBER
}
