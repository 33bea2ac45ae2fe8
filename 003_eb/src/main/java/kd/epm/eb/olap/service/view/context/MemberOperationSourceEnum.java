package kd.epm.eb.olap.service.view.context;

/**
 * 成员保存的来源
 */
public enum MemberOperationSourceEnum {
    /** 开放接口 */
    OPENAPI
}
