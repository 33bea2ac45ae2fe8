/*
 * Builds the model cache for every row of t_eb_model on the epm route, one model at a time, and
 * logs each success with the model number, the ID and the current account.
 */
package kd.epm.eb.business.utils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 体系缓存初始化：加载当前账套下所有体系的模型缓存。
 */
public class ModelInitUtils {

    private static final Log log = LogFactory.getLog(ModelInitUtils.class);

    public static void init() {
        // The try-with-resources block closes the DataSet even if iteration ends early.
        try (DataSet ds = DB.queryDataSet("initModelCache", BgBaseConstant.epm, "select fid, fnumber from t_eb_model")) {
            for (Row row : ds) {
                Long modelId = row.getLong("fid");
                // Catching Throwable, not just Exception, also keeps errors such as linkage
                // failures from stopping the loop.
                try {
                    ModelCacheContext.getOrCreate(modelId);
                    log.info("init-model-cache:" + row.getString("fnumber") + "(" + modelId + "), account:" + RequestContext.get().getAccountId());
                } catch (Throwable e) {
                    // 单个体系加载失败不影响其它体系
                    log.warn("init-model-cache-error:" + modelId, e);
                }
            }
        }
    }
}
