/*
 * Returns the entity type name of a business object, or null when the object or its type is
 * absent.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务单据实体工具。
 */
public class EntityUtils {

    private EntityUtils() {
    }

    /**
     * 单据的实体编码（单据类型）；单据或其类型为空时返回 null
     */
    public static String getEntityNumber(DynamicObject bizObj) {
        if (bizObj == null || bizObj.getDataEntityType() == null) {
            return null;
        }
        // The entity type's name is the bill type number used to look up control settings.
        return bizObj.getDataEntityType().getName();
    }
}
