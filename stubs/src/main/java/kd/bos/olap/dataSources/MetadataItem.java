package kd.bos.olap.dataSources;

/** Stand-in for the host platform's OLAP client: a named item of a metadata command. */
public class MetadataItem {
    private final String name;

    public MetadataItem(String name) {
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
