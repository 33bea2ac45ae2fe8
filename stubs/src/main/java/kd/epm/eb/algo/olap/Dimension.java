package kd.epm.eb.algo.olap;

/** Stand-in for the host platform's embedded MDX engine: a dimension of an MDX result, by its name. */
public class Dimension extends OlapElement {
    public Dimension(String name) {
        super(name);
    }
}
