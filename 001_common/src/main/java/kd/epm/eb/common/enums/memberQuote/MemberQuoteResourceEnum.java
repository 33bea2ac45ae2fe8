package kd.epm.eb.common.enums.memberQuote;

/**
 * 引用成员的资源类型。
 * (Written by issue 13 with the constant its rule functions use; issue 12 owns this enum and adds the others.)
 */
public enum MemberQuoteResourceEnum {
    /** 业务规则 */
    BizRule
}
