package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** Stand-in for the host platform's field property: a simple property stored in one column. */
public class FieldProp extends DynamicSimpleProperty {
}
