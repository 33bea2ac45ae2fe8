package kd.bos.lang;

/** Stand-in for the host platform's languages. */
public enum Lang {
    zh_CN, en_US, zh_TW;

    /** The language of a code such as "zh_CN" (default zh_CN). */
    public static Lang from(String code) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(code)) {
                return lang;
            }
        }
        return zh_CN;
    }
}
