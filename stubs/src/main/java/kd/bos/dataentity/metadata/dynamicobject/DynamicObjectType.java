package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the host platform's dynamic entity type: name, alias (the table), route key and the
 * ordered properties that DynamicObjects of this type hold. Entity types of eb-entities.json are
 * built by the ORM stand-in; query results get a type of their selected fields.
 */
public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String alias;
    private boolean dbIgnore;
    private String dbRouteKey;
    private String extendName;
    private IDataEntityType parent;
    private boolean unmodifiable;
    protected final DynamicPropertyCollection _properties = new DynamicPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @SuppressWarnings("unused")
    private void setUnmodifiable(boolean unmodifiable) {
        this.unmodifiable = unmodifiable;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return _properties;
    }

    /** The property with this name, or null. */
    public IDataEntityProperty getProperty(String name) {
        return _properties.get(name);
    }

    /** The primary key property, or null. */
    public DynamicSimpleProperty getPrimaryKey() {
        for (IDataEntityProperty p : _properties) {
            if (p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).isPrimaryKey()) {
                return (DynamicSimpleProperty) p;
            }
        }
        return null;
    }

    /** Adds the property; a property of the same name is replaced. */
    public void addProperty(IDataEntityProperty property) {
        if (unmodifiable) {
            throw new IllegalStateException("entity type " + name + " cannot be modified");
        }
        IDataEntityProperty old = _properties.get(property.getName());
        if (old != null) {
            _properties.remove(old);
        }
        _properties.add(property);
    }

    public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
        return property;
    }

    @Override
    public String toString() {
        return name;
    }
}
