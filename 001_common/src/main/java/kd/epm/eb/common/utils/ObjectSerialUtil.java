package kd.epm.eb.common.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 对象与文本（Base64 的 Java 序列化）互转，用于把对象放入页面缓存。
 */
public class ObjectSerialUtil {

    public static String toByteSerialized(Object object) {
        return SerializationUtils.serializeToBase64(object);
    }

    public static Object deSerializedBytes(String serialized) {
        // Null or empty text reads back as null instead of failing.
        if (StringUtils.isEmpty(serialized)) {
            return null;
        }
        return SerializationUtils.deSerializeFromBase64(serialized);
    }

    /**
     * The object's field values (a referenced object by its id; entry rows are left out).
     */
    public static String toSerializedToDynaObj(DynamicObject object) {
        HashMap<String, Object> values = new HashMap<>();
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            Object value = object.get(property);
            if (value instanceof DynamicObject) {
                // A referenced object is stored as its primary key only. Reading it back sets the
                // key, not a loaded object.
                value = ((DynamicObject) value).getPkValue();
            }
            // Null values are kept so they are written back as null. Entry collections and values
            // that are not Serializable are dropped.
            if (value == null || value instanceof Serializable && !(value instanceof DynamicObjectCollection)) {
                values.put(property.getName(), value);
            }
        }
        return toByteSerialized(values);
    }

    /**
     * A collection becomes the serialized list of its serialized objects, so each one is read back
     * with deSerializedToDynaObj.
     */
    public static String toSerializedToDynaObj(DynamicObjectCollection objects) {
        List<String> serializedList = new ArrayList<>(objects.size());
        for (DynamicObject object : objects) {
            serializedList.add(toSerializedToDynaObj(object));
        }
        return toByteSerialized(serializedList);
    }

    /**
     * A new object of the entity with the serialized field values.
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject deSerializedToDynaObj(String entityNumber, String serialized) {
        // The text must come from the single-object toSerializedToDynaObj. A collection's text
        // holds a list, not a map, and fails this cast.
        Map<String, Object> values = (Map<String, Object>) deSerializedBytes(serialized);
        if (values == null) {
            return null;
        }
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entityNumber);
        values.forEach(object::set);
        return object;
    }
}
