package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the host platform's data model of a form: the form's entity type, its field values by field key
 * and the data entity the form edits (the object loaded for it, null for none).
 */
public interface IDataModel {
    MainEntityType getDataEntityType();

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();
}
