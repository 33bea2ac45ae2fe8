package kd.epm.eb.algo.olap;

/** Stand-in for the host platform's embedded MDX engine: a named element of a cube (dimension or member). */
public class OlapElement {
    private final String name;

    public OlapElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
