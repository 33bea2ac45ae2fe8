package kd.bos.entity;

import kd.bos.orm.OrmEngine;

/** Stand-in for the host platform's entity metadata cache: entity types from eb-entities.json, built once. */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return OrmEngine.type(entityName);
    }
}
