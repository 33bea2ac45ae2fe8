package kd.bos.olap.dataSources;

/**
 * Stand-in for the host platform's OLAP client: the distinct member combinations of the selected
 * dimensions among the stored cells that match the filters (a filter on a parent matches the cells
 * of its descendants). Rows hold only the members, no values.
 */
public class DistinctSelectCommandInfo extends SelectCommandInfo {
}
