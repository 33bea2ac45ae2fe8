package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.OrmEngine;

/**
 * Stand-in for the host platform's data object: the values of one object by property name of its
 * DynamicObjectType. A reference property holds the referenced object; when it holds only an id
 * (as loaded, or as set by a caller) the object is read from the database on first get. An entry
 * property holds a DynamicObjectCollection of rows. Dotted names ("model.number") follow
 * references; "x_id" is the id of reference x.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                values.put(key(p), new DynamicObjectCollection(((DynamicCollectionProperty) p)._collectionItemPropertyType, this));
            } else if (p instanceof DynamicProperty) {
                values.put(key(p), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    private static String key(IDataEntityProperty p) {
        return p.getName().toLowerCase();
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /** The value of the property at this position of the type. */
    public Object get(int index) {
        return get(type.getProperties().get(index));
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p != null) {
            Object v = values.get(key(p));
            if (p instanceof DynamicComplexProperty && v != null && !(v instanceof DynamicObject)) {
                DynamicObject ref = OrmEngine.loadReference(refEntity((DynamicComplexProperty) p), v);
                if (ref != null) {
                    values.put(key(p), ref);
                }
                return ref;
            }
            return v;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head == null ? null : ((DynamicObject) head).get(name.substring(dot + 1));
        }
        if (name.toLowerCase().endsWith("_id")) {
            p = type.getProperty(name.substring(0, name.length() - 3));
            if (p instanceof DynamicComplexProperty) {
                return idOf(values.get(key(p)));
            }
        }
        throw new IllegalArgumentException("entity type " + type.getName() + " has no property " + name);
    }

    private static String refEntity(DynamicComplexProperty p) {
        if (p instanceof BasedataProp && ((BasedataProp) p).getBaseEntityId() != null) {
            return ((BasedataProp) p).getBaseEntityId();
        }
        return p.getComplexType().getName();
    }

    private static Object idOf(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** The value for the typed getters: a reference counts as its id, so no object is read for it. */
    private Object plain(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p instanceof DynamicComplexProperty) {
            return idOf(values.get(key(p)));
        }
        return get(name);
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null && name.toLowerCase().endsWith("_id")) {
            p = type.getProperty(name.substring(0, name.length() - 3));
            if (!(p instanceof DynamicComplexProperty)) {
                p = null;
            }
        }
        if (p == null) {
            throw new IllegalArgumentException("entity type " + type.getName() + " has no property " + name);
        }
        if (value instanceof DynamicObject && p instanceof DynamicCollectionProperty) {
            throw new IllegalArgumentException("property " + name + " holds rows, not an object");
        }
        values.put(key(p), value);
    }

    public String getString(String name) {
        Object v = plain(name);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = plain(name);
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : Long.parseLong(s);
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = plain(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = plain(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public Date getDate(String name) {
        return (Date) plain(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The primary key value: the primary key property, else the "id" property. */
    public Object getPkValue() {
        DynamicSimpleProperty pk = type.getPrimaryKey();
        if (pk != null) {
            return values.get(key(pk));
        }
        return type.getProperty("id") != null ? values.get("id") : null;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
