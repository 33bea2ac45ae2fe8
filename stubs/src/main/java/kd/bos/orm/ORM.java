package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's ORM entry point: queries and new objects through the ORM stand-in. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return OrmEngine.queryDataSet(entityName, selectFields, filters, null, 0);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return OrmEngine.queryDataSet(entityName, selectFields, filters, orderBy, 0);
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(OrmEngine.type(entityName));
    }
}
