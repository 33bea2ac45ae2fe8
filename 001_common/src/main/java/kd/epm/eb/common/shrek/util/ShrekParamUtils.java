/*
 * Reads a model's dynamic-storage settings from two model parameters, builds a CubeParams from
 * them, and caches it as JSON under a per-model key. getCubeParamsByCache is the read path: on a
 * miss it calls getF7Params, which parses the entity store levels first and then merges in the
 * custom-dimension list. clearCubeParamsByCache drops the entry so the next read reloads it.
 * updateDatasetMeta separately pushes a dimension change to the OLAP layer for all datasets of a
 * model.
 */
package kd.epm.eb.common.shrek.util;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;

public class ShrekParamUtils {

    private static final Log log = LogFactory.getLog(ShrekParamUtils.class);

    public static final String BUDGET_CUBE_PARAMS_CACHE = "BUDGET_CUBE_PARAMS_CACHE";

    public static final Long CUBE_PARAMS_EPM_NODE_ID = 21L;

    /**
     * The key is the prefix plus the id, e.g. model 1001 gives BUDGET_CUBE_PARAMS_CACHE1001; a
     * missing or empty cached string counts as a miss.
     */
    public static CubeParams getCubeParamsByCache(long modelId) {
        String paramJson = (String) Cache.get().get(BUDGET_CUBE_PARAMS_CACHE + modelId);
        CubeParams cubeParams;
        if (StringUtils.isEmpty(paramJson)) {
            cubeParams = ShrekParamUtils.getF7Params(modelId);
            // A model with neither parameter set still caches an empty CubeParams, so later calls
            // hit the cache instead of querying the parameters again.
            if (cubeParams == null) {
                cubeParams = new CubeParams(modelId, null);
            }
            Cache.get().set(BUDGET_CUBE_PARAMS_CACHE + modelId, JSON.toJSONString(cubeParams));
        } else {
            // Rebuilt by fastjson through the no-arg constructor and setters, so a new CubeParams
            // field needs a public getter and setter to survive the round trip.
            cubeParams = JSON.parseObject(paramJson, CubeParams.class);
        }
        return cubeParams;
    }

    /**
     * Needed after the storage parameters change; until then the old JSON keeps being returned.
     */
    public static void clearCubeParamsByCache(long modelId) {
        Cache.get().remove(BUDGET_CUBE_PARAMS_CACHE + modelId);
    }


    /**
     * 获取模型下自定义参数
     */
    public static CubeParams getF7Params(long modelId) {
        if (IDUtils.isNull(modelId)) {
            return null;
        }

        LogStats stats = new LogStats("budget-log : ");

        stats.addInfo("begin-load-cubeParams.");
        CubeParams cubeParams = null;
        String levelsValue = "";
        String paramJson = "";
        try {
            // Levels go first because the defined-dimension step only adds to the object returned
            // here, creating one if it is null.
            levelsValue = ParamQueryServiceHelper.getChildString(modelId, ParamEnum.BG031, "storelevel");
            cubeParams = parseCubeParams(modelId, levelsValue);

            String storeDefinedDim = ParamQueryServiceHelper.getChildString(modelId, ParamEnum.BG066, "storedefineddim");
            cubeParams = parseCubeParamsByDefinedDim(modelId, cubeParams, storeDefinedDim);

        }
        catch (Exception ex) {
            // If the second lookup throws, the levels already parsed are still returned; if the
            // first throws, the result is null.
            log.error("params-parse-error", ex);
            return cubeParams;
        } finally {
            stats.add("end-load-cubeParams.");
            log.info(stats.toString());
        }

        return cubeParams;
    }

