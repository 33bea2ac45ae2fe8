package kd.epm.eb.common.utils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 实体元数据工具
 */
public class MetaUtils {

    /**
     * Whether the value fits the length of the field's column; a field without a text length
     * counts as fitting.
     */
    public static boolean verifyMetaLength(String entityNumber, String field, String value) {
        if (value == null) {
            return true;
        }
        // A new object is built only to read the entity's type.
        DynamicObjectType type = BusinessDataServiceHelper.newDynamicObject(entityNumber).getDynamicObjectType();
        IDataEntityProperty property = type.getProperty(field);
        // A field that is not a text field, or is unknown, always fits.
        if (!(property instanceof TextProp)) {
            return true;
        }
        int maxLength = ((TextProp) property).getMaxLenth();
        // A length of zero or less means no limit; length counts UTF-16 characters, not bytes.
        return maxLength <= 0 || value.length() <= maxLength;
    }
}
