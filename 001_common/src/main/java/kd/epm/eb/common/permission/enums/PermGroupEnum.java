package kd.epm.eb.common.permission.enums;

/**
 * 成员权限的分组：数据权限（读、写）与管理权限（管理、分配）；
 * 权限记录主表的 fpermgroup 存枚举名
 */
public enum PermGroupEnum {
    /** 数据权限 */
    DATA,
    /** 管理权限 */
    MANAGER
}
