/*
 * The constant names are lower-case, so name() and valueOf use lower-case strings.
 */
package kd.epm.eb.common.pojo;

/**
 * 成员条件与自定义属性条件的结果如何合并：并集或交集
 */
public enum CustomAttributeRelationTypeEnum {
    union,
    intersection
}
