package kd.bos.olap.dataSources;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's OLAP client: collects rows for a save command and writes them to
 * the in-memory cube store on flush, all or none. Rows not flushed are dropped on close.
 */
public class OlapDataWriter implements Closeable {
    private final Cube cube;
    private final SaveCommandInfo command;
    private final List<Object[]> rows = new ArrayList<>();

    OlapDataWriter(Cube cube, SaveCommandInfo command) {
        this.cube = cube;
        this.command = command;
    }

    /** One row: the measures' values, then the members of the command's dimensions. */
    public void setValues(Object[] values) {
        rows.add(values.clone());
    }

    public void flush() {
        try {
            cube.write(command, rows);
        } finally {
            rows.clear();
        }
    }

    @Override
    public void close() {
        rows.clear();
    }
}
