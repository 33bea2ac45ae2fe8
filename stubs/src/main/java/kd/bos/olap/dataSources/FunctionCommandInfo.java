package kd.bos.olap.dataSources;

import kd.bos.olap.common.PropertyBag;

/**
 * Stand-in for the host platform's OLAP client: a named server function with text arguments,
 * answered by the in-memory cube store with a property bag (see OlapCommand.executeFunction for the
 * functions it knows).
 */
public class FunctionCommandInfo extends CommandInfo {
    private final String name;

    public FunctionCommandInfo(String name, PropertyBag arguments) {
        super(arguments);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + getProperties();
    }
}
