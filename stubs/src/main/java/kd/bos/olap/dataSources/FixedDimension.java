package kd.bos.olap.dataSources;

/** Stand-in for the host platform's OLAP client: a dimension whose member is the same for every row a writer gets. */
public class FixedDimension {
    private final String dimension;
    private final String member;

    public FixedDimension(String dimension, String member) {
        this.dimension = dimension;
        this.member = member;
    }

    public String getDimension() {
        return dimension;
    }

    public String getMember() {
        return member;
    }
}
