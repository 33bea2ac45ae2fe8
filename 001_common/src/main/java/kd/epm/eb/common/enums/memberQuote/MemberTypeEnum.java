package kd.epm.eb.common.enums.memberQuote;

/**
 * 检查引用时所给成员 ID 的类型：维度成员的 ID（成员引用表中记的就是它），或视图成员行的 ID（vid，t_eb_viewmember.fid），
 * 后者先在视图中换成它的维度成员 ID 再检查。
 */
public enum MemberTypeEnum {
    /** 维度成员 */
    Member,
    /** 视图成员 */
    ViewMember
}
