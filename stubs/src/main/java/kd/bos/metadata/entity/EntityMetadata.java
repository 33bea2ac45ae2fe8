package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.Field;

/** Stand-in for the host platform's design-time entity metadata: the fields added to the entity. */
public class EntityMetadata {
    private final List<Field> items = new ArrayList<>();

    public List<Field> getItems() {
        return items;
    }
}
