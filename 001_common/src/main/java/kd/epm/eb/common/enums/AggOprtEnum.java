/*
 * Maps each aggregation sign to the operation name used by the engine.
 */
package kd.epm.eb.common.enums;

/**
 * 成员汇总方式（汇总符号）。
 */
public enum AggOprtEnum {

    ADD("+", "PLUS"),
    SUBSTRACT("-", "SUBTRACT"),
    SKIP("~", "SKIP");

    private final String sign;

    /** 多维引擎中的汇总运算名 */
    private final String name;

    AggOprtEnum(String sign, String name) {
        this.sign = sign;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Scans all constants; an unknown sign returns null, and a null sign also returns null because
     * e.sign.equals(null) is false.
     */
    public static AggOprtEnum getAggOprtEnumBySign(String sign) {
        for (AggOprtEnum e : values()) {
            if (e.sign.equals(sign)) {
                return e;
            }
        }
        return null;
    }
}
