/*
 * Each constant's number is the lowercase form of its own name; for example, QUARTER_ADDUP stores
 * quarter_addup.
 */
package kd.epm.eb.common.enums;

/**
 * 预算控制期间类型：按哪一段期间查询与控制预算余额。
 */
public enum BgControlSettingTypeEnum {
    MONTH("month"),
    QUARTER("quarter"),
    QUARTER_ADDUP("quarter_addup"),
    HALFYEAR("halfyear"),
    HALFYEAR_ADDUP("halfyear_addup"),
    QUARTER_HALFYEAR_ADDUP("quarter_halfyear_addup"),
    MONTH_BY_YEAR_CURR_GROSS("month_by_year_curr_gross"),
    YEAR("year");

    private final String number;

    BgControlSettingTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
