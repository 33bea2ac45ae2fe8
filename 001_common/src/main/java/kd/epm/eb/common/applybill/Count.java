/*
 * Starts at zero or at a given value; addOne is a plain increment that is not synchronized and
 * wraps past Integer.MAX_VALUE.
 */
package kd.epm.eb.common.applybill;

/**
 * 可变计数器，供 lambda 内累加使用
 */
public class Count {

    private int count;

    public Count() {
    }

    public Count(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addOne() {
        count++;
    }
}
