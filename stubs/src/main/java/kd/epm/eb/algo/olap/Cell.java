package kd.epm.eb.algo.olap;

/** Stand-in for the host platform's embedded MDX engine: one cell of an MDX result, its members and its value. */
public class Cell {
    private final Member[] memberContext;
    private final Object value;

    public Cell(Member[] memberContext, Object value) {
        this.memberContext = memberContext;
        this.value = value;
    }

    public Member[] getMemberContext() {
        return memberContext;
    }

    public Object getValue() {
        return value;
    }
}
