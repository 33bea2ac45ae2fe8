package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/**
 * Stand-in for the host platform's design-time field control metadata: the field it shows, its lock
 * states, label direction, style and switches; it builds the runtime control for its field.
 */
public class FieldAp extends ControlAp {
    private Field field;
    private boolean fireUpdEvt;
    private String lock;
    private String labelDirection;
    private boolean quickAddNew = true;
    private int fieldStyle;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public boolean isFireUpdEvt() {
        return fireUpdEvt;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getLabelDirection() {
        return labelDirection;
    }

    public void setLabelDirection(String labelDirection) {
        this.labelDirection = labelDirection;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    public int getFieldStyle() {
        return fieldStyle;
    }

    public void setFieldStyle(int fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    /** The runtime control of the field: a (multi-select) basedata control for a basedata field, else a field control; keyed by this control's key, bound to the field's key. */
    public Control createRuntimeControl() {
        FieldEdit edit;
        if (field instanceof MulBasedataField) {
            edit = new MulBasedataEdit();
        } else if (field instanceof BasedataField) {
            edit = new BasedataEdit();
        } else {
            edit = new FieldEdit();
        }
        if (edit instanceof BasedataEdit) {
            ((BasedataEdit) edit).setDisplayProp(((BasedataField) field).getDisplayProp());
        }
        edit.setKey(getKey());
        edit.setFieldKey(field == null || field.getKey() == null ? getKey() : field.getKey());
        return edit;
    }

    public Control buildRuntimeControl() {
        return createRuntimeControl();
    }
}
