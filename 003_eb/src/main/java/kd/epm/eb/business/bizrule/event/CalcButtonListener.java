/*
 * Exposes one eagerly created shared instance via getInstance and holds no other state.
 */
package kd.epm.eb.business.bizrule.event;

/**
 * 计算按钮监听。
 */
public class CalcButtonListener {

    private static final CalcButtonListener instance = new CalcButtonListener();

    public static CalcButtonListener getInstance() {
        return instance;
    }
}
