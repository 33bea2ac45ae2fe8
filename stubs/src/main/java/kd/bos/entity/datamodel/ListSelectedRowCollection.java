package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the host platform's selected rows of a list or selector. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;
}
