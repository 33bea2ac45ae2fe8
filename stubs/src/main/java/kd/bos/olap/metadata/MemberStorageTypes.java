package kd.bos.olap.metadata;

/**
 * Stand-in for the host platform's OLAP client: how a cube member gets its value in the in-memory
 * cube store. Stored members hold the cells written to them; the two dynamic kinds are computed from
 * their aggregation factors when read.
 */
public enum MemberStorageTypes {
    Stored, DynamicCalc, DynamicCalcAndStored
}
