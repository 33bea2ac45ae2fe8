/*
 * Lets a lambda record a result through an effectively final reference by calling mark.
 */
package kd.epm.eb.common.pojo;

/**
 * 可变布尔标记，供 lambda 内设置使用；初始未标记
 */
public class BooleanObj {

    private boolean marked;

    public void mark(boolean marked) {
        this.marked = marked;
    }

    public boolean marked() {
        return marked;
    }
}
