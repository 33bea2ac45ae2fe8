/*
 * Maps stored integer indexes to F7 range types; indexOf never returns null.
 */
package kd.epm.eb.common.enums;

/**
 * 成员F7可选的范围项类型：默认、全部、精简、自定义。
 */
public enum F7RangeTypeEnum {
    DEFAULT(0),
    ALL(1),
    MINI(2),
    CUSTOMIZE(3);

    /**
     * Has no getter and is read only by indexOf: 2 gives MINI, and an unknown 9 gives DEFAULT.
     */
    private final int index;

    F7RangeTypeEnum(int index) {
        this.index = index;
    }

    /**
     * An unknown index gives DEFAULT.
     */
    public static F7RangeTypeEnum indexOf(int index) {
        for (F7RangeTypeEnum type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return DEFAULT;
    }
}
