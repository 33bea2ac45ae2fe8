package kd.bos.dataentity.metadata;

/** Stand-in for the host platform's entity property: a name, and the column (alias) it is stored in. */
public interface IDataEntityProperty {
    String getName();

    String getAlias();

    boolean isDbIgnore();
}
