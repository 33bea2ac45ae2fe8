/*
 * Each constant's key equals its own name, so getEnumByKey("Q2") returns Q2. The lookup scans all
 * nineteen constants with an exact, case-sensitive match, so "q2" and null both give null.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * YearValue 函数的“指定期间”：Y 取年度成员本身，其余取年度下以该 key 结尾的期间成员（如 FY2024.M01）。
 */
public enum PeriodEnum {
    Y("Y"),
    H1("H1"), H2("H2"),
    Q1("Q1"), Q2("Q2"), Q3("Q3"), Q4("Q4"),
    M01("M01"), M02("M02"), M03("M03"), M04("M04"), M05("M05"), M06("M06"),
    M07("M07"), M08("M08"), M09("M09"), M10("M10"), M11("M11"), M12("M12");

    private final String key;

    PeriodEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 按 key 取期间；未知或为空时返回 null。
     */
    public static PeriodEnum getEnumByKey(String key) {
        for (PeriodEnum e : values()) {
            if (e.key.equals(key)) {
                return e;
            }
        }
        return null;
    }
}
