package kd.epm.eb.common.utils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;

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
        DynamicObjectType type = BusinessDataServiceHelper.newDynamicObject(entityNumber).getDynamicObjectType();
        IDataEntityProperty property = type.getProperty(field);
        if (property == null) {
            return true;
        }
        Integer maxLength = DB.query(BgBaseConstant.epm,
                "select character_maximum_length from information_schema.columns where lower(table_name) = ? and lower(column_name) = ?",
                new Object[]{type.getAlias().toLowerCase(), property.getAlias().toLowerCase()},
                rs -> rs.next() && rs.getObject(1) != null ? rs.getInt(1) : null);
        return maxLength == null || value.length() <= maxLength;
    }
}
