package kd.bos.servicehelper.operation;

import kd.bos.orm.OrmEngine;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's delete service: deletes the matching objects and their entry rows. */
public class DeleteServiceHelper {

    /** Returns how many objects were deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        return OrmEngine.delete(entityName, filters);
    }
}
