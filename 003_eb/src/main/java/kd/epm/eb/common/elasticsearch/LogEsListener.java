package kd.epm.eb.common.elasticsearch;

import com.google.common.eventbus.Subscribe;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 日志检索服务监听。
 */
public class LogEsListener {

    private static final Log log = LogFactory.getLog(LogEsListener.class);

    private static final LogEsListener instance = new LogEsListener();

    public static LogEsListener getInstance() {
        return instance;
    }

    @Subscribe
    public void onLogEsEvent(LogEsEvent event) {
        log.info("LogEsEvent:" + event.getModelId());
    }
}
