/*
 * Serves the open API operations on a model's dimension relation schemes. Each operation first
 * resolves the modelNumber parameter to a model id by shownumber. queryRelation lists enabled
 * schemes. queryMember also resolves the business model, the enabled scheme ids, an optional
 * period and an optional member filter, then lets DimensionRelationUtils compute the allowed
 * member numbers of one dimension. writeMember loads a scheme by number, normalises the incoming
 * rows and passes them to DimRelationWriter, returning the outcome as a JSON string. Invalid input
 * raises a localized KDBizException: the query methods let it propagate, while writeMember folds
 * it into the returned result.
 */
package kd.epm.eb.service.openapi.impl;

import static kd.epm.eb.service.openapi.ApiConstant.BUS_MODEL_NUMBER;
import static kd.epm.eb.service.openapi.ApiConstant.DIMENSION_NUMBER;
import static kd.epm.eb.service.openapi.ApiConstant.FIELD_ID;
import static kd.epm.eb.service.openapi.ApiConstant.FIELD_NAME;
import static kd.epm.eb.service.openapi.ApiConstant.FIELD_NUMBER;
import static kd.epm.eb.service.openapi.ApiConstant.MEMBERS;
import static kd.epm.eb.service.openapi.ApiConstant.MODEL_Number;
import static kd.epm.eb.service.openapi.ApiConstant.PERIOD_NUMBER;
import static kd.epm.eb.service.openapi.ApiConstant.RELATION_NUMBERS;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.dimRelation.DimRelationWriter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelation;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;
import kd.epm.eb.common.dimension.dimensionrelation.pojo.ErrorMark;
import kd.epm.eb.common.dimension.dimensionrelation.pojo.RelationWriteParam;
import kd.epm.eb.common.dimension.dimensionrelation.pojo.RelationWriteResult;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.service.openapi.member.DimensionRelationService;

import org.apache.commons.collections.MapUtils;
import org.jetbrains.annotations.NotNull;

public class DimensionRelationServiceImpl implements DimensionRelationService {
    private static final Log log = LogFactory.getLog(DimensionRelationServiceImpl.class);

    /**
     * method: 查询体系下可用的维度关系方案
     *
     * @param params
     * <p>
     * modelNumber: 体系编码[必传]
     */
    @Override
    public List<Map<String, Object>> queryRelation(@NotNull Map<String, Object> params) {
        log.info("query:" + JSON.toJSONString(params));
        Long modelId = verifyModel(params);
        // The enable flag is compared with the string "1", and the filter is scoped to the
        // resolved model, so schemes of other models never appear.
        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and("enable", "=", "1");
        Map<Object, DynamicObject> relations = BusinessDataServiceHelper.loadFromCache(
                "epm_dimensionrelation",
                FIELD_NAME + ", " + FIELD_NUMBER,
                qFilter.toArray()
        );
        // An empty match raises an error instead of returning an empty list.
        if (MapUtils.isEmpty(relations)) {
            throw new KDBizException(ResManager.loadKDString("该体系编码下无可用维度关系方案。", "CommonApi_54", "epm-eb-mservice", new String[0]));
        }
        // Each entry holds exactly the keys "name" and "number". The order follows the values of
        // the map returned by loadFromCache.
        return relations.values().stream().map(e->{
            Map<String, Object> relation = new HashMap<>(4);
            relation.put("name", e.getString(FIELD_NAME));
            relation.put("number", e.getString(FIELD_NUMBER));
            return relation;
        }).collect(Collectors.toList());
    }

