package kd.epm.eb.common.pageinteraction.model;

import java.io.Serializable;

import kd.bos.metadata.form.ContainerAp;

/**
 * An area of a page (a panel) that elements are placed in: its sign is the key of its container.
 */
public class Area implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sign;
    /**
     * Transient: after serialization only the sign survives, and getContainerap returns null.
     */
    private transient ContainerAp containerap;

    public Area(String sign, ContainerAp containerap) {
        this.sign = sign;
        this.containerap = containerap;
    }

    public String getSign() {
        return sign;
    }

    public ContainerAp getContainerap() {
        return containerap;
    }
}
