/*
 * Shared string constants: "1" as the true flag, and short codes for red, green, gray and blue.
 */
package kd.epm.eb.common.utils.compress.object;

public class CompressConstants {
    public static final String TRUE_STR = "1";

    public static final String COLOR_RED = "r";
    public static final String COLOR_GREEN = "g";
    public static final String COLOR_GRAY = "gr";
    public static final String COLOR_BLUE = "b";

}
