package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform's OLAP client: opens a writer on the in-memory cube store. Each
 * row is the measures' values, then the members of the dimensions, in the order given here; fixed
 * dimensions add the same member to every row. Increment adds to what is stored. Cells in a lock
 * rule's range are skipped, or refused when disallowLockData is set, unless ignoreDataLock is set.
 */
public class SaveCommandInfo extends CommandInfo {
    private final List<String> dimensions = new ArrayList<>();
    private String[] measures = new String[0];
    private List<FixedDimension> fixedDimensions = new ArrayList<>();
    private boolean increment;
    private boolean ignoreDataLock;
    private boolean disallowLockData;

    public void addDimensions(String[] names) {
        dimensions.addAll(Arrays.asList(names));
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public String[] getMeasures() {
        return measures;
    }

    public void setMeasures(String[] measures) {
        this.measures = measures;
    }

    public List<FixedDimension> getFixedDimensions() {
        return fixedDimensions;
    }

    public void setFixedDimensions(List<FixedDimension> fixedDimensions) {
        this.fixedDimensions = fixedDimensions == null ? new ArrayList<>() : fixedDimensions;
    }

    public boolean isIncrement() {
        return increment;
    }

    public void setIncrement(boolean increment) {
        this.increment = increment;
    }

    public boolean isIgnoreDataLock() {
        return ignoreDataLock;
    }

    public void setIgnoreDataLock(boolean ignoreDataLock) {
        this.ignoreDataLock = ignoreDataLock;
    }

    public boolean isDisallowLockData() {
        return disallowLockData;
    }

    public void setDisallowLockData(boolean disallowLockData) {
        this.disallowLockData = disallowLockData;
    }
}
