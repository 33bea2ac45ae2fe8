package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.OrmEngine;

/** Stand-in for the host platform's metadata service: entity types from eb-entities.json. */
public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return OrmEngine.type(entityName);
    }
}
