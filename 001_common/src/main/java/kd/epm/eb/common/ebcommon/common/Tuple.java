/*
 * Immutable holder of three values; create is a static factory that does the same as the
 * constructor. No getters are defined, so the values cannot be read back.
 */
package kd.epm.eb.common.ebcommon.common;

/**
 * Three values kept together.
 */
public class Tuple<A, B, C> {

    private final A item1;

    private final B item2;

    private final C item3;

    public Tuple(A item1, B item2, C item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }

    public static <A, B, C> Tuple<A, B, C> create(A item1, B item2, C item3) {
        return new Tuple<>(item1, item2, item3);
    }
}
