package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform's OLAP client: a select on the in-memory cube store. Rows are the
 * measures' values, then the members of the selected dimensions. A filter limits a dimension to its
 * members (a dynamic parent gives the aggregate of its descendants); a selected dimension without
 * filter gives the stored members; other dimensions are summed over.
 */
public class SelectCommandInfo extends CommandInfo {
    private final List<String> dimensions = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();
    private final List<DimensionFilterItem> filters = new ArrayList<>();
    private boolean excludeNull;
    private boolean excludeDynamicCalcResult;
    private boolean excludeNullOrDefault;
    private int top;
    /** Set by the project through reflection (BgmdShrekDao); the store computes dynamic members one way for both. */
    private DynamicCalcVersion _dynamicCalcVersion = DynamicCalcVersion.V1;

    public void addFilter(String dimension, String[] members) {
        filters.add(new DimensionFilterItem(dimension, Arrays.asList(members)));
    }

    public List<DimensionFilterItem> getFilters() {
        return filters;
    }

    public void addMeasures(String[] names) {
        measures.addAll(Arrays.asList(names));
    }

    public List<String> getMeasures() {
        return measures;
    }

    public void addDims(String[] names) {
        dimensions.addAll(Arrays.asList(names));
    }

    public void setDimensions(List<String> names) {
        dimensions.clear();
        dimensions.addAll(names);
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public boolean isExcludeNull() {
        return excludeNull;
    }

    /** Leaves out rows whose values are all null. */
    public void setExcludeNull(boolean excludeNull) {
        this.excludeNull = excludeNull;
    }

    public boolean isExcludeDynamicCalcResult() {
        return excludeDynamicCalcResult;
    }

    /** Reads only the stored cells themselves, no aggregates of dynamic members. */
    public void setExcludeDynamicCalcResult(boolean excludeDynamicCalcResult) {
        this.excludeDynamicCalcResult = excludeDynamicCalcResult;
    }

    public boolean isExcludeNullOrDefault() {
        return excludeNullOrDefault;
    }

    /** Leaves out rows whose values are all null, zero or empty text. */
    public void setExcludeNullOrDefault(boolean excludeNullOrDefault) {
        this.excludeNullOrDefault = excludeNullOrDefault;
    }

    public int getTop() {
        return top;
    }

    /** At most this many rows; 0 means no limit. */
    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + measures + " by " + dimensions + " where " + filters;
    }
}
