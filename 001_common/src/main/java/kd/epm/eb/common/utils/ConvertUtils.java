/*
 * Converts loosely typed values (numbers, text, dates) into BigDecimal, Long, rounded text or
 * Date, treating null and blank text as no value. equalValue relies on toDecimal, so whether it
 * compares by number or by text follows toDecimal's rules. The two date methods share the two
 * fixed patterns below.
 */
package kd.epm.eb.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 取值类型转换。
 */
public class ConvertUtils {

    /**
     * Each call builds a new SimpleDateFormat from these patterns, so no formatter instance is
     * shared between threads.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 转为 BigDecimal：null 与空白文本为 null，数字原样换算，其余按文本解析，不是数值时抛出 NumberFormatException。
     */
    public static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Integral boxes go through longValue, which is exact for them. Other Number types such as
        // Double use their decimal text, so 0.1d becomes exactly 0.1 rather than its binary
        // expansion.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        return new BigDecimal(text);
    }

    /**
     * 转为 Long：null 与空白文本为 null，数字取整，其余按文本解析。
     */
    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        // Fractional numbers are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. Text
        // such as "2.9" is first parsed as a decimal and then truncated the same way.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        return new BigDecimal(text).longValue();
    }

    /**
     * 两个取值是否相等：都为 null 时相等；都可转为数值时按数值比较（1 与 1.00 相等），否则按文本比较。
     */
    public static boolean equalValue(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return value1 == value2;
        }
        // Text that is not a number makes toDecimal throw, and the catch falls through to text
        // comparison. So "abc" equals only "abc", while 1 and "1.00" compare equal as numbers.
        try {
            BigDecimal d1 = toDecimal(value1);
            BigDecimal d2 = toDecimal(value2);
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2) == 0;
            }
        } catch (NumberFormatException ex) {
            // 非数值按文本比较
        }
        return value1.toString().equals(value2.toString());
    }

    /**
     * 保留 scale 位小数（四舍五入）的文本，例如 (33.3333, 2) 得 "33.33"；null 为 "0"。
     */
    public static String formatDouble(Double value, int scale) {
        if (value == null) {
            return "0";
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 日期转文本 "yyyy-MM-dd HH:mm:ss"；null 为 null。
     */
    public static String toString(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    /**
     * 文本转日期，接受 "yyyy-MM-dd HH:mm:ss" 与 "yyyy-MM-dd"；空白为 null，其余格式抛出 IllegalArgumentException。
     */
    public static Date toDate(String text) {
        if (StringUtils.isEmpty(text) || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        try {
            // The pattern is chosen by length alone. Any text longer than the ten characters of
            // the date pattern is parsed as date-time, so a date followed only by an hour fails
            // with IllegalArgumentException.
            return new SimpleDateFormat(value.length() > DATE_FORMAT.length() ? DATE_TIME_FORMAT : DATE_FORMAT).parse(value);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("not a date: " + text, ex);
        }
    }
}
