/*
 * Answers questions about business models from the eb_businessmodel entity and its entry rows,
 * where each row names a dimension with an optional view and view group. The private queryEntries
 * loads these rows for one business model, and getRefDim, getViewIds and getViewGroupIds build
 * their results from them. getViewGroupViewIdsByBusinessModel adds one query on eb_dimensionview
 * for each view group. The class holds no state, and its instance methods are reached through
 * getInstance.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;

/**
 * 业务模型（eb_businessmodel）查询：分录 entryentity 每行为一个维度及其视图、视图组。
 */
public class BusinessModelServiceHelper {

    private static final BusinessModelServiceHelper INSTANCE = new BusinessModelServiceHelper();

    public static BusinessModelServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 体系下的业务模型ID（按ID顺序）
     */
    public List<Long> getBusModelIdsByModelId(Long modelId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("eb_businessmodel", "id", new QFilter("model", "=", modelId).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 体系的默认业务模型（ID最小的一个；字段 id, number, name，同 NewEbAppUtil.getDefaultObj）；没有时为 null
     *
     * @param selectFields 要取的字段；null 为 id, number, name
     */
    public DynamicObject getDefaultBusModel(Long modelId, String selectFields) {
        if (selectFields == null) {
            return NewEbAppUtil.getDefaultObj("eb_businessmodel", modelId);
        }
        // Rows are ordered by id with a limit of 1, so the loop returns the first row at once and
        // falls through to null only when the model has no business model.
        for (DynamicObject object : QueryServiceHelper.query("eb_businessmodel", selectFields,
                new QFilter("model", "=", modelId).toArray(), "id", 1)) {
            return object;
        }
        return null;
    }

    /**
     * 业务模型下的数据集ID
     */
    public List<Long> queryDataSetIds(Long busModelId) {
        return DatasetServiceHelper.getDataSetIdByBusModelIds(Collections.singletonList(busModelId));
    }

    /**
     * 体系下引用了该视图的业务模型ID（按ID顺序）
     */
    public List<Long> getRefBizModelIdsByViewId(Long viewId, Long modelId) {
        List<Long> ids = new ArrayList<>();
        // When IDUtils.isNull holds for the view id, returns an empty list without querying.
        if (IDUtils.isNull(viewId)) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_businessmodel", "id",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("entryentity.view", "=", viewId)}, "id")) {
            Long id = row.getLong("id");
            // Filtering on an entry field yields one row per matching entry, so a business model
            // that uses the view in two entries comes back twice; this check keeps only the first.
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The dotted names select entry-level fields, so the query returns one row per entry rather
     * than one per business model.
     */
    private static final String ENTRY_FIELDS = "entryentity.dimension.number, entryentity.view.id, entryentity.viewgroup.id";

    private static List<DynamicObject> queryEntries(Long busModelId) {
        List<DynamicObject> rows = new ArrayList<>();
        if (IDUtils.isNull(busModelId)) {
            return rows;
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_businessmodel", ENTRY_FIELDS,
                new QFilter("id", "=", busModelId).toArray())) {
            // Rows without a dimension number are dropped, so callers can use the number as a map
            // key.
            if (row.getString("entryentity.dimension.number") != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * 业务模型引用的维度，按体系维度的顺序
     */
    public static List<Dimension> getRefDim(Long busModelId, Collection<Dimension> dimensions) {
        Set<String> numbers = new HashSet<>();
        for (DynamicObject row : queryEntries(busModelId)) {
            numbers.add(row.getString("entryentity.dimension.number"));
        }
        // Walks the given dimensions rather than the entries, so the result follows their order;
        // unreferenced dimensions are left out, and a dimension named in several entries appears
        // once.
        List<Dimension> list = new ArrayList<>(numbers.size());
        for (Dimension dimension : dimensions) {
            if (numbers.contains(dimension.getNumber())) {
                list.add(dimension);
            }
        }
        return list;
    }

    /**
     * 维度编码 -> 业务模型为该维度指定的视图
     */
    public static Map<String, Long> getViewIds(Long busModelId) {
        return getViewIds(busModelId, false);
    }

    /**
     * @param includeBase 为真时，业务模型未指定视图的维度取维度的默认视图（来源为 "1" 的视图）
     */
    public static Map<String, Long> getViewIds(Long busModelId, boolean includeBase) {
        Map<String, Long> views = new LinkedHashMap<>();
        Map<String, Long> noView = new LinkedHashMap<>();
        for (DynamicObject row : queryEntries(busModelId)) {
            String dimNumber = row.getString("entryentity.dimension.number");
            Long viewId = row.getLong("entryentity.view.id");
            // If two entries name the same dimension, the later row's view replaces the earlier
            // one.
            if (IDUtils.isNotNull(viewId)) {
                views.put(dimNumber, viewId);
            } else {
                // noView records, in entry order, the dimensions that lack a view.
                noView.put(dimNumber, 0L);
            }
        }
        // The extra queries run only when defaults are asked for and some dimension lacks a view.
        if (includeBase && !noView.isEmpty()) {
            DynamicObject busModel = QueryServiceHelper.queryOne("eb_businessmodel", "model.id",
                    new QFilter("id", "=", busModelId).toArray());
            if (busModel != null) {
                for (DynamicObject view : QueryServiceHelper.query("eb_dimensionview", "id, dimension.number",
                        new QFilter[]{new QFilter("model", "=", busModel.getLong("model.id")), new QFilter("source", "=", "1")}, "id")) {
                    String dimNumber = view.getString("dimension.number");
                    // Views come ordered by id and each dimension is filled only once, so the
                    // lowest-id view with source "1" wins. For example, Account set to view 5 and
                    // Entity unset, with such views 11 and 12, gives {Account=5, Entity=11}.
                    if (noView.containsKey(dimNumber) && !views.containsKey(dimNumber)) {
                        views.put(dimNumber, view.getLong("id"));
                    }
                }
            }
        }
        return views;
    }

    /**
     * 维度编码 -> 业务模型为该维度指定的视图组
     */
    public static Map<String, Long> getViewGroupIds(Long busModelId) {
        Map<String, Long> groups = new LinkedHashMap<>();
        for (DynamicObject row : queryEntries(busModelId)) {
            Long groupId = row.getLong("entryentity.viewgroup.id");
            // Entries without a view group are skipped; when a dimension repeats, the later row's
            // group wins.
            if (IDUtils.isNotNull(groupId)) {
                groups.put(row.getString("entryentity.dimension.number"), groupId);
            }
        }
        return groups;
    }

    /**
     * 维度编码 -> 业务模型（对象）为该维度指定的视图组；对象为 null 时为空
     */
    public static Map<String, Long> getViewGroupIdsByBusinessModel(DynamicObject busModel) {
        return busModel == null ? new LinkedHashMap<>() : getViewGroupIds(busModel.getLong("id"));
    }

    /**
     * 维度编码 -> 业务模型为该维度指定的视图组中的视图
     */
    public static Map<String, List<Long>> getViewGroupViewIdsByBusinessModel(Long busModelId) {
        Map<String, List<Long>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : getViewGroupIds(busModelId).entrySet()) {
            List<Long> viewIds = new ArrayList<>();
            // Runs one query for each dimension's view group, ordered by id; a group with no views
            // maps to an empty list.
            for (DynamicObject view : QueryServiceHelper.query("eb_dimensionview", "id",
                    new QFilter("viewgroup", "=", entry.getValue()).toArray(), "id")) {
                viewIds.add(view.getLong("id"));
            }
            result.put(entry.getKey(), viewIds);
        }
        return result;
    }

    /**
     * 维度编码 -> 业务模型编辑该维度成员所用的视图：业务模型分录为该维度指定的视图（同 getViewIds）
     */
    public static Map<String, Long> getEditViewIds(Long busModelId) {
        // Calls the form without includeBase, so dimensions lacking an explicit view are absent
        // from the map.
        return getViewIds(busModelId);
    }
}
