package kd.bos.olap.dataSources;

import kd.bos.olap.common.PropertyBag;

/** Stand-in for the host platform's OLAP client: what every command carries, its named properties (trace, audit). */
public abstract class CommandInfo {
    private final PropertyBag properties;

    protected CommandInfo() {
        this(new PropertyBag());
    }

    protected CommandInfo(PropertyBag properties) {
        this.properties = properties == null ? new PropertyBag() : properties;
    }

    public PropertyBag getProperties() {
        return properties;
    }
}
