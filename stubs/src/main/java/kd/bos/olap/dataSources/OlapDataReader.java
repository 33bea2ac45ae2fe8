package kd.bos.olap.dataSources;

import java.io.Closeable;
import java.util.List;

/** Stand-in for the host platform's OLAP client: the rows of a select on the in-memory cube store, read in order. */
public class OlapDataReader implements Closeable {
    private final List<Object[]> rows;
    private final int fieldCount;
    private int index = -1;

    OlapDataReader(List<Object[]> rows, int fieldCount) {
        this.rows = rows;
        this.fieldCount = fieldCount;
    }

    public boolean next() {
        if (index < rows.size()) {
            index++;
        }
        return index < rows.size();
    }

    public int getFieldCount() {
        return fieldCount;
    }

    /** Copies the current row into the given array. */
    public void getValues(Object[] values) {
        System.arraycopy(rows.get(index), 0, values, 0, Math.min(values.length, fieldCount));
    }

    @Override
    public void close() {
        index = rows.size();
    }
}
