package kd.bos.entity.property;

/** Stand-in for the host platform's text field; the maximum length is the column's length. */
public class TextProp extends FieldProp {
    private int maxLenth;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    @Override
    public Object getDefaultValue() {
        return "";
    }
}
