/*
 * Immutable holder of one budget control outcome: the result kind, the causes behind it and
 * whether the beyond amount should be shown. All three values are fixed in the constructor and
 * only read back through the interface getters.
 */
package kd.epm.eb.control.impl;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.control.eums.ControlResultEnum;
import kd.epm.eb.control.face.IControlResult;
import kd.epm.eb.control.face.IResultCause;

/**
 * 预算控制结果。
 */
public class ControlResult implements IControlResult {

    private final ControlResultEnum result;
    private final List<IResultCause> cause;
    private final Boolean showBeyondMessage;

    public ControlResult(ControlResultEnum result, List<IResultCause> cause, Boolean showBeyondMessage) {
        this.result = result;
        // A null cause list becomes an empty list, so getCause never returns null and callers can
        // loop without a check. A given list is stored as passed, without copying.
        this.cause = cause == null ? new ArrayList<>(0) : cause;
        this.showBeyondMessage = showBeyondMessage;
    }

    @Override
    public ControlResultEnum getResult() {
        return result;
    }

    @Override
    public List<IResultCause> getCause() {
        return cause;
    }

    @Override
    public Boolean getShowBeyondMessage() {
        return showBeyondMessage;
    }
}
