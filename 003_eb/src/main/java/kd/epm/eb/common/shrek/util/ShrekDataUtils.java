/*
 * Pushes dimension-member changes into the OLAP cubes of a model. An EB-type model rebuilds its
 * single cube from a refreshed model cache. Any other model updates the dimension in the datasets
 * chosen by datasetId or dimNumber, using the model's default Shrek config. Failures inside the
 * sync are logged and not rethrown.
 */
package kd.epm.eb.common.shrek.util;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 多维数据库（cube）与维度成员的同步
 */
public class ShrekDataUtils {

    private static final Log log = LogFactory.getLog(ShrekDataUtils.class);

    /**
     * 维度成员变化后，把维度同步到用到它的数据集的 cube：科目维度给了数据集时只同步该数据集，否则同步体系中用到该维度的所有数据集。
     * 预算（EB）体系只有体系自身的一个 cube：重建体系缓存后按其全部维度成员更新该 cube。
     * 同步失败只记日志，不影响已保存的成员（同 ShrekParamUtils.updateDatasetMeta）。
     *
     * @param viewId 成员所在的视图（只记日志：cube 的维度按体系缓存中的成员重建）
     */
    public static void syncData(Long modelId, String dimNumber, Long datasetId, Long viewId) {
        // A null model id makes the call a no-op.
        if (IDUtils.isNull(modelId)) {
            return;
        }
        // The model is read before the try block, so a failure to load it reaches the caller
        // instead of being logged.
        Model model = ModelCacheContext.getOrCreate(modelId).getModelobj();
        try {
            if (model.isModelByEB()) {
                // Returns right after the EB-type update, so the dataset branch never runs for
                // such models.
                EbShrekOlapServiceHelper.updateCube(ModelCacheContext.getOrCreate(modelId, true));
                return;
            }
            // A given dataset id narrows the sync to that one dataset; otherwise every dataset of
            // the model that uses dimNumber is updated.
            List<Dataset> datasets = IDUtils.isNotNull(datasetId)
                    ? Collections.singletonList(DatasetServiceHelper.getInstance().getDataSet(datasetId))
                    : DatasetServiceHelper.getAllDatasets(modelId, dimNumber);
            ShrekOlapServiceHelper.updateDimension(model, datasets, dimNumber, ShrekConfigServiceHelper.getDefaultConfig(model));
        } catch (Exception ex) {
            // The error is only logged, so the caller cannot tell a failed sync from a successful
            // one.
            log.error("syncData-error: modelId=" + modelId + ", dimNumber=" + dimNumber + ", datasetId=" + datasetId + ", viewId=" + viewId, ex);
        }
    }
}
