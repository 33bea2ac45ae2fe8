/*
 * Fixed outcome of MemberQuote.checkQuoteResult, set once in the constructor with no setters.
 */
package kd.epm.eb.business.quote;

/**
 * 成员引用检查的结果：是否有引用，有引用时的提示信息（没有时为空串）。
 */
public class QuoteCheckResult {

    private final boolean hasQuote;
    private final String msg;

    public QuoteCheckResult(boolean hasQuote, String msg) {
        this.hasQuote = hasQuote;
        this.msg = msg;
    }

    public boolean isHasQuote() {
        return hasQuote;
    }

    public String getMsg() {
        return msg;
    }
}
