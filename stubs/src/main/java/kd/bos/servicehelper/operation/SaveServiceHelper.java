package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.OrmEngine;

/**
 * Stand-in for the host platform's save service: writes objects through the ORM stand-in (insert
 * or update by id, a new id when it has none; entry rows replaced), all in one transaction.
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return OrmEngine.save(dataEntities);
    }

    public static Object[] save(DynamicObjectType type, DynamicObject[] dataEntities, OperateOption option) {
        return OrmEngine.save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        OrmEngine.save(new DynamicObject[] {dataEntity});
    }

    public static void update(DynamicObject[] dataEntities) {
        OrmEngine.save(dataEntities);
    }
}
