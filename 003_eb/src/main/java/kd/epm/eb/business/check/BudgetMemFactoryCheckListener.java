package kd.epm.eb.business.check;

import com.google.common.eventbus.Subscribe;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 预算成员因子检查监听。
 */
public class BudgetMemFactoryCheckListener {

    private static final Log log = LogFactory.getLog(BudgetMemFactoryCheckListener.class);

    private static final BudgetMemFactoryCheckListener instance = new BudgetMemFactoryCheckListener();

    public static BudgetMemFactoryCheckListener getInstance() {
        return instance;
    }

    @Subscribe
    public void onBudgetMemFactoryCheckEvent(BudgetMemFactoryCheckEvent event) {
        log.info("BudgetMemFactoryCheckEvent:" + event.getModelId());
    }
}
