package kd.bos.entity.property;

/** Stand-in for the host platform's long integer field; 0 when not set. */
public class LongProp extends FieldProp {
    @Override
    public Object getDefaultValue() {
        return 0L;
    }
}
