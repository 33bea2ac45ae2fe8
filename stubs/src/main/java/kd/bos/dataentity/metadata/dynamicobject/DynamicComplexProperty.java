package kd.bos.dataentity.metadata.dynamicobject;

/** Stand-in for the host platform's reference property: its value is an object of another type. */
public class DynamicComplexProperty extends DynamicProperty {
    private DynamicObjectType complexType;

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }
}
