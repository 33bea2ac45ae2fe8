/*
 * Turns stored execution conditions and scheme mappings into per-dimension views and expanded
 * member lists, and reports schemes whose views disagree with an execution condition.
 * getDataIntegrationQueryList checks dimensions and members against the model cache and expands
 * each member by its range. getDataIntegrationSchemeViewMap resolves each mapped dimension's view,
 * falling back to the dataset's views, and getViewErrorScheme compares the two results. Missing
 * views are set to 0 by toViewId so that they compare equal.
 */
package kd.epm.eb.business.dataintegration.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * 数据集成方案与执行条件的服务。
 */
public class DataIntegrationService {

    /**
     * 执行条件（eb_integration_query）的取数范围，每个维度一项。queryjson 为JSON数组，每项
     * {"dimension": 维度编码, "view": 视图id（0或没有时取数据集的视图）, "members": [{"number": 成员编码, "range": 范围}]}，
     * 范围为 RangeEnum 的值（没有时为本身），成员按范围在该视图中展开。维度或成员不存在时报错。
     */
    public static List<DataIntegrationQuery> getDataIntegrationQueryList(DynamicObject exeQuery, IModelCacheHelper modelCache, Map<String, Long> views) {
        // A queryjson that parses to null yields an empty list.
        JSONArray dims = JSON.parseArray(exeQuery.getString("queryjson"));
        List<DataIntegrationQuery> list = new ArrayList<>(dims == null ? 0 : dims.size());
        if (dims == null) {
            return list;
        }
        for (int i = 0; i < dims.size(); i++) {
            JSONObject dim = dims.getJSONObject(i);
            String dimNumber = dim.getString("dimension");
            if (modelCache.getDimension(dimNumber) == null) {
                throw new KDBizException(ResManager.loadResFormat("执行条件%1中的维度%2不存在。", "DataIntegrationService_0",
                        "epm-eb-business", exeQuery.getString("number"), dimNumber));
            }
            Long viewId = dim.getLong("view");
            // Falls back to the caller's view for this dimension; if that is missing too, the
            // query stores 0.
            if (viewId == null || viewId == 0L) {
                viewId = views.get(dimNumber);
            }
            Set<Member> members = new LinkedHashSet<>(16);
            JSONArray memberArr = dim.getJSONArray("members");
            // A missing members array leaves the member list empty, and an empty list later makes
            // the range reject every row.
            for (int j = 0; memberArr != null && j < memberArr.size(); j++) {
                JSONObject mem = memberArr.getJSONObject(j);
                String number = mem.getString("number");
                // The given number is checked in the view before expansion, so an unknown member
                // fails even when its range would add others.
                if (modelCache.getMember(dimNumber, viewId, number) == null) {
                    throw new KDBizException(ResManager.loadResFormat("执行条件%1中维度%2的成员%3不存在。", "DataIntegrationService_1",
                            "epm-eb-business", exeQuery.getString("number"), dimNumber, number));
                }
                Integer range = mem.getInteger("range");
                // No range means RangeEnum.ONLY; results go into a LinkedHashSet, so members
                // reached by two entries appear once, in first-seen order, as far as Member
                // equality allows.
                members.addAll(modelCache.getMember(dimNumber, viewId, number, range == null ? RangeEnum.ONLY.getIndex() : range));
            }
            DataIntegrationQuery query = new DataIntegrationQuery();
            query.setDimNumber(dimNumber);
            query.setViewId(toViewId(viewId));
            query.setMembers(new ArrayList<>(members));
            // Every query gets the execution condition's own delete flag.
            query.setDeleteData(exeQuery.getBoolean("isdeletedata"));
            list.add(query);
        }
        return list;
    }

    /**
     * 方案id -> （维度编码 -> 方案字段映射中该维度的视图）。映射中没有视图的维度取方案数据集的视图（datasetViewMap 按数据集缓存，
     * 调用方可传入空Map）；没有视图为0。
     */
    public static Map<Long, Map<String, Long>> getDataIntegrationSchemeViewMap(Set<Long> schemeIds, Map<Long, Map<String, Long>> datasetViewMap) {
        Map<Long, Map<String, Long>> schemeViewMap = new HashMap<>(16);
        QFilter filter = new QFilter("id", QCP.in, schemeIds);
        for (DynamicObject row : QueryServiceHelper.query("eb_integration",
                "id,modelid.id,datasetid,mappingentry.dimension.number,mappingentry.view", filter.toArray())) {
            // The scheme gets an entry before the null-dimension check, so a scheme without
            // mappings maps to an empty map.
            Map<String, Long> views = schemeViewMap.computeIfAbsent(row.getLong("id"), k -> new HashMap<>(16));
            String dimNumber = row.getString("mappingentry.dimension.number");
            if (dimNumber == null) {
                continue;
            }
            Long viewId = row.getLong("mappingentry.view");
            // A view of 0 falls back to the dataset's views, fetched once per dataset id and
            // stored in the caller's map, which this call therefore mutates.
            if (viewId == 0L) {
                long modelId = row.getLong("modelid.id");
                Map<String, Long> datasetViews = datasetViewMap.computeIfAbsent(row.getLong("datasetid"),
                        datasetId -> ModelCacheContext.getOrCreate(modelId).getViewsByDataSet(datasetId));
                viewId = datasetViews.get(dimNumber);
            }
            // A dimension missing from the dataset views becomes 0 through toViewId.
            views.put(dimNumber, toViewId(viewId));
        }
        return schemeViewMap;
    }

    /**
     * 执行条件中维度的视图与方案中该维度的视图不一致的方案；方案没有映射的维度不比较。
     */
    public static Set<Long> getViewErrorScheme(Set<Long> schemeIds, Map<Long, Map<String, Long>> schemeViewMap, List<DataIntegrationQuery> queryList) {
        Set<Long> errorSchemes = new LinkedHashSet<>(16);
        // Example: a scheme maps Entity to view 5 while the query has Entity with view 0, so the
        // scheme is reported; the inner loop stops at the first mismatch.
        for (Long schemeId : schemeIds) {
            Map<String, Long> views = schemeViewMap.getOrDefault(schemeId, Collections.emptyMap());
            for (DataIntegrationQuery query : queryList) {
                // Dimensions the scheme does not map return null and are not compared; unknown
                // scheme ids get an empty map and are never reported.
                Long schemeView = views.get(query.getDimNumber());
                if (schemeView != null && !schemeView.equals(toViewId(query.getViewId()))) {
                    errorSchemes.add(schemeId);
                    break;
                }
            }
        }
        return errorSchemes;
    }

    /** 没有视图（null）记为0 */
    private static Long toViewId(Long viewId) {
        return viewId == null ? 0L : viewId;
    }
}
