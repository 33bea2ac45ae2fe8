package kd.bos.dataentity.metadata.dynamicobject;

/** Stand-in for the host platform's simple (one column) property; one of them may be the primary key. */
public class DynamicSimpleProperty extends DynamicProperty {
    private boolean primaryKey;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name) {
        super(name);
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
