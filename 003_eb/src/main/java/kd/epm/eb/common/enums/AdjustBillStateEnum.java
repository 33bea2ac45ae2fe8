/*
 * Maps each adjustment bill state to the one-letter code stored on the bill; getShortNumber
 * returns that code.
 */
package kd.epm.eb.common.enums;

/**
 * 预算调整单状态（单据的 billstatus）：暂存 A、已提交 B、审核通过 C。
 */
public enum AdjustBillStateEnum {

    SAVE("A"),
    SUBMIT("B"),
    PASS("C");

    private final String shortNumber;

    AdjustBillStateEnum(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }
}
