package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the host platform's main entity type: an entity of eb-entities.json (alias = its table). */
public class MainEntityType extends DynamicObjectType {
    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }
}
