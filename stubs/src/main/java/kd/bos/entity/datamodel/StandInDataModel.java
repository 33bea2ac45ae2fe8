package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the host platform's data model, made by the runner (or a test) with the view of a form:
 * it holds the form's entity type and the field values set on it by field key. The object a form edits (the runner
 * loads it) is kept as the data entity: its fields and entry rows are read and changed on that object.
 */
public class StandInDataModel implements IDataModel {
    private final MainEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();
    private DynamicObject dataEntity;

    public StandInDataModel(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** The form's own field values (not those of the data entity), by field key. */
    public Map<String, Object> getValues() {
        return values;
    }
}
