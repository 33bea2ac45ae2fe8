package kd.bos.olap.dataSources;

/**
 * Stand-in for the host platform's OLAP client: how a child adds into its parent in the in-memory
 * cube store (plus or minus); NoConsolidationInCurrentDimension leaves it out.
 */
public enum AggOperators {
    PLUS, SUBTRACT, NoConsolidationInCurrentDimension
}
