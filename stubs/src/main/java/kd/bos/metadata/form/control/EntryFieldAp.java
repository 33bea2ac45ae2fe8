package kd.bos.metadata.form.control;

/** Stand-in for the host platform's design-time metadata of a field control in an entry or on a panel; adds the F7 multiple-select switch. */
public class EntryFieldAp extends FieldAp {
    private boolean f7MultipleSelect;

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }
}
