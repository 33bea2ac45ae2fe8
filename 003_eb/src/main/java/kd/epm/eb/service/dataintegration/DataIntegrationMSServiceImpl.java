/*
 * Runs a data integration scheme on request from a JSON message, in the input or the output
 * direction, and reports the outcome as a serialized MsResult. Both public task methods delegate
 * to execute, which resolves the model and the enabled scheme and then builds filters from a
 * stored execute query, from per-dimension member lists in the request, or from both. After
 * checking those filters, execute starts DataIntegrationStart with an ExecuteCondition.
 * checkAndSelectFilterMembers turns the request's dimension and member numbers into cached Member
 * objects, and getExeQuery picks the stored query attached to the scheme. Failures, including
 * thrown exceptions, come back as a failed MsResult rather than being thrown.
 */
package kd.epm.eb.service.dataintegration;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.apiservice.SyncCommonService;
import kd.epm.eb.business.dataintegration.DataIntegrationStart;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.business.dataintegration.entity.ExecuteCondition;
import kd.epm.eb.business.dataintegration.service.DataIntegrationService;
import kd.epm.eb.business.easupgrade.utils.EASDataIntegrationUtil;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.service.entity.MsResult;

import org.apache.commons.lang3.StringUtils;

public class DataIntegrationMSServiceImpl implements DataIntegrationMSService {
    private static final Log log = LogFactory.getLog(DataIntegrationMSServiceImpl.class);


    /**
     * The two entries differ only in the direction flag. That flag selects the scheme entity, the
     * scheme type filter and the output mode of the execute condition.
     */
    @Override
    public String executeInTask(String json) {
        return execute(json, false);
    }

    @Override
    public String executeOutTask(String json) {
        return execute(json, true);
    }

