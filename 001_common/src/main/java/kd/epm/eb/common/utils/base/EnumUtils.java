/*
 * Tests whether an enum value is one of a list of constants.
 */
package kd.epm.eb.common.utils.base;

/**
 * 枚举工具。
 */
public class EnumUtils {

    /**
     * value 是否等于给出的任一枚举值。
     */
    @SafeVarargs
    public static <E extends Enum<E>> boolean equalsAny(E value, E... candidates) {
        if (candidates == null) {
            return false;
        }
        for (E candidate : candidates) {
            // Enum constants are singletons, so identity comparison is exact; a null value matches
            // only a null candidate.
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }
}
