package kd.bos.olap.dataSources;

/**
 * Stand-in for the host platform's OLAP client: the dynamic aggregation version a select asks for
 * (set by the project through reflection). The in-memory cube store aggregates the same way for both.
 */
public enum DynamicCalcVersion {
    V1, V2
}
