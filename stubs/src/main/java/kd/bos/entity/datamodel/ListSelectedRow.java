package kd.bos.entity.datamodel;

import java.util.Map;

/** Stand-in for the host platform's selected row of a list or selector: the selected record's primary key and extra data about it. */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private Map<String, Object> dataMap;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }
}