    private String execute(String json, boolean isOut) {
        log.info("executeTask param:{},isOut:{}", json, isOut);
        try {


            Req req = JSON.parseObject(json, Req.class);
            // A blank model number or scheme number is rejected before any lookup is made.
            if (StringUtils.isAnyBlank(req.getModelNumber(), req.getNumber())) {
                return JSONUtils.toString(new MsResult(false, "error param"));
            }
            DynamicObject model = SyncCommonService.getInstance().getModelObj(req.getModelNumber());
            long modelId = model.getLong("id");
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            QFilter qFilter = new QFilter("number", QCP.equals, req.getNumber());
            qFilter.and("modelid", QCP.equals, modelId);
            qFilter.and("type", QCP.equals, isOut ? "output" : "input");
            qFilter.and("status", QCP.equals, true);//启用的方案
            // The scheme must match the number, the model and the direction type, and it must be
            // enabled. A null result means no such scheme was found and yields "invalid number".
            DynamicObject inObj = QueryServiceHelper.queryOne(isOut ? "eb_integration_out" : "eb_integration", "id,number,name,status,modelid.id,triggerid.id,datasetid", qFilter.toArray());
            if (inObj == null) {
                return JSONUtils.toString(new MsResult(false, "invalid number"));
            }
            // The scheme's dataset determines the dimensions and views used to resolve members,
            // and also the business model set below.
            long datasetid = inObj.getLong("datasetid");
            // replaceMembers is filled only by checkAndSelectFilterMembers, so it stays empty for
            // output runs and for queryModel "1". dataIntegrationQueryList stays null in the
            // criteria-only branch.
            Map<String,List<Member>> replaceMembers=new HashMap<>(16);
            List<DataIntegrationQuery> dataIntegrationQueryList=null;
            ExecuteCondition executeCondition=new ExecuteCondition();
            Map<String, Dimension> dimensionMap = modelCache.getDimensionMap(datasetid);
            Map<String, Long> views = modelCache.getViewsByDataSet(datasetid);
            // Output runs always use a stored execute query, whatever queryModel says, and "1"
            // does the same for input. "3" combines a stored query with request criteria but does
            // not set the delete flag. Any other value, including null, uses the request criteria
            // only and may delete old data.
            if (isOut || StringUtils.equals(req.getQueryModel(), "1")) {//使用固定执行出数条件
                DynamicObject exeQuery = getExeQuery(req, inObj);
                if (exeQuery == null) {
                    return JSONUtils.toString(new MsResult(false, "invalid executeQueryNumber"));
                }
                dataIntegrationQueryList = DataIntegrationService.getDataIntegrationQueryList(exeQuery, modelCache, views);
            } else if (StringUtils.equals(req.getQueryModel(), "3")) {//选择固定执行条件并补充执行条件
                DynamicObject exeQuery = getExeQuery(req, inObj);
                if (exeQuery == null) {
                    return JSONUtils.toString(new MsResult(false, "invalid executeQueryNumber"));
                }
                dataIntegrationQueryList = DataIntegrationService.getDataIntegrationQueryList(exeQuery, modelCache, views);
                Map<String, List<String>> executeCriteria=req.getExecuteCriteria();
                String checkResult=checkAndSelectFilterMembers(executeCriteria,replaceMembers,dimensionMap,views,false);
                if(checkResult!=null){
                    return checkResult;
                }
            } else {
                Map<String, List<String>> executeCriteria=req.getExecuteCriteria();
                // Only the exact string "1" turns deletion on. In that case the criteria must
                // cover every dimension of the dataset, which checkAndSelectFilterMembers enforces
                // before the flag is stored.
                boolean del=StringUtils.equals(req.getDeleteOldData(), "1");
                String checkResult=checkAndSelectFilterMembers(executeCriteria,replaceMembers,dimensionMap,views,del);
                if(checkResult!=null){
                    return checkResult;
                }
                executeCondition.setDelOldData(del);
            }

            // The view consistency check runs only when a stored query was loaded. Criteria-only
            // runs skip it; their members were resolved against the dataset's own views in
            // checkAndSelectFilterMembers.
            if(dataIntegrationQueryList!=null){//检查执行条件中维度视图和方案中维度视图是否一致
                Set<Long> schemeIdSet = Sets.newHashSet(  inObj.getLong("id"));
                Map<Long, Map<String, Long>> schemViewMap = DataIntegrationService.getDataIntegrationSchemeViewMap(schemeIdSet, new HashMap<>(16));
                Set<Long> viewErrorScheme = DataIntegrationService.getViewErrorScheme(schemeIdSet, schemViewMap, dataIntegrationQueryList);
                if(CollectionUtils.isNotEmpty(viewErrorScheme)){
                    return JSONUtils.toString(new MsResult(false, ResManager.loadResFormat("执行条件中维度视图和方案中维度视图不一致的方案编码：%1","DataIntegrationTaskBase_5","epm-eb-business",inObj.getString("number"))));
                }
            }

            executeCondition.setFilters(dataIntegrationQueryList);
            executeCondition.setTargetSchemeIds(Collections.singleton(inObj.getLong("id")));
            executeCondition.setModelId(modelId);
            executeCondition.setBizModelId(DatasetServiceHelper.getBusModelIdByDataset(datasetid));
            // A new global id is generated on each call, so every run gets its own action id.
            executeCondition.setActionId(GlobalIdUtil.genGlobalLongId());
            executeCondition.setReplaceMembers(replaceMembers);
            executeCondition.setOut(isOut);
            // run receives the request's async flag, and a success result is returned once run
            // returns without throwing.
            DataIntegrationStart.getInstance(executeCondition).run( req.isAsync());
            return JSONUtils.toString(new MsResult());
        } catch (Exception e) {
            log.error(e);
            return JSONUtils.toString(new MsResult(false, e.getMessage()));
        }
    }

