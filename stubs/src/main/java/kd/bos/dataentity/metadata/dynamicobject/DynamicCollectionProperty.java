package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Stand-in for the host platform's collection property (entry rows): its value is a DynamicObjectCollection. */
public class DynamicCollectionProperty extends DynamicProperty {
    public DynamicObjectType _collectionItemPropertyType;

    public DynamicCollectionProperty() {
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name);
        this._collectionItemPropertyType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return _collectionItemPropertyType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(_collectionItemPropertyType, null);
    }
}
