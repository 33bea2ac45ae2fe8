/*
 * Holds the id, number, name and sequence number shared by the cached objects that extend it, with
 * a shallow clone and a short text form; subclasses add their own fields and inherit these
 * accessors.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * 缓存对象的基类：ID、编码、名称、序号。
 */
public abstract class BaseCache implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Long id = null;

    private String number = null;

    private String name = null;

    private int seq = 0;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * 空序号记为 0
     */
    public void setSeq(Integer seq) {
        // Unboxing a null here would throw, so null is mapped to 0 first; getSeq therefore always
        // returns a plain int.
        this.seq = seq == null ? 0 : seq;
    }

    /**
     * 浅拷贝
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies the fields only, so a clone shares every referenced object with
            // its source; since the class implements Cloneable, the catch only turns an unexpected
            // failure into an unchecked exception.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // For example, a Dataset with id 5 and number A01 prints as Dataset[5, A01].
        return getClass().getSimpleName() + "[" + id + ", " + number + "]";
    }
}
