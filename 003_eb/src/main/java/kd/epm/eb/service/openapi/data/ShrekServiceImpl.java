/*
 * Implements ShrekService by handing queries to ShrekQueryImpl and saves to ShrekSaveImpl. Each
 * call gets its own LogStats, prefixed "budget-api-log:", which is passed to the worker and
 * written to the log in finally. It is logged whether the call returns or throws, and any
 * exception still propagates.
 */
package kd.epm.eb.service.openapi.data;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.olap.ShrekService;

public class ShrekServiceImpl implements ShrekService {
    private static final Log log = LogFactory.getLog(ShrekServiceImpl.class);

    /**
     * Returns a new instance on each call. The class has no instance fields, so instances are
     * interchangeable.
     */
    public static ShrekServiceImpl get(){
        return new ShrekServiceImpl();
    }

    @Override
    public List<Object[]> queryData(Map<String, Object> params) {
        LogStats stats = new LogStats("budget-api-log:");
        stats.addInfo("begin-queryData.");
        try {
            List<Object[]> result = ShrekQueryImpl.get(stats).query(params);
            return result;
        }finally {
            stats.addInfo("begin-queryData.");
            log.info(stats.toString());
        }
    }

    @Override
    public void saveData(Map<String, Object> params) {
        LogStats stats = new LogStats("budget-api-log:");
        stats.addInfo("begin-saveData.");
        try {
            ShrekSaveImpl.get(stats).save(params);
        }finally {
            stats.addInfo("begin-saveData.");
            log.info(stats.toString());
        }
    }

    @Override
    public void saveIncrementData(Map<String, Object> params) {
        LogStats stats = new LogStats("budget-api-log:");
        stats.addInfo("begin-saveData.");
        try {
            // setIncrement(true) returns the saver itself, so save runs in increment mode.
            // Otherwise the path matches saveData.
            ShrekSaveImpl.get(stats).setIncrement(true).save(params);
        }finally {
            stats.addInfo("begin-saveData.");
            log.info(stats.toString());
        }
    }
}
