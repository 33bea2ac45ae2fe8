package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.OrmEngine;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's business data service: whole objects of an entity (all fields
 * and entry rows; the select list only names what the caller reads), loaded through the ORM
 * stand-in. The "FromCache" variants read the database too, so they never return stale data.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(OrmEngine.type(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return OrmEngine.load(entityName, filters, null, 0, 0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return OrmEngine.load(entityName, filters, orderBy, 0, 0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return OrmEngine.load(entityName, filters, orderBy, 0, top);
    }

    /** One page of the objects; pageIndex counts from 0. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize) {
        return OrmEngine.load(entityName, filters, orderBy, pageIndex * pageSize, pageSize);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return OrmEngine.loadByIds(type.getName(), Arrays.asList(pkArray));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return OrmEngine.loadReference(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return OrmEngine.loadReference(entityName, pk);
    }

    /** The first matching object, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = OrmEngine.load(entityName, filters, null, 0, 1);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    /** The matching objects by id. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : OrmEngine.load(entityName, filters, null, 0, 0)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    /** Drops the cached objects of the entity; the stand-in reads the database every time, so there are none. */
    public static void removeCache(String entityName) {
    }
}
