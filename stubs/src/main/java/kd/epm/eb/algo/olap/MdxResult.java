package kd.epm.eb.algo.olap;

import java.util.Iterator;
import java.util.List;

/** Stand-in for the host platform's embedded MDX engine: the cells an MDX query gave, in order. */
public class MdxResult {
    private final List<Cell> cells;

    public MdxResult(List<Cell> cells) {
        this.cells = cells;
    }

    public Iterator<Cell> getCellIterator() {
        return cells.iterator();
    }
}
