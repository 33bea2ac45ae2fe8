package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** Stand-in for the host platform's entity type: a named type (alias = its table) with properties. */
public interface IDataEntityType {
    String getName();

    String getAlias();

    DataEntityPropertyCollection getProperties();
}
