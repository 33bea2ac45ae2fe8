package kd.epm.eb.business.analysiscanvas;

import com.google.common.eventbus.Subscribe;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 分析画布事件监听。
 */
public class AnalysisEventListener {

    private static final Log log = LogFactory.getLog(AnalysisEventListener.class);

    private static final AnalysisEventListener instance = new AnalysisEventListener();

    public static AnalysisEventListener getInstance() {
        return instance;
    }

    @Subscribe
    public void onAnalysisEvent(AnalysisEvent event) {
        log.info("AnalysisEvent:" + event.getModelId());
    }
}
