/*
 * Ties one budget cell's balance to the reason it was flagged and to the amount by which the
 * request exceeds it.
 */
package kd.epm.eb.control.face;

import kd.epm.eb.control.eums.ControlCauseEnum;

/**
 * 控制结果中一个预算单元的原因：原因类别与该单元的余额。
 */
public interface IResultCause {

    ControlCauseEnum getCause();

    /**
     * 该预算单元的余额（不含本次申请）
     */
    IBudgetBalance getBalance();

    /**
     * 超出金额：申请金额减可用余额
     */
    java.math.BigDecimal getBeyondAmount();
}
