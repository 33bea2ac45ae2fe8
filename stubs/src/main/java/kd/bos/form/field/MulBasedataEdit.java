package kd.bos.form.field;

/** Stand-in for the host platform's multi-select basedata (F7) field control: batch fill, multiple select, drag and drop switches. */
public class MulBasedataEdit extends BasedataEdit {
    private boolean f7BatchFill;
    private boolean f7MultipleSelect;
    private boolean draggable;
    private boolean droppable;

    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setDroppable(boolean droppable) {
        this.droppable = droppable;
    }
}
