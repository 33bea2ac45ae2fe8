/*
 * Two-value mode flag with no fields; callers compare the constants directly.
 */
package kd.epm.eb.common.entity.memberF7;

/**
 * 成员F7的模式：普通选择，或浮动框（浮动行的维度成员选择）
 */
public enum F7PatternEnum {
    NORMAL,
    FLOAT
}
