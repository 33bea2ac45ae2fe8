/*
 * Looks up datasets and their links to models, business models, dimensions and views from two
 * sources: direct entity queries through QueryServiceHelper and the per-model cache from
 * ModelCacheContext. The instance lookups first query the dataset row to find its model id, then
 * ask that model's cache for the Dataset, dimensions or views. The static methods mostly run plain
 * queries that return ids or rows. Null or zero ids short-circuit to null or empty results in the
 * methods that check for them.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;

/**
 * 数据集（eb_dataset）查询：数据集对象、所属业务模型、引用的维度（分录 entryentity.datasetdim）。
 */
public class DatasetServiceHelper {

    /**
     * One shared instance. The class holds no instance fields, so callers share no state through
     * it.
     */
    private static final DatasetServiceHelper INSTANCE = new DatasetServiceHelper();

    public static DatasetServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 数据集（体系缓存中的对象，立方体编码为 "CUBE" + 编码 + ID）；不存在为 null
     */
    public Dataset getDataSet(Long datasetId) {
        // The query only serves to find the owning model. The returned Dataset comes from that
        // model's cache, so it reflects the cache rather than this row.
        DynamicObject object = loadDatasets(datasetId);
        if (object == null) {
            return null;
        }
        return ModelCacheContext.getOrCreate(object.getLong("model.id")).getModelobj().getDataset(datasetId);
    }

    /**
     * 数据集所属的业务模型ID；没有时为 null
     */
    public Long queryBizmodelByDatasetId(Long datasetId) {
        return getBusModelIdByDataset(datasetId);
    }

    /**
     * 数据集引用的维度（按体系维度的顺序）
     */
    public List<kd.epm.eb.common.model.Dimension> listDimensionByDatasetId(Long datasetId) {
        DynamicObject object = loadDatasets(datasetId);
        List<kd.epm.eb.common.model.Dimension> list = new ArrayList<>();
        if (object == null) {
            return list;
        }
        Long modelId = object.getLong("model.id");
        for (Dimension dimension : ModelCacheContext.getOrCreate(modelId).getDimensionList(datasetId)) {
            kd.epm.eb.common.model.Dimension dim = kd.epm.eb.common.model.Dimension.loadFormCache(dimension);
            dim.setModelId(modelId);
            // Each dimension's view is looked up by the dimension number in the dataset's view
            // mapping from the same model cache.
            dim.setViewId(ModelCacheContext.getOrCreate(modelId).getViewsByDataSet(datasetId).get(dimension.getNumber()));
            list.add(dim);
        }
        return list;
    }

    /**
     * 体系下使用该维度的数据集
     */
    public static List<Dataset> getAllDatasets(Long modelId, String dimNumber) {
        List<Dataset> list = new ArrayList<>();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // Datasets are listed from the database, but each one is re-read from the model cache. It
        // is kept only when the cached copy exists and its dimensions contain dimNumber.
        for (Dataset dataset : getAllDatasets(modelId)) {
            Dataset cached = modelCache.getModelobj().getDataset(dataset.getId());
            if (cached != null && cached.getDimensions().contains(dimNumber)) {
                list.add(cached);
            }
        }
        return list;
    }

    /**
     * 业务模型下的数据集ID
     */
    public List<Long> getDataSetIdByBizModelId(Long bizModelId) {
        return getDataSetIdByBusModelIds(Collections.singletonList(bizModelId));
    }

    /**
     * 数据集对象（字段见 Dataset.FIELDS）；不存在为 null
     */
    public static DynamicObject loadDatasets(Long datasetId) {
        if (IDUtils.isNull(datasetId)) {
            return null;
        }
        return QueryServiceHelper.queryOne("eb_dataset", Dataset.FIELDS, new QFilter("id", "=", datasetId).toArray());
    }

    public static DynamicObjectCollection loadDatasets(Long[] datasetIds) {
        // The in filter takes the whole id array at once, and the rows come back ordered by id.
        return QueryServiceHelper.query("eb_dataset", Dataset.FIELDS, new QFilter("id", "in", datasetIds).toArray(), "id");
    }

    /**
     * 数据集所属的业务模型（id, number, name）；没有时为 null
     */
    public static DynamicObject getBusModelObjByDataset(Long datasetId) {
        if (IDUtils.isNull(datasetId)) {
            return null;
        }
        // Uses two queries. The first reads only the business model id from the dataset; the
        // second loads that business model. A missing dataset or an empty business model id stops
        // after the first query.
        DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "businessmodel.id",
                new QFilter("id", "=", datasetId).toArray());
        Long busModelId = dataset == null ? null : dataset.getLong("businessmodel.id");
        if (IDUtils.isNull(busModelId)) {
            return null;
        }
        return QueryServiceHelper.queryOne("eb_businessmodel", "id, number, name",
                new QFilter("id", "=", busModelId).toArray());
    }

    public static Long getBusModelIdByDataset(Long datasetId) {
        DynamicObject busModel = getBusModelObjByDataset(datasetId);
        return busModel == null ? null : busModel.getLong("id");
    }

    /**
     * 数据集引用的维度，按体系维度的顺序
     */
    public static List<Dimension> getRefDim(Long datasetId, Collection<Dimension> dimensions) {
        // The dimension numbers referenced in the dataset's entry rows are collected into a set,
        // and the given dimensions are filtered against it. So the result keeps the order of the
        // dimensions argument and leaves out numbers that the argument does not contain.
        Set<String> numbers = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "entryentity.datasetdim.number",
                new QFilter("id", "=", datasetId).toArray())) {
            numbers.add(row.getString("entryentity.datasetdim.number"));
        }
        List<Dimension> list = new ArrayList<>(numbers.size());
        for (Dimension dimension : dimensions) {
            if (numbers.contains(dimension.getNumber())) {
                list.add(dimension);
            }
        }
        return list;
    }

    /**
     * 体系下的数据集ID
     */
    public static Long[] queryDatasetIds(Long modelId) {
        List<Long> ids = new ArrayList<>();
        // When no dataset belongs to the model, the result is a zero-length array, not null.
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "id", new QFilter("model", "=", modelId).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids.toArray(new Long[0]);
    }

    /**
     * 业务模型下的数据集ID
     */
    public static List<Long> getDataSetIdByBusModelIds(Collection<Long> busModelIds) {
        List<Long> ids = new ArrayList<>();
        // A null or empty collection returns an empty list at once, so no in filter without values
        // is built.
        if (busModelIds == null || busModelIds.isEmpty()) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "id",
                new QFilter("businessmodel", "in", busModelIds).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 体系下的所有数据集
     */
    public static List<Dataset> getAllDatasets(Long modelId) {
        // Dataset.of turns the rows, queried with Dataset.FIELDS and ordered by id, into Dataset
        // objects.
        return Dataset.of(QueryServiceHelper.query("eb_dataset", Dataset.FIELDS,
                new QFilter("model", "=", modelId).toArray(), "id"));
    }

    /**
     * 以基础视图为来源的分析视图ID（eb_dimensionview.baseview）
     */
    public static List<Long> getAnalyzeViewIdByBaseViewId(Long baseViewId) {
        List<Long> ids = new ArrayList<>();
        if (IDUtils.isNull(baseViewId)) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_dimensionview", "id",
                new QFilter("baseview", "=", baseViewId).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
