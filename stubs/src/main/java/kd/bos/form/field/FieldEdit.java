package kd.bos.form.field;

import kd.bos.form.control.Control;

/** Stand-in for the host platform's field control: a control bound to a field of the model (in an entry when the entry key is set). */
public class FieldEdit extends Control {
    private String fieldKey;
    private String entryKey;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }
}