    /**
     * Returns null when the criteria are valid and a serialized failed MsResult otherwise, filling
     * filterMembers with resolved members per dimension number as it goes. The first unknown
     * dimension, empty member list or unknown member stops the check. With checkForDel set, every
     * dataset dimension must appear: for dataset dimensions D1, D2, D3 and criteria {D1: [m1]}, D2
     * and D3 remain in checkedDimNum, and the result names them as missing.
     */
    private String checkAndSelectFilterMembers(Map<String, List<String>> executeCriteria, Map<String, List<Member>> filterMembers, Map<String, Dimension> dimensionMap, Map<String, Long> views, boolean checkForDel) {
        if (executeCriteria == null && checkForDel && !dimensionMap.isEmpty()) {
            return JSONUtils.toString(new MsResult(false, "dimension " + dimensionMap.keySet() + " must have members"));
        }
        if (executeCriteria != null) {
            Set<String> checkedDimNum = new HashSet<>(dimensionMap.keySet());
            for (Map.Entry<String, List<String>> entry : executeCriteria.entrySet()) {
                String dim = entry.getKey();
                Dimension dimension = dimensionMap.get(dim);
                if (dimension == null) {
                    return JSONUtils.toString(new MsResult(false, "invalid dimNumber:" + dim));
                }
                // Member numbers are resolved under the view that the dataset assigns to this
                // dimension.
                Long viewId = views.get(dim);
                List<String> memList = entry.getValue();
                if (memList.isEmpty()) {
                    return JSONUtils.toString(new MsResult(false, "empty Members:" + dim));
                }
                List<Member> members = new ArrayList<>(memList.size());
                for (String mem : memList) {
                    Member member = dimension.getMember(viewId, mem);
                    if (member == null) {
                        return JSONUtils.toString(new MsResult(false, "invalid Member:" + mem));
                    }
                    members.add(member);
                }
                filterMembers.put(dim, members);
                checkedDimNum.remove(dim);
            }
            // A null executeCriteria is checked before this block, where every dataset dimension
            // counts as missing.
            if (checkForDel) {
                if (checkedDimNum.size() > 0) {
                    return JSONUtils.toString(new MsResult(false, "dimension " + checkedDimNum + " must have members"));
                }
            }
        }

        return null;
    }


    /**
     * Finds the stored execute query among those linked to the scheme. A non-empty
     * executeQueryNumber selects by number; otherwise the query flagged for default display is
     * used. The caller treats a null result as an invalid execute query number.
     */
    public DynamicObject getExeQuery(Req req, DynamicObject inObj) {
        List<Long> conditionIdsBySchemes = EASDataIntegrationUtil.getConditionIdsBySchemes(Collections.singleton(inObj.getLong("id")));
        QFilter conditionFilter = new QFilter("id", QCP.in, conditionIdsBySchemes);
        if (StringUtils.isNotEmpty(req.getExecuteQueryNumber())) {
            conditionFilter.and("number", QCP.equals, req.getExecuteQueryNumber());
        } else {
            conditionFilter.and("defaultshowstatus", QCP.equals, true);
        }
        DynamicObject exeQuery = QueryServiceHelper.queryOne("eb_integration_query", "id,number,name,queryjson,datasetid,isdeletedata", conditionFilter.toArray());
        return exeQuery;
    }

    /**
     * Request body bound from JSON. modelNumber and number identify the model and the scheme,
     * queryModel selects the filter mode, and executeCriteria maps dimension numbers to member
     * numbers. deleteOldData "1" asks for deletion, and async is forwarded to the run.
     */
    public static class Req {
        private String modelNumber;
        private String number;
        private String queryModel;
        private String executeQueryNumber;
        /**
         * Defaults to an empty map, which checkAndSelectFilterMembers handles like null. With
         * deletion on, every dataset dimension is then reported as missing.
         */
        private Map<String, List<String>> executeCriteria = new HashMap<>(16);
        private String deleteOldData;
        private boolean async;

        public boolean isAsync() {
            return async;
        }

        public void setAsync(boolean async) {
            this.async = async;
        }

        public String getModelNumber() {
            return modelNumber;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getQueryModel() {
            return queryModel;
        }

        public void setQueryModel(String queryModel) {
            this.queryModel = queryModel;
        }

        public String getExecuteQueryNumber() {
            return executeQueryNumber;
        }

        public void setExecuteQueryNumber(String executeQueryNumber) {
            this.executeQueryNumber = executeQueryNumber;
        }

        public String getDeleteOldData() {
            return deleteOldData;
        }

        public void setDeleteOldData(String deleteOldData) {
            this.deleteOldData = deleteOldData;
        }

        public Map<String, List<String>> getExecuteCriteria() {
            return executeCriteria;
        }

        public void setExecuteCriteria(Map<String, List<String>> executeCriteria) {
            this.executeCriteria = executeCriteria;
        }
    }
}
