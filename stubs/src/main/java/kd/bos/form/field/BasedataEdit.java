package kd.bos.form.field;

import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's basedata (F7) field control: the shown property and the filter on the records offered. */
public class BasedataEdit extends FieldEdit {
    private String displayProp;
    private QFilter qFilter;

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
