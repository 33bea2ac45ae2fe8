/*
 * Null-tolerant conversion to BigDecimal.
 */
package kd.epm.eb.common.utils.convert;

import java.math.BigDecimal;

/**
 * 值的类型转换。
 */
public class Convert {

    /**
     * 转为 BigDecimal：null 或空文本为 null，数值和数值文本按其十进制写法转换；其它文本抛 NumberFormatException。
     */
    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // Going through the text keeps the written digits, so a Double 0.1 becomes exactly 0.1,
        // not the binary approximation that new BigDecimal(double) gives.
        return new BigDecimal(text);
    }
}
