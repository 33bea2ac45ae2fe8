package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform's OLAP client: assignments run on the cells of the main measure
 * in the in-memory cube store. For each expression item, in order, the targets are the stored cells
 * that match the filters (the left side's dimensions are not filtered), moved to the left side's
 * members; each target gets the expression's value, and a null value deletes it. The main
 * dimension only names the dimension the caller splits the work on.
 */
public class ComputingCommandInfo extends CommandInfo {
    private List<DimensionFilterItem> filter = new ArrayList<>();
    private final List<FelLambdaExpressionItem> expressionItems = new ArrayList<>();
    private String mainMeaName;
    private String mainDimName;

    public void addFilter(String dimension, String[] members) {
        filter.add(new DimensionFilterItem(dimension, Arrays.asList(members)));
    }

    public List<DimensionFilterItem> getFilter() {
        return filter;
    }

    public void setFilter(List<DimensionFilterItem> filter) {
        this.filter = filter == null ? new ArrayList<>() : filter;
    }

    public List<FelLambdaExpressionItem> getExpressionItems() {
        return expressionItems;
    }

    public String getMainMeaName() {
        return mainMeaName;
    }

    public void setMainMeaName(String mainMeaName) {
        this.mainMeaName = mainMeaName;
    }

    public void setMainDimName(String mainDimName) {
        this.mainDimName = mainDimName;
    }

    @Override
    public String toString() {
        return "compute " + mainMeaName + " on " + mainDimName + " " + expressionItems + " where " + filter;
    }
}
