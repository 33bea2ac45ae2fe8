package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the host platform's event before a form operation (save...): the operation key. */
public class BeforeDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    private final String operateKey;

    public BeforeDoOperationEventArgs(Object source, String operateKey) {
        super(source);
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
