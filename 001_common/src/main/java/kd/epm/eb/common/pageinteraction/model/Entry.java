package kd.epm.eb.common.pageinteraction.model;

import java.io.Serializable;

import kd.bos.metadata.form.control.EntryAp;

/**
 * An entry (grid) of a page whose columns are elements: its sign is the entry's key.
 */
public class Entry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sign;
    /**
     * Transient: a deserialized entry keeps only its sign, and getEntryAp returns null.
     */
    private transient EntryAp entryAp;

    public Entry(String sign, EntryAp entryAp) {
        this.sign = sign;
        this.entryAp = entryAp;
    }

    public String getSign() {
        return sign;
    }

    public EntryAp getEntryAp() {
        return entryAp;
    }
}
