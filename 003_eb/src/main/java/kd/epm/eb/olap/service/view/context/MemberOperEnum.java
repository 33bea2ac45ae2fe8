package kd.epm.eb.olap.service.view.context;

/**
 * 成员保存的操作类型
 */
public enum MemberOperEnum {
    /** 修改已有成员 */
    UPDATE
}
