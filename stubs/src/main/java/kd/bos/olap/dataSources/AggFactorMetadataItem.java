package kd.bos.olap.dataSources;

/** Stand-in for the host platform's OLAP client: one child of a parent member, with its aggregation operator. */
public class AggFactorMetadataItem {
    private final String name;
    private final AggOperators operator;

    public AggFactorMetadataItem(String name, AggOperators operator) {
        this.name = name;
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    public AggOperators getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return (operator == AggOperators.SUBTRACT ? "-" : "+") + name;
    }
}
