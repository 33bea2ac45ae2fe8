/*
 * Carries two values as one unit whose fields cannot be reassigned; equals and hashCode use both
 * values, so a pair can serve as a map or set key when both values can.
 */
package kd.epm.eb.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * 二元组：两个值 p1、p2 成对传递（例如成员与其所在视图的ID）。
 */
public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final A p1;

    public final B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public static <A, B> Pair<A, B> onePair(A p1, B p2) {
        return new Pair<>(p1, p2);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        // Objects.equals treats two nulls as equal, so (null, 1) equals (null, 1); generic type
        // arguments are not checked at runtime.
        return Objects.equals(p1, other.p1) && Objects.equals(p2, other.p2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p1, p2);
    }

    @Override
    public String toString() {
        return "(" + p1 + ", " + p2 + ")";
    }
}
