package kd.epm.eb.business.bizrule.event;

import com.google.common.eventbus.Subscribe;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 计算按钮监听。
 */
public class CalcButtonListener {

    private static final Log log = LogFactory.getLog(CalcButtonListener.class);

    private static final CalcButtonListener instance = new CalcButtonListener();

    public static CalcButtonListener getInstance() {
        return instance;
    }

    @Subscribe
    public void onCalcButtonEvent(CalcButtonEvent event) {
        log.info("CalcButtonEvent:" + event.getModelId());
    }
}
