/*
 * Treats null, zero, blank text and the text "0" as a missing id, and converts loose id values to
 * Long. isNull and toLong accept any object, while isEmptyLong and equals work only on Long.
 * toLongs applies toLong to a whole collection.
 */
package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ID工具：ID为空或为0都视为"无ID"。
 */
public class IDUtils {

    /**
     * 为null、数值0、空文本或文本"0"时为真
     */
    public static boolean isNull(Object id) {
        if (id == null) {
            return true;
        }
        if (id instanceof Number) {
            // Every Number is first reduced with longValue, so a fractional value below one, such
            // as 0.5, also counts as no id.
            return ((Number) id).longValue() == 0L;
        }
        if (id instanceof CharSequence) {
            String s = id.toString().trim();
            return s.isEmpty() || "0".equals(s);
        }
        // Objects that are neither numbers nor text always count as present.
        return false;
    }

    public static boolean isNotNull(Object id) {
        return !isNull(id);
    }

    public static boolean isEmptyLong(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotEmptyLong(Long id) {
        return !isEmptyLong(id);
    }

    /**
     * 转为Long：数值取其长整值，文本按十进制解析；null、空文本、不是数字的文本为null。
     */
    public static Long toLong(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof Long) {
            return (Long) id;
        }
        if (id instanceof Number) {
            // Non-Long numbers are truncated, so 7.9 becomes 7.
            return ((Number) id).longValue();
        }
        String s = id.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            // 非数字的文本（如版本号 "1.0"）不是ID
            return null;
        }
    }

    /**
     * 逐个转为Long（保持顺序，去重，跳过空值）
     */
    public static Set<Long> toLongs(Collection<?> ids) {
        Set<Long> result = new LinkedHashSet<>();
        if (ids == null) {
            return result;
        }
        for (Object id : ids) {
            Long l = toLong(id);
            if (l != null) {
                result.add(l);
            }
        }
        return result;
    }

    /**
     * 两个ID的值相同（都为空也相同）
     */
    public static boolean equals(Long id1, Long id2) {
        if (id1 == null || id2 == null) {
            return id1 == id2;
        }
        // Comparing longValue avoids using == on boxed Longs, which would compare object identity
        // for values outside the cached range.
        return id1.longValue() == id2.longValue();
    }
}
