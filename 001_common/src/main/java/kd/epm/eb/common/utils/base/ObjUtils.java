/*
 * Null-tolerant conversions of loosely typed values.
 */
package kd.epm.eb.common.utils.base;

/**
 * 对象取值：null 安全的类型转换
 */
public class ObjUtils {

    public static String getString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    /**
     * 数字取其 long 值，文本按十进制解析；null 为 null
     */
    public static Long getLong(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number) {
            // A fractional number is truncated, so 3.7 gives 3.
            return ((Number) obj).longValue();
        }
        // Surrounding spaces are dropped; text that is not a whole decimal number throws
        // NumberFormatException.
        return Long.valueOf(obj.toString().trim());
    }
}
