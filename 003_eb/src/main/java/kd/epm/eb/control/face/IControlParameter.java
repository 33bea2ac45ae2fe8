/*
 * Carries the member query for a balance lookup together with a flag for centralized querying.
 */
package kd.epm.eb.control.face;

import kd.epm.eb.control.impl.CalcMemberParameter;

/**
 * 预算余额查询参数。
 */
public interface IControlParameter {

    void setCalcParameter(CalcMemberParameter calcParameter);

    CalcMemberParameter getCalcParameter();

    void setQueryCentralized(boolean queryCentralized);
}
