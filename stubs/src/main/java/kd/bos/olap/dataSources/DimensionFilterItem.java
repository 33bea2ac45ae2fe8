package kd.bos.olap.dataSources;

import java.util.List;

/** Stand-in for the host platform's OLAP client: the members a command is limited to in one dimension. */
public class DimensionFilterItem {
    private final String dimension;
    private final List<String> members;

    public DimensionFilterItem(String dimension, List<String> members) {
        this.dimension = dimension;
        this.members = members;
    }

    public String getDimension() {
        return dimension;
    }

    public List<String> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return dimension + members;
    }
}
