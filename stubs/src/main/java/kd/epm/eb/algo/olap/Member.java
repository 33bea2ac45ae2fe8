package kd.epm.eb.algo.olap;

/** Stand-in for the host platform's embedded MDX engine: a member of an MDX result cell's context, with its dimension. */
public class Member extends OlapElement {
    private final Dimension dimension;

    public Member(Dimension dimension, String name) {
        super(name);
        this.dimension = dimension;
    }

    public Dimension getDimension() {
        return dimension;
    }
}
