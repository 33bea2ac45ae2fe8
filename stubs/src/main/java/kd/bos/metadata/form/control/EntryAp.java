package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

/** Stand-in for the host platform's design-time entry (grid) metadata: its column controls, rows per page and sort/filter mode. */
public class EntryAp extends ContainerAp {
    private int pageRow;
    private int orderAndFilter;

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public int getOrderAndFilter() {
        return orderAndFilter;
    }

    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }
}