    /**
     * Splits on commas and drops empty pieces, e.g. "A,,B" gives {A, B}; a null or empty string
     * returns the input unchanged, which may be null.
     */
    public static CubeParams parseCubeParamsByDefinedDim(long modelId, CubeParams cubeParams, String storeDefinedDim) {
        if (StringUtils.isNotEmpty(storeDefinedDim)) {
            Set<String> definedDimSet = new HashSet<>(32);
            try {
                String[] definedDimStr = storeDefinedDim.split(",");
                for (String definedDim : definedDimStr) {
                    if (StringUtils.isNotEmpty(definedDim)) {
                        definedDimSet.add(definedDim);
                    }
                }

                if (cubeParams == null) {
                    cubeParams = new CubeParams(modelId, null);
                }

                // A string of only commas still creates the object but leaves its defined set
                // null.
                if (definedDimSet.size() > 0) {
                    cubeParams.setDefinedDimSet(definedDimSet);
                }
            } catch (Exception ex) {
                log.error("storedefineddim-parse-error:" + storeDefinedDim);
            }
        }
        return cubeParams;
    }

    /**
     * Parses a comma list of integer levels, e.g. "2,3" gives {2, 3}; an empty or null value
     * returns null.
     */
    public static CubeParams parseCubeParams(Long modelId, String levelsValue) {
        CubeParams cubeParams = null;
        if (StringUtils.isNotEmpty(levelsValue)) {
            Set<Integer> levels = new HashSet<>(32);
            try {
                String[] levelStr = levelsValue.split(",");
                for (String s : levelStr) {
                    if (StringUtils.isNotEmpty(s)) {
                        // A non-numeric piece throws and ends the loop: levels read before it are
                        // kept, later ones are lost, and the raw value is logged.
                        levels.add(Integer.valueOf(s));
                    }
                }
            } catch (Exception ex) {
                log.error("dimIds-parse-error:" + levelsValue);
            }
            // Created even after a parse failure, so "x" yields an empty level set, for which
            // hasDynamicStore() is false.
            cubeParams = new CubeParams(modelId.longValue(), levels);
        }
        return cubeParams;
    }

    /**
     * Returns early for a null id or when isModelByEB is true; the dataset and config lookups sit
     * outside the try, so their exceptions reach the caller, while a failing dimension update is
     * only logged.
     */
    public static void updateDatasetMeta(Long modelId, String dimNum) {
        if (IDUtils.isNull(modelId)) {
            return;
        }
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        if (modelCacheHelper.getModelobj().isModelByEB()) {
            return;
        }

        //查数据集
        List<Dataset> datasets = DatasetServiceHelper.getAllDatasets(modelId);
        ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(modelCacheHelper.getModelobj());
        //更新维度
        try {
            ShrekOlapServiceHelper.updateDimension(modelCacheHelper.getModelobj(), datasets, dimNum, config);
        } catch (Exception ex) {
            log.error("after-save-error:", ex);
        }
    }


    /**
     * Levels apply only to the entity dimension; definedDimSet holds other dimension numbers.
     */
    public static class CubeParams {
        private long modelId;
        private Set<Integer> levels;
        private Set<String> definedDimSet;

        public CubeParams() {
        }

        public CubeParams(long modelId, Set<Integer> levels) {

            this.modelId = modelId;
            this.levels = levels;
        }

        public long getModelId() {
            return modelId;
        }

        public void setModelId(long modelId) {
            this.modelId = modelId;
        }

        public Set<Integer> getLevels() {
            return levels;
        }

        public void setLevels(Set<Integer> levels) {
            this.levels = levels;
        }

        public boolean hasDynamicStore() {
            return this.getLevels() != null && this.getLevels().size() > 0;
        }

        public Set<String> getDefinedDimSet() {
            return definedDimSet;
        }

        public void setDefinedDimSet(Set<String> definedDimSet) {
            this.definedDimSet = definedDimSet;
        }

        public boolean hasDynamicStore(String definedDimNum) {
            if (StringUtils.isEmpty(definedDimNum)) {
                return false;
            }
            return this.definedDimSet != null && this.definedDimSet.contains(definedDimNum);
        }

        /**
         * Entity members match on any configured level, e.g. levels {2, 3} with level 3 is true;
         * other dimensions must be in definedDimSet and only level 1 qualifies, so a listed
         * dimension at level 2 is false.
         */
        public boolean checkMemHasDynamicStore(String dimension, int level) {
            if (SysDimensionEnum.Entity.getNumber().equals(dimension)) {
                return levels != null && levels.contains(level);
            } else {
                return definedDimSet != null && definedDimSet.contains(dimension) && level == 1;
            }
        }

    }

}
