package kd.epm.eb.common.shrek.controller;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

/**
 * Rows of a cube query as an iterator; closing it releases the reader and its connection.
 */
public class ShrekOlapReader implements AutoCloseable, Iterator<Object[]> {

    private final OlapConnection conn;
    private final OlapDataReader reader;
    /**
     * The row read ahead; null means none is buffered.
     */
    private Object[] current = null;

    public ShrekOlapReader(OlapConnection conn, OlapDataReader reader) {
        this.conn = conn;
        this.reader = reader;
    }

    /**
     * Reads ahead one row; calling it again before next() does not skip a row.
     */
    @Override
    public boolean hasNext() {
        // A null reader reads as an empty result.
        if (current == null && reader != null && reader.next()) {
            current = new Object[reader.getFieldCount()];
            reader.getValues(current);
        }
        return current != null;
    }

    @Override
    public Object[] next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object[] row = current;
        // Cleared so the next hasNext reads a fresh row.
        current = null;
        return row;
    }

    @Override
    public void close() {
        // The reader is closed before its connection. Close works whether or not iteration
        // finished.
        ShrekOlapUtils.close(reader);
        ShrekOlapUtils.close(conn);
    }
}
