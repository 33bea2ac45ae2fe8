/*
 * Records why one budget cell failed control: a cause kind, the cell's balance and the amount
 * requested against it.
 */
package kd.epm.eb.control.impl;

import java.math.BigDecimal;

import kd.epm.eb.control.eums.ControlCauseEnum;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.face.IResultCause;

/**
 * 一个超出预算的预算单元。
 */
public class ResultCause implements IResultCause {

    private final ControlCauseEnum cause;
    private final IBudgetBalance balance;
    private final BigDecimal requestAmount;

    public ResultCause(ControlCauseEnum cause, IBudgetBalance balance, BigDecimal requestAmount) {
        this.cause = cause;
        this.balance = balance;
        this.requestAmount = requestAmount;
    }

    @Override
    public ControlCauseEnum getCause() {
        return cause;
    }

    @Override
    public IBudgetBalance getBalance() {
        return balance;
    }

    @Override
    public BigDecimal getBeyondAmount() {
        // Computed on each call from the stored balance object. For example, a request of 1200
        // against a balance of 1000 gives 200.
        return requestAmount.subtract(balance.getBalance());
    }
}
