/*
 * Adds no behaviour to the parent pair; the constructor passes both values straight to it.
 */
package kd.epm.eb.common.ebcommon.common;

/**
 * 二元组，与 kd.epm.eb.common.Pair 相同（p1、p2），供 ebcommon 包下的调用方使用。
 */
public class Pair<A, B> extends kd.epm.eb.common.Pair<A, B> {

    private static final long serialVersionUID = 1L;

    public Pair(A p1, B p2) {
        super(p1, p2);
    }
}
