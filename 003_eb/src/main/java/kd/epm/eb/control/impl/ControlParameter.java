/*
 * Holds a member query for a balance lookup plus a centralized-query flag.
 */
package kd.epm.eb.control.impl;

import kd.epm.eb.control.face.IControlParameter;

/**
 * 预算余额查询参数：要查询的成员与调用方给出的是否集中查询（此处的余额查询不按它区分）。
 */
public class ControlParameter implements IControlParameter {

    private CalcMemberParameter calcParameter;

    /**
     * Starts as true until setQueryCentralized changes it.
     */
    private boolean queryCentralized = true;

    @Override
    public void setCalcParameter(CalcMemberParameter calcParameter) {
        // Stored as given; getCalcParameter returns null until this is called.
        this.calcParameter = calcParameter;
    }

    @Override
    public CalcMemberParameter getCalcParameter() {
        return calcParameter;
    }

    @Override
    public void setQueryCentralized(boolean queryCentralized) {
        this.queryCentralized = queryCentralized;
    }
}
