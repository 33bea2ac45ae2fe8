/*
 * Holds one dropdown setting for an import template column.
 */
package kd.epm.eb.common.utils.excel;

/**
 * 导入模板某一列的下拉选项：列序号（从 0 起）与可选的值。
 */
public class CellDropdown {

    private int colIndex;

    private String[] values;

    public CellDropdown() {
    }

    public CellDropdown(int colIndex, String[] values) {
        this.colIndex = colIndex;
        // The array is stored as given, not copied, so later changes to it show here.
        this.values = values;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
