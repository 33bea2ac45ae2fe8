/*
 * Public factory methods for CheckQuote, whose constructor is package-private.
 */
package kd.epm.eb.business.quote;

import java.util.Collections;
import java.util.Set;

import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * 建立成员引用检查（CheckQuote）。
 */
public class QuoteBuilder {

    /**
     * 检查一个维度成员，不限视图。
     */
    public static CheckQuote build(Long modelId, Long dimensionId, long memberId) {
        // View 0 means no view, so every view's references count and the ID is read as a dimension
        // member.
        return new CheckQuote(modelId, dimensionId, 0L, Collections.singleton(memberId), MemberTypeEnum.Member);
    }

    /**
     * 在视图中检查成员；typeEnum 说明 memberIds 是维度成员 ID 还是视图成员行 ID。
     */
    public static CheckQuote build(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds, MemberTypeEnum typeEnum) {
        // Inside CheckQuote a null view becomes 0 and a null type becomes Member.
        return new CheckQuote(modelId, dimensionId, viewId, memberIds, typeEnum);
    }
}
