/*
 * Pairs each control-message type with a number used for lookup and with a localized title. The
 * title is resolved again on every call to getTitle.
 */
package kd.epm.eb.common.enums;

/**
 * 预算控制提示信息的类型：决定提示的标题。
 */
public enum ControlMessageTypeEnum {
    /**
     * 超预算提示
     */
    BEYOND_BUDGET_TIP("beyondbudgettip", new MultiLangEnumBridge("可用预算余额不足：", "ControlMessageTypeEnum_0", "epm-eb-common"));

    private final String number;

    private final MultiLangEnumBridge title;

    ControlMessageTypeEnum(String number, MultiLangEnumBridge title) {
        this.number = number;
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        // Loads the title through MultiLangEnumBridge on every call, so it follows the current
        // language.
        return title.loadKDString();
    }

    /**
     * Searches the constants one by one. It returns null for an unknown number and for null,
     * because equals(null) is false.
     */
    public static ControlMessageTypeEnum getByNumber(String number) {
        for (ControlMessageTypeEnum type : values()) {
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}
