/*
 * Provides a single shared instance, created when the class loads, through getInstance; it has no
 * further state or logic.
 */
package kd.epm.eb.business.check;

/**
 * 预算成员因子检查监听。
 */
public class BudgetMemFactoryCheckListener {

    private static final BudgetMemFactoryCheckListener instance = new BudgetMemFactoryCheckListener();

    public static BudgetMemFactoryCheckListener getInstance() {
        return instance;
    }
}