    /**
     * method: 查询维度关系方案成员
     *
     * @param params
     * <p>
     * modelNumber: 体系编码[必传]
     * busModelNumber: 业务模型编码[必传]
     * relationNumbers: 关系方案编码[必传]
     * dimNumber: 维度编码[必传]
     * periodNumber: 期间编码[可选]
     * members: 过滤成员[可选]，维度编码 -> 成员编码
     * <p>
     */
    @Override
    public Set<String> queryMember(@NotNull Map<String, Object> params) {
        log.info("query:" + JSON.toJSONString(params));

        // A non-String value here raises ClassCastException, which the controller reports as
        // "query-error".
        String dimNumber = (String) params.get(DIMENSION_NUMBER);
        String periodNumber = (String) params.get(PERIOD_NUMBER);     // 期间
        // The dimension code is checked before any lookup, so a missing one fails without touching
        // the model tables.
        if (StringUtils.isEmpty(dimNumber)) {
            throw new KDBizException(ResManager.loadKDString("维度编码为空或者数据格式有误。", "CommonApi_9", "epm-eb-mservice", new String[0]));
        }
        // The order matters: the business model and scheme lookups are both filtered by the model
        // id resolved first.
        Long modelId = verifyModel(params);
        Long busModelId = verifyBusModel(params, modelId);
        List<Long> dimRelList = verifyRelationIds(params, modelId);

        // Zero means "no period". It stays 0 when periodNumber is absent and also when the number
        // is not found; an unknown period raises no error.
        Long periodId = 0L;
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        if(StringUtils.isNotEmpty(periodNumber)){
            Member member = modelCacheHelper.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), 0L, periodNumber);
            if(member!=null) {
                periodId = member.getId();
            }
        }

        // Maps a dimension code to a member code and acts as a filter. Null becomes an empty map,
        // so the utility always gets a non-null filter.
        Map<String, String> preDimMap = (Map<String, String>) params.get(MEMBERS);
        if (preDimMap == null) {
            preDimMap = Collections.emptyMap();
        }

        // The relation map is built for the same scheme ids that are passed on with it below.
        Map<String, Set<String>> dimRelMap = DimensionRelationUtils.getRelationMap(
                modelId, busModelId, dimRelList
        );
        return DimensionRelationUtils.getRelationMemNum(modelCacheHelper, busModelId, dimNumber, periodId, preDimMap, dimRelMap, dimRelList);
    }

    /**
     * method: 维度关系方案写入
     *
     * @param params
     * <p>
     * modelNumber: 体系编码[必传]
     * relationNumber: 关系方案编码[必传]
     * dataList: 数据列表[必传]
     *
     * @return RelationWriteResult 的 JSON 字符串，出错时 count 为 -1
     */
    @Override
    public String writeMember(@NotNull Map<String, Object> params) {
        RelationWriteResult result;
        try {
            Long modelId = verifyModel(params);
            // This reads the singular key "relationNumber", not the RELATION_NUMBERS list key used
            // by queryMember.
            String relationNumber = (String) params.get("relationNumber");
            DynamicObject relationObj = DimRelDao.getInstance().getRelationByNumber(modelId, relationNumber);
            if(null == relationObj) {
                // A null relation number is shown as an empty string in the message.
                throw new KDBizException(ResManager.loadResFormat("关系方案“%1”不存在。", "CommonApi_55",
                        "epm-eb-mservice", relationNumber == null ? "" : relationNumber));
            }
            DimRelation dimRelation = new DimRelation(modelId, relationObj);

            // Rows are accepted as String[] or as fastjson JSONArray, the form a parsed JSON body
            // takes. Other row types and a non-List value are skipped silently.
            Object dataListObj = params.get("dataList");
            List<String[]> dataList = new ArrayList<>(16);
            if(dataListObj instanceof List){
                for(Object rowData : ((List) dataListObj)){
                    if(rowData instanceof String[]){
                        dataList.add((String[]) rowData);
                    }else if(rowData instanceof JSONArray){
                        // A JSONArray holding non-string elements fails in toArray. The catch
                        // below turns that into the error result.
                        dataList.add(((JSONArray) rowData).toArray(new String[0]));
                    }
                }
            }
            // This also triggers when rows were supplied but none had an accepted type.
            if (CollectionUtils.isEmpty(dataList)) {
                throw new KDBizException(ResManager.loadKDString("导入数据为空。", "CommonApi_56", "epm-eb-mservice", new String[0]));
            }

            // The header keys and the property map both come from the scheme's own id, not from
            // the request.
            List<String> headKeys = DimensionRelationUtils.getHeadKeys(relationObj.getString(FIELD_ID));
            Map<String, String> properties = DimensionRelationUtils.getRelationProperties(relationObj.getString(FIELD_ID));
            RelationWriteParam writeParam = new RelationWriteParam();
            writeParam.setModelId(modelId);
            writeParam.setDimRelation(dimRelation);
            writeParam.setDataList(dataList);
            writeParam.setHead(headKeys);
            writeParam.setPropertyMap(properties);
            // The header check against the data rows is turned off. The header used is the
            // scheme's keys set above.
            writeParam.setCheckHeadOnDataList(false);
            result = DimRelationWriter.execute(writeParam);
        } catch (Exception e) {
            // Any failure, including validation, becomes a result with count -1 and a single
            // ErrorMark at index 0 holding the message.
            log.error("writeRelationMemberError" + e);
            result = new RelationWriteResult();
            result.setCount(-1);
            result.getErrorMarkList().add(new ErrorMark(0, e.getMessage()));
        }
        // Both the writer's result and the error result are serialised the same way, so callers
        // always get a JSON string.
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Resolves the model code against the model's shownumber field and returns its id. A missing
     * or unknown code raises KDBizException.
     */
    private Long verifyModel(@NotNull Map<String, Object> params) {
        String modelNumber = (String) params.get(MODEL_Number);
        if (StringUtils.isEmpty(modelNumber)) {
            throw new KDBizException(ResManager.loadKDString("体系编码为空或者数据格式有误。", "CommonApi_3", "epm-eb-mservice", new String[0]));
        }
        QFBuilder builder = new QFBuilder();
        builder.add("shownumber", "=", modelNumber);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                "epm_model",
                FIELD_ID,
                builder.toArray()
        );
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadResFormat(
                    "体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", modelNumber));
        }

        return dynamicObject.getLong(FIELD_ID);
    }

    /**
     * The business model is matched by both model id and number, so the same number under another
     * model is not found.
     */
    private Long verifyBusModel(@NotNull Map<String, Object> params, @NotNull Long modelId) {
        String busModelNumber = (String) params.get(BUS_MODEL_NUMBER);
        if (StringUtils.isEmpty(busModelNumber)) {
            throw new KDBizException(ResManager.loadKDString("业务模型编码为空或者数据格式有误。", "CommonApi_12", "epm-eb-mservice", new String[0]));
        }
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add(FIELD_NUMBER, "=", busModelNumber);
        DynamicObject busModel = BusinessDataServiceHelper.loadSingleFromCache(
                "eb_businessmodel",
                FIELD_ID + "," + FIELD_NUMBER + "," + FIELD_NAME,
                builder.toArray()
        );
        if (busModel == null) {
            throw new KDBizException(ResManager.loadResFormat(
                    "业务模型“%1”不存在。", "CommonApi_14", "epm-eb-mservice", busModelNumber));
        }

        return busModel.getLong(FIELD_ID);
    }

    /**
     * The scheme codes must be a non-empty list. Only enabled schemes of this model match, and
     * unknown codes are dropped without error: for ["A","B"] with only A enabled, the result is
     * [id of A]. An error is raised only when nothing matches.
     */
    private List<Long> verifyRelationIds(@NotNull Map<String, Object> params, @NotNull Long modelId) {
        List<String> relationNumbers = (List<String>) params.get(RELATION_NUMBERS);
        if (CollectionUtils.isEmpty(relationNumbers)) {
            throw new KDBizException(ResManager.loadKDString("维度关系方案编码为空、不存在或者未启用。", "CommonApi_53", "epm-eb-mservice", new String[0]));
        }
        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and("enable", "=", "1");
        qFilter.and(FIELD_NUMBER, "in", relationNumbers);
        Map<Object, DynamicObject> relations = BusinessDataServiceHelper.loadFromCache(
                "epm_dimensionrelation",
                FIELD_ID,
                qFilter.toArray()
        );
        if (MapUtils.isEmpty(relations)) {
            throw new KDBizException(ResManager.loadKDString("维度关系方案编码为空、不存在或者未启用。", "CommonApi_53", "epm-eb-mservice", new String[0]));
        }
        return relations.values().stream().map(e->e.getLong(FIELD_ID)).collect(Collectors.toList());
    }

}
