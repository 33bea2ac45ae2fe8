package kd.epm.eb.common.pageinteraction.model;

import java.io.Serializable;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.epm.eb.common.utils.StringUtils;

/**
 * An element of a page built at run time: its name, its sign (the key of its field and control),
 * the area or entry it is placed in, and its value. Each kind of element builds its own front-end
 * metadata, runtime control and field of the main entity.
 */
public abstract class Element implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String sign;
    /**
     * Area and Entry serialize only their signs, because their metadata objects are transient.
     */
    private Area area;
    private Entry entry;
    private boolean quickAddNew;
    private boolean dragable;
    private boolean dropable;
    /**
     * 锁定状态，如 "new,edit,view"
     */
    private String lock;
    /**
     * Serialized with the element, so a stored value must itself be serializable.
     */
    private Object value;

    /**
     * 在页面主实体上注册元素字段
     */
    public abstract void bindCtrlMapping(IFormView view);

    /**
     * 生成元素的前端控件元数据，放入所在分录或区域
     */
    public abstract void addToFront();

    /**
     * 元素的运行时控件
     */
    public abstract Control getControl(IFormView view);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    public boolean isDragable() {
        return dragable;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public boolean isDropable() {
        return dropable;
    }

    public void setDropable(boolean dropable) {
        this.dropable = dropable;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * The runtime container the element's field belongs to: its entry's grid when it sits in an
     * entry, otherwise its area's container.
     */
    public Container getContainer(IFormView view) {
        // The entry wins over the area. The element must have one of them, or area.getSign()
        // throws NullPointerException.
        return view.getControl(entry != null ? entry.getSign() : area.getSign());
    }

    /**
     * 元素的当前值
     */
    public Object getValue(IPageCache pagecache) {
        // The value is held on the element itself; the page cache argument is not read here.
        return value;
    }

    public void setValue(IPageCache pagecache, Object value) {
        this.value = value;
    }

    /**
     * Applies the settings every element gives its controls: a field control takes the element's
     * lock states when they are set.
     */
    protected void setDefaultStyle(ControlAp controlAp) {
        // Only field controls take a lock, and an empty lock string leaves the control's own lock
        // as it is.
        if (controlAp instanceof FieldAp && StringUtils.isNotEmpty(lock)) {
            ((FieldAp) controlAp).setLock(lock);
        }
    }
}
