package kd.epm.eb.business.bizrule.event;

import com.google.common.eventbus.Subscribe;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 单元格变更监听。
 */
public class CellChangeListener {

    private static final Log log = LogFactory.getLog(CellChangeListener.class);

    private static final CellChangeListener instance = new CellChangeListener();

    public static CellChangeListener getInstance() {
        return instance;
    }

    @Subscribe
    public void onCellChangeEvent(CellChangeEvent event) {
        log.info("CellChangeEvent:" + event.getModelId());
    }
}
