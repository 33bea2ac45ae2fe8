/*
 * Decides from a system property whether a given group and sign should log.
 */
package kd.epm.eb.common.utils;

/**
 * 按分组和标识开关的日志。
 * <p>
 * 开启的分组和标识由设置 eb.log.signs 给出（逗号分隔，"分组" 开启该组所有标识，"分组.标识" 只开启一个标识）；
 * 未设置时都不记。
 * </p>
 */
public class LogSignHelper {

    public static final String SETTING = "eb.log.signs";

    public static boolean needLog(String groupNum, String logSign) {
        String signs = System.getProperty(SETTING);
        if (StringUtils.isEmpty(signs) || StringUtils.isEmpty(groupNum)) {
            return false;
        }
        // With eb.log.signs set to "a, b.x", group a logs every sign and group b logs only sign x.
        // Entries are trimmed, so spaces after the commas are allowed.
        for (String sign : signs.split(",")) {
            sign = sign.trim();
            if (sign.equals(groupNum) || sign.equals(groupNum + "." + logSign)) {
                return true;
            }
        }
        return false;
    }
}
