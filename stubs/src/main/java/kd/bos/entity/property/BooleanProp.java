package kd.bos.entity.property;

/** Stand-in for the host platform's check-box field; false when not set. */
public class BooleanProp extends FieldProp {
    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }
}
