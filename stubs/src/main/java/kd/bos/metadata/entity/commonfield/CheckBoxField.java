package kd.bos.metadata.entity.commonfield;

/** Stand-in for the host platform's design-time check box field metadata: its show style. */
public class CheckBoxField extends Field {
    private int showStyle;

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}
