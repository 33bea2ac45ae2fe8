/*
 * Starts version copies of budget data as asynchronous jobs and reports how far each job has got.
 * A request is checked, turned into a VersionCopySchemeExecuteEntity and checked against data
 * locks; then a job is queued on the shared executor and the record id goes back to the caller at
 * once. The job walks every dataset of the model. It splits the entity and account members into
 * batches and runs one OLAP compute command per batch, writing the source version's values into
 * the target version. The running percentage is saved into the eb_versioncopyrecord row after each
 * step, with one eb_copyrecord_entity detail row per batch. getVersionExecuteProgress reads that
 * row back.
 */
package kd.epm.eb.service.versioncopy;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.olap.dataSources.ComputingCommandInfo;
import kd.bos.olap.dataSources.FelLambdaExpressionItem;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockService;
import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.CopyDataEnum;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SchemeTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.openapi.entity.EBApiResult;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;
import kd.epm.eb.common.versioncopy.VersionCopyConditionDto;
import kd.epm.eb.formplugin.versioncopy.VersionCopyApiUtils;
import kd.epm.eb.formplugin.versioncopy.VersionCopySchemeExecuteEntity;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @Description 版本复制api
 */
public class VersionCopyApiServiceImpl implements VersionCopyApiService {

    private final static Log log = LogFactory.getLog(VersionCopyApiServiceImpl.class);

    private final static int HEART_RATE = 1200;

    private final static int ORG_MEMBERNUM = 10;

    private final static int ACCOUNT_MEMBERNUM = 50;

    /**
     * Maps a copy record id to the percentage that execute starts from. execute adds a 0.0 entry
     * for a new record and reads it once; after that, progress is carried in execute's local
     * variable.
     */
    private Map<Long, Double> processMap = new HashMap<>(16);

    /**
     * Static, so every instance of this service shares it: one core thread, up to two threads, a
     * five-minute keep-alive and an unbounded queue. beginCopy submits each copy job here and
     * returns without waiting for the job to finish.
     */
    private static ExecutorService es = new EBThreadPoolExecutor(1, 2, 5L, TimeUnit.MINUTES,
            new LinkedBlockingQueue<>());
    // 默认过滤维度
    private final static List<String> DEFAULT_FILTER_DIM = Arrays.asList(
            SysDimensionEnum.Entity.getNumber(),
            SysDimensionEnum.Account.getNumber(),
            SysDimensionEnum.DataType.getNumber(),
            SysDimensionEnum.BudgetPeriod.getNumber(),
            SysDimensionEnum.Version.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber());

    @Override
    public ApiResult getVersionExecuteProgressV1(Map<String, Object> params) {
        // Map-based entry point. A missing key becomes an empty string, which the checks below
        // reject. A value that is present but not a String makes the cast throw
        // ClassCastException.
        return this.getVersionExecuteProgress((String) params.getOrDefault("modelNumber", ""), (String) params.getOrDefault("recordId", ""));

    }

    @Override
    public ApiResult getVersionExecuteProgress(String modelNumber, String recordId) {
        // The progress response holds "status", "msg" and, in some cases, "progress". The record
        // id is the one beginCopy returned. Until the background job first saves that record, the
        // lookup below finds nothing and the caller gets the "no record" failure.
        log.info("getVersionExecuteProgress params-> model{} , recordId:{}", modelNumber, recordId);
        if (StringUtils.isEmpty(modelNumber)) {
            return EBApiResult.fail(ResManager.loadKDString("传入的体系编码为空,请检查。", "VersionCopyApiServiceImpl_0", "epm-eb-mservice", new Object[0]));
        }

        if (StringUtils.isEmpty(recordId)) {
            return EBApiResult.fail(ResManager.loadKDString("传入的记录id为空,请检查", "VersionCopyApiServiceImpl_10", "epm-eb-mservice", new Object[0]));
        }

        // The record is matched on both the model id and the record id, so an id that belongs to
        // another model is treated as not found.
        BizModel model = CommonUtils.getModel(modelNumber);
        Long modelId = model.getId();

        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and(new QFilter("id", "=", IDUtils.toLong(recordId)));
        DynamicObject record = BusinessDataServiceHelper.loadSingle("eb_versioncopyrecord", "status,msg", qFilter.toArray());
        if (record == null) {
            return EBApiResult.fail(ResManager.loadKDString("暂无相关记录。", "VersionCopyApiServiceImpl_11", "epm-eb-mservice", new Object[0]));
        }
        String status = record.getString("status");

        Map<String,Object> resultMap = new HashMap<>(3);
        // The message defaults to the success label. Only the FAILED, CANCEL and EXECUTING
        // branches replace it, so any other status value is reported with the success label and
        // with no "progress" key.
        String message = CopyDataEnum.SUCCESS.getName();
        Integer progress = 0;
        // Only SUCCESS and a parseable EXECUTING message put a "progress" value in the map. FAILED
        // and CANCEL return the stored message without one.
        if (CopyDataEnum.SUCCESS.getIndex().equals(status)) {
            //成功
            progress = 100;
            resultMap.put("progress",progress);
        }else if (CopyDataEnum.FAILED.getIndex().equals(status)) {
            //失败
            message = record.getString("msg");

        }else if (CopyDataEnum.CANCEL.getIndex().equals(status)) {
            //取消
            message = record.getString("msg");

        }else if (CopyDataEnum.EXECUTING.getIndex().equals(status)) {
            //执行中
            message = CopyDataEnum.EXECUTING.getName();
            // While a job runs, saveExecuteLog stores the progress as text made by
            // ConvertUtils.formatDouble plus "%". For example, "37.50%" loses the sign and parses
            // to 37.5, and intValue truncates that to 37.
            String msg = record.getString("msg");

            // A message that does not end in "%" (for example the first "0%" is fine, but free
            // text is not) leaves out the "progress" key. A message that ends in "%" but does not
            // parse is logged and reports progress 0.
            if (msg.endsWith("%")) {
                String s = msg.replaceAll("%", "");

                try {
                    Double aDouble = Double.valueOf(s);
                    progress = aDouble.intValue();
                }catch (Exception e) {
                    log.error("数据转换错误：",e);
                }
                resultMap.put("progress",progress);
            }
        }
        // The raw status index is returned with the message, so callers can compare it against the
        // CopyDataEnum indexes themselves.
        resultMap.put("msg",message);
        resultMap.put("status",status);
        return EBApiResult.success(resultMap);
    }

    @Override
    public ApiResult copyExecuteV1(Map<String, Object> params) {
        // Only checks that the map is not null or empty. The field checks happen in copyExecute
        // after the map has been bound to the request type.
        log.info("copyExecuteParams:{}", params);
        ApiResult apiResult = checkReqeustEntry(params);
        if (apiResult!=null) {
            return apiResult;
        }
        // The map is serialized to JSON and parsed back with fastjson to bind it to
        // VersionCopyExecuteRequestEntry. Keys that match no property are dropped, and missing
        // ones stay null, so they are caught by the field checks.
        VersionCopyExecuteRequestEntry requestEntry = JSON.parseObject(JSON.toJSONString(params), VersionCopyExecuteRequestEntry.class);

        return this.copyExecute(requestEntry);
    }

    /**
     * Checks the request fields; beginCopy then resolves them, checks locks and queues the job.
     * Any failure before queueing is returned straight away, and nothing is written to
     * eb_versioncopyrecord.
     */
    @Override
    public ApiResult copyExecute(VersionCopyExecuteRequestEntry requestEntry) {
        log.info("copyExecuteParams:{}", requestEntry);

        ApiResult apiResult = checkReqeustEntry(requestEntry);
        if (apiResult!=null) {
            return apiResult;
        }
        return beginCopy(requestEntry);
    }

    @NotNull
    private ApiResult beginCopy(VersionCopyExecuteRequestEntry requestEntry) {
        // createViewsionCopyObj returns either a failure ApiResult, when the business model or a
        // version cannot be found, or the built execute entity. The instanceof check tells the two
        // apart.
        Object viewsionCopyObj = createViewsionCopyObj(requestEntry);
        if (viewsionCopyObj instanceof ApiResult) {
            return (ApiResult) viewsionCopyObj;
        }
        VersionCopySchemeExecuteEntity executeEntity = (VersionCopySchemeExecuteEntity) viewsionCopyObj;
        //---锁定检查
        boolean b = checkDimemsionLock(executeEntity);
        // The lock check runs before any record is created. A locked scope therefore fails the
        // call synchronously and leaves no copy record behind.
        if (b) {
            log.info("维度已锁定，不允许复制");
            ApiResult fail= ApiResult.fail(ResManager.loadKDString("方案范围内数据已被锁定，不允许进行复制。", "VersionCopyExecutePlugin_26", "epm-eb-formplugin", new Object[0]));
            return fail;
        }

        // Only an in-memory record with a freshly generated id is created here. It is first saved
        // inside the queued task, and the same object is updated by every later progress save.
        DynamicObject recordDyn = BusinessDataServiceHelper.newDynamicObject("eb_versioncopyrecord");
        recordDyn.set("id",DBServiceHelper.genGlobalLongId());

        log.info("接收执行请求");
        // The task writes to recordDyn throughout its run while this thread only reads the id. The
        // caller gets that id and polls progress with it.
        es.submit(()->{
            try {
                log.info("开始执行");
                // Passing 0 as the id makes saveExecuteLog fill in the record's one-time header
                // fields: executor, versions, data types, periods, audit trails and entities.
                // Later calls pass the real id, so they only update status, message and heartbeat
                // time.
                saveExecuteLog(
                        "0%", CopyDataEnum.EXECUTING.getIndex(), 0L, executeEntity, true,recordDyn, requestEntry);
                execute(executeEntity,requestEntry,recordDyn);
            }catch (Exception e) {
                log.error("版本复制执行失败:",e);
                // The real id is passed here, so this save only switches the existing record to
                // FAILED with the exception message and does not rebuild the header.
                saveExecuteLog(
                        ResManager.loadResFormat("版本复制执行失败：%1。", "VersionCopyExecutePlugin_18", "epm-eb-formplugin",
                                new Object[]{e.getMessage()}), CopyDataEnum.FAILED.getIndex(), recordDyn.getLong("id"), executeEntity, true, recordDyn,
                        requestEntry);
                // Loads only the newest detail row of this record, sorted by createdate descending
                // with a limit of 1. That row is the batch that was being copied when the
                // exception came up, and the stack trace is attached to it.
                DynamicObject[] load = BusinessDataServiceHelper.load("eb_copyrecord_entity", "id,failmsg",
                        new QFilter[] { new QFilter("recordid", "=", recordDyn.getLong("id")) }," createdate desc", 1);
                if (load!=null && load.length>0){
                    String stackTraceStr = CommonServiceHelper.getStackTraceStr(e);
                    // Stack traces over 2000 characters are cut to their first 1997 characters.
                    // The field therefore never receives more than 2000.
                    if (stackTraceStr.length()>2000){
                        load[0].set("failmsg",stackTraceStr.substring(0, 1997));
                    }else {
                        load[0].set("failmsg",stackTraceStr);
                    }
                    SaveServiceHelper.save(load);
                }
            }
        });
        log.info("提交执行请求成功");
        // The id goes back as a string, which is the form getVersionExecuteProgress expects as
        // recordId.
        Map<String,Object> result = new HashMap<>(16);
        result.put("recordId",recordDyn.getString("id"));
        ApiResult success = ApiResult.success(result);
        success.setMessage(ResManager.loadKDString("版本复制执行提交成功。", "VersionCopyApiServiceImpl_12", "epm-eb-mservice", new Object[0]));

        return success;
    }

    /**
     * Runs on the executor thread. It spreads 100% evenly across the model's datasets. Datasets of
     * another business model, or with no accounts or entities, are skipped and their share is
     * still added. The remaining datasets go to doExecute, split into aggregating and
     * non-aggregating metrics when there are any. The final save marks the record SUCCESS.
     */
    private void execute(VersionCopySchemeExecuteEntity versionCopyEntity, VersionCopyExecuteRequestEntry requestEntry,
            DynamicObject recordDyn) {
        log.info("版本复制开始");
        long start = System.currentTimeMillis();
        long modelId = versionCopyEntity.getModelId();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(versionCopyEntity.getModelId());
        // With no datasets, the method returns before any progress or success save, so the record
        // keeps its "0%" EXECUTING state.
        Long[] datasetIds = DatasetServiceHelper.queryDatasetIds(modelId);
        if (datasetIds.length == 0) {
            return;
        }
        // Each dataset's share of the progress bar. For example, 4 datasets give 25.0 each, and
        // every branch below adds exactly that share per dataset, directly or through doExecute,
        // so the total reaches 100.
        Double percentOfDataset = 100.0 / (datasetIds.length);
        Map<Long, Map<String, Set<Member>>> datasetDimAndMem = VersionCopyApiUtils.getDatasetDimAndMem(modelCache,
                versionCopyEntity, true, false, null);
        int i = 0;
        log.info("共" + datasetIds.length + "个数据集--");
        // Seeds the map entry for this record with 0.0 if it is absent and takes it as the
        // starting percentage. Later increments go only to the local variable.
        Double percent = processMap.computeIfAbsent(recordDyn.getLong("id"), k -> 0.0);


        // Reads the default value of the openfilteragg field on the eb_executeversioncopy form,
        // with true used when none is found. When it is off, the empty set makes every dataset
        // take the single doExecute path without metric splitting.
        Boolean openfilteragg = (Boolean) CommonUtils.getMetaDataFieldDefaultValue("eb_executeversioncopy", "openfilteragg", () -> true);
        log.info("openfilteragg:",openfilteragg);
        Set<String> metricNumbersHasAgg;
        if (openfilteragg) {
            metricNumbersHasAgg = MetricUtils.getMetricNumberHasAgg(modelId);
        }else {
            metricNumbersHasAgg = new HashSet<>(16);
        }
        // The progress is saved once at the start of each dataset, before any skip decision, so a
        // slow dataset shows its starting percentage while it runs.
        for (int datasetIndex = 0; datasetIndex < datasetIds.length; datasetIndex++) {
            Long datasetId = datasetIds[datasetIndex];
            i++;
            log.info("开始复制第" + i + "个数据集----" + "datasetid" + datasetId);
            Dataset dataset = Dataset.of(DatasetServiceHelper.loadDatasets(datasetId));
            saveExecuteLog(ConvertUtils.formatDouble(percent, 2) + "%", CopyDataEnum.EXECUTING.getIndex(),
                    recordDyn.getLong("id"), versionCopyEntity, true, recordDyn, requestEntry);
            Long busModelId = null;
            // The request always carries exactly one business model id (see
            // createViewsionCopyObj). Datasets linked to a different business model advance
            // progress by their share and are not copied.
            if (CollectionUtils.isNotEmpty(versionCopyEntity.getBusinessModelId())) {
                busModelId = versionCopyEntity.getBusinessModelId().get(0);
                Long tarBusModelId = DatasetServiceHelper.getBusModelIdByDataset(datasetId);
                if (!busModelId.equals(tarBusModelId)) {
                    percent = percent + percentOfDataset;
                    saveExecuteLog(ConvertUtils.formatDouble(percent, 2) + "%",
                            CopyDataEnum.EXECUTING.getIndex(), recordDyn.getLong("id"), versionCopyEntity, true,
                            recordDyn, requestEntry);
                    continue;
                }
            }
            Map<String, Set<Member>> memberMap = datasetDimAndMem.get(datasetId);
            // 获取组织成员 组织成员内置到方案中，只能是级别list
            if (requestEntry.getConditionMap() == null || requestEntry.getConditionMap().isEmpty()) {
                // Without a condition map the entity scope comes only from the entity numbers in
                // the request. Numbers that match no member in any view are dropped. This replaces
                // the entity set in the per-dataset map that copyData and the lock check read.
                Set<Member> entity = new HashSet<>(16);
                for (String entityNumber : requestEntry.getEntityNumbers()) {
                    Member memberByAnyView = modelCache.getMemberByAnyView(SysDimensionEnum.Entity.getNumber(),
                            entityNumber);
                    if (memberByAnyView != null) {
                        entity.add(memberByAnyView);
                    }
                }
                memberMap.put(SysDimensionEnum.Entity.getNumber(), entity);
            }
            Set<Member> accounts = memberMap.get(SysDimensionEnum.Account.getNumber());
            // No account members means nothing to copy for this dataset. The share is added so the
            // overall percentage still reaches 100.
            if (accounts.size() == 0) {
                percent = percent + percentOfDataset;
                saveExecuteLog(ConvertUtils.formatDouble(percent, 2) + "%",
                        CopyDataEnum.EXECUTING.getIndex(), recordDyn.getLong("id"), versionCopyEntity, true,
                        recordDyn, requestEntry);
            }else {
                Set<Member> entList = memberMap.get(SysDimensionEnum.Entity.getNumber());
                if (entList == null || entList.size() == 0) {
                    percent = percent + percentOfDataset;
                    saveExecuteLog(ConvertUtils.formatDouble(percent, 2) + "%",
                            CopyDataEnum.EXECUTING.getIndex(), recordDyn.getLong("id"), versionCopyEntity, true,
                            recordDyn, requestEntry);
                }else {

                    // Splits the metric members into those whose numbers are in the model's
                    // aggregating set ("hasAgg") and the rest ("noAgg"). An empty group is left
                    // out of the map, so it holds zero, one or two keys.
                    Map<String,Set<Member>> metricMap = new HashMap<>(2);
                    if (CollectionUtils.isNotEmpty(metricNumbersHasAgg)) {
                        Set<Member> members = memberMap.get(SysDimensionEnum.Metric.getNumber());
                        if (CollectionUtils.isEmpty(members)) {
                            // If the dataset's scope gives no metric members, every member of the
                            // metric dimension (RangeEnum.ALL under its root number) is used, so
                            // the split still covers all metrics.
                            members = new HashSet<>(16);
                            members.addAll(modelCache.getMember(SysDimensionEnum.Metric.getNumber(), 0L,
                                    SysDimensionEnum.Metric.getNumber(), RangeEnum.ALL.getIndex()));
                        }
                        if (CollectionUtils.isNotEmpty(members)) {
                            Set<Member> noDetail = members.stream()
                                    .filter(x -> metricNumbersHasAgg.contains(x.getNumber())).collect(Collectors.toSet());
                            if (CollectionUtils.isNotEmpty(noDetail)) {
                                metricMap.put("hasAgg",noDetail);
                            }

                            Set<Member> detail = members.stream()
                                    .filter(x -> !metricNumbersHasAgg.contains(x.getNumber())).collect(Collectors.toSet());
                            if (CollectionUtils.isNotEmpty(detail)) {
                                metricMap.put("noAgg",detail);
                            }
                        }
                    }

                    // No metric split applies, either because the filter is off, no metric
                    // aggregates or no metric members exist. doExecute then gets the whole dataset
                    // share and a null metric list, and copyData filters metrics from the scope
                    // map.
                    if (metricMap.isEmpty()) {
                        percent = doExecute(versionCopyEntity, requestEntry, recordDyn, modelCache, percent, dataset, memberMap, percentOfDataset, null);

                    }else {
                        // Each metric group gets an equal part of the dataset share. For example,
                        // a 25.0 share with both groups gives 12.5 each.
                        double metricpercent = percentOfDataset / metricMap.size();
                        for (Map.Entry<String, Set<Member>> map : metricMap.entrySet()) {
                            if ("noAgg".equals(map.getKey())){
                                // 可执行
                                log.info("noAgg");
                                percent = doExecute(versionCopyEntity, requestEntry, recordDyn, modelCache, percent, dataset, memberMap, metricpercent, map.getValue());
                            }else {
                                log.info("haAgg");

                                // For aggregating metrics, every dimension except audit trail is
                                // cut down to its leaf members, so only leaf cells are copied. The
                                // filtered copy leaves the shared memberMap untouched.
                                Map<String,Set<Member>> tempMap = new HashMap<>(memberMap.size());
                                boolean isEmptyMember = false;
                                for(Map.Entry<String, Set<Member>> dimMemberMap: memberMap.entrySet()) {
                                    if (dimMemberMap.getKey().equals(SysDimensionEnum.AuditTrail.getNumber())) {
                                        tempMap.put(dimMemberMap.getKey(), dimMemberMap.getValue());
                                    }else {
                                        // One dimension with no leaf members in scope makes the
                                        // whole group skip, because a copy filtered on an empty
                                        // set would match no cells.
                                        Set<Member> collect = dimMemberMap.getValue().stream().filter(x -> x.isLeaf()).collect(Collectors.toSet());
                                        if (CollectionUtils.isEmpty(collect)) {
                                            isEmptyMember = true;
                                            break;
                                        }else {
                                            tempMap.put(dimMemberMap.getKey(), collect);
                                        }
                                    }

                                }

                                // A skipped group still adds its part to the percentage, so the
                                // totals stay consistent.
                                if (isEmptyMember) {
                                    // 跳过不真实执行跳过  指标带聚合 但成员没有叶子 存在中间值的时候 不执行
                                    percent = percent + metricpercent;
                                }else {
                                    percent = doExecute(versionCopyEntity, requestEntry, recordDyn, modelCache, percent, dataset, tempMap, metricpercent, map.getValue());
                                }
                            }

                        }
                    }
                }
            }
        }

        // Reached only when every dataset has been handled without an exception. Any exception
        // goes back to the catch in beginCopy, which marks the record FAILED.
        saveExecuteLog(ResManager.loadKDString("版本复制成功。", "VersionCopyExecutePlugin_8", "epm-eb-formplugin", new Object[0]),
                CopyDataEnum.SUCCESS.getIndex(), recordDyn.getLong("id"), versionCopyEntity, true, recordDyn,
                requestEntry);
        log.info("版本复制成功 耗时：{}", System.currentTimeMillis() - start);
    }

    /**
     * Copies one dataset (or one metric group of it) in batches: the entity batches are the outer
     * loop and the account batches the inner. Before each copy it writes a detail row and after it
     * saves the progress. It returns the updated percentage, which execute keeps adding to.
     */
    private Double doExecute(VersionCopySchemeExecuteEntity versionCopyEntity, VersionCopyExecuteRequestEntry requestEntry, DynamicObject recordDyn, IModelCacheHelper modelCache, Double percent, Dataset dataset, Map<String, Set<Member>> memberMap, Double percentOfDataset,Set<Member> metricList) {
        // 获取科目成员 科目成员过多时分批次执行
        Set<Member> accounts = memberMap.get(SysDimensionEnum.Account.getNumber());
        // The batch size comes from the form field default. Values outside 10 to 100 fall back to
        // 50 accounts per batch.
        int accountmembernum = (Integer) CommonUtils.getMetaDataFieldDefaultValue("eb_executeversioncopy", "accountmembernum", () -> 50);
        // Any configured value outside 10 to 100, such as 5 or 200, is replaced by 50.
        if (accountmembernum > 100 || accountmembernum < 10) {
            accountmembernum = 50;
        }

        log.info("accountmembernum:{}", accountmembernum);
        // The caller makes sure the account set is not empty, so there is at least one batch and
        // the division below is never by zero.
        List<Set<Member>> sp_accountlist = splitList(accounts, accountmembernum);
        // For example, 120 accounts in batches of 50 give 3 batches, and a 25.0 share gives 8.33
        // per account batch.
        Double accountPercent = percentOfDataset / sp_accountlist.size();
        // 获取组织成员
        Set<Member> entList = memberMap.get(SysDimensionEnum.Entity.getNumber());
        int orgmembernum = (Integer) CommonUtils.getMetaDataFieldDefaultValue("eb_executeversioncopy", "orgmembernum", () -> ORG_MEMBERNUM);
        if (orgmembernum > 100 || orgmembernum < 10) {
            orgmembernum = 10;
        }
        log.info("orgmembernum:{}", orgmembernum);

        // Entity batches follow the same rule with a fallback of 10. Continuing the example, 25
        // entities give 3 batches, so each copy adds 8.33 / 3 ≈ 2.78, and the 9 copies add the
        // full 25.0.
        List<Set<Member>> sp_entList = splitList(entList, orgmembernum);
        // 每个复制任务的百分比 = 科目批次百分比 / 组织批次数
        Double entPercent = accountPercent / sp_entList.size();

        // The detail row is written before the copy. If the copy throws, that row is the newest
        // one, and beginCopy's catch attaches the stack trace to it.
        for (Set<Member> entspList : sp_entList) {
            for (Set<Member> accountlist : sp_accountlist) {
                // 执行过程信息写入执行详情表
                saveExecuteLogDetail(recordDyn.getLong("id"), versionCopyEntity.getBusinessModelId().get(0),
                        versionCopyEntity, modelCache, dataset, entspList, accountlist, metricList);
                // Each call sends one compute command covering this entity batch and this account
                // batch together with the full scope of every other dimension.
                copyData(versionCopyEntity, modelCache, dataset, entspList, accountlist, memberMap, metricList);
                // Progress advances only after the batch's compute command has returned, so the
                // saved percentage covers finished batches only.
                percent = percent + entPercent;
                saveExecuteLog(ConvertUtils.formatDouble(percent, 2) + "%",
                        CopyDataEnum.EXECUTING.getIndex(), recordDyn.getLong("id"), versionCopyEntity, true,
                        recordDyn, requestEntry);
            }
        }
        return percent;
    }

    /**
     * Builds and runs one OLAP compute that sets target cells to the values of the matching source
     * cells. The left side names the target version (and the target audit trail when there is
     * exactly one). The right side reads value() at the source version (and audit trail). Filters
     * limit the cells to the batch and the scope map.
     */
    private void copyData(VersionCopySchemeExecuteEntity versionCopyEntity, IModelCacheHelper modelCache,
            Dataset dataset, Set<Member> entList, Set<Member> accountlist, Map<String, Set<Member>> memberMap,
            Set<Member> metricList) {
        log.info("copydata begin");
        long start = System.currentTimeMillis();
        List<String> srcMember = new ArrayList<>();
        // A single audit trail member becomes part of the source and target coordinates. Several
        // members are handled through a filter further down instead.
        if (CollectionUtils.isNotEmpty(versionCopyEntity.getTrial_1()) && versionCopyEntity.getTrial_1().size() == 1) {
            srcMember.add(SysDimensionEnum.AuditTrail.getNumber() + '@' + versionCopyEntity.getTrial_1().get(0));
        }
        // Coordinates are "dimensionNumber@memberNumber" strings. The version coordinate is always
        // added, so both lists always have at least one entry.
        srcMember.add(SysDimensionEnum.Version.getNumber() + '@' + versionCopyEntity.getVersion_1());
        List<String> tarMember = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(versionCopyEntity.getTrial_2()) && versionCopyEntity.getTrial_2().size() == 1) {
            tarMember.add(SysDimensionEnum.AuditTrail.getNumber() + '@' + versionCopyEntity.getTrial_2().get(0));
        }
        tarMember.add(SysDimensionEnum.Version.getNumber() + '@' + versionCopyEntity.getVersion_2());
        // The command is restricted to this batch's entities and accounts. The other dimensions
        // take their filters from the scope map below.
        if (!srcMember.isEmpty() && !tarMember.isEmpty()) {
            ComputingCommandInfo computing = new ComputingCommandInfo();
            List<String> entityList = entList.stream().map(x -> x.getNumber()).collect(Collectors.toList());
            computing.addFilter(SysDimensionEnum.Entity.getNumber(), entityList.toArray(new String[entityList.size()]));
            // 科目编码
            List<String> accountMemberList = accountlist.stream().map(x -> x.getNumber()).collect(Collectors.toList());
            computing.addFilter(SysDimensionEnum.Account.getNumber(), accountMemberList.toArray(new String[accountMemberList.size()]));
            // With several target audit trail members, the cells are filtered on those members and
            // the expression only changes the version. With none, the filter uses the scope map's
            // audit trail members. With exactly one, no filter is added because the expression
            // already fixes it.
            if (CollectionUtils.isNotEmpty(versionCopyEntity.getTrial_2()) && versionCopyEntity.getTrial_2().size() > 1) {
                computing.addFilter(SysDimensionEnum.AuditTrail.getNumber(), versionCopyEntity.getTrial_2().toArray(new String[0]));
            }else if (CollectionUtils.isEmpty(versionCopyEntity.getTrial_2())) {
                // This path reads the audit trail entry from the scope map directly, so the map
                // must hold one for it.
                Set<Member> members = memberMap.get(SysDimensionEnum.AuditTrail.getNumber());
                List<String> collect = members.stream().map(x -> x.getNumber()).collect(Collectors.toList());
                computing.addFilter(SysDimensionEnum.AuditTrail.getNumber(), collect.toArray(new String[0]));
            }
            // The data type and budget period filters are always taken from the scope map. Both
            // entries must be present, because they are read without a null check.
            Set<Member> members = memberMap.get(SysDimensionEnum.DataType.getNumber());
            List<String> dataType = members.stream().map(x -> x.getNumber()).collect(Collectors.toList());
            computing.addFilter(SysDimensionEnum.DataType.getNumber(), dataType.toArray(new String[0]));

            Set<Member> budgetPeriod = memberMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
            List<String> collect = budgetPeriod.stream().map(x -> x.getNumber()).collect(Collectors.toList());
            computing.addFilter(SysDimensionEnum.BudgetPeriod.getNumber(), collect.toArray(new String[0]));

            // Dimensions handled above, and the version, which the expression sets, are skipped.
            // Every other dimension with members in scope adds its own filter.
            for (Map.Entry<String, Set<Member>> stringListEntry : memberMap.entrySet()) {
                if (DEFAULT_FILTER_DIM.contains(stringListEntry.getKey())) {
                    continue;
                }
                // When a metric group is given, its members replace the dataset's metric scope, so
                // each doExecute call copies only aggregating or only non-aggregating metrics.
                if (SysDimensionEnum.Metric.getNumber().equals(stringListEntry.getKey()) && CollectionUtils.isNotEmpty(metricList)) {
                    List<String> collect1 = metricList.stream().map(x -> x.getNumber()).collect(Collectors.toList());
                    computing.addFilter(stringListEntry.getKey(), collect1.toArray(new String[0]));
                } else {
                    Set<Member> value = stringListEntry.getValue();
                    if (CollectionUtils.isNotEmpty(value)) {
                        List<String> collect1 = value.stream().map(x -> x.getNumber()).collect(Collectors.toList());
                        computing.addFilter(stringListEntry.getKey(), collect1.toArray(new String[0]));
                    }
                }
            }
            // The expression assigns the target coordinate (left side) from the source coordinate
            // passed to value(). Example: left "Version@V2", expression "value('Version@V1')",
            // where V1 and V2 are the member numbers of the source and target versions.
            FelLambdaExpressionItem expr = new FelLambdaExpressionItem();
            expr.setExpressLeft(StringUtils.join(tarMember, ','));
            expr.setExpression("value('" + StringUtils.join(srcMember, ',') + "')");
            computing.getExpressionItems().add(expr);
            // The money field is the measure being written, and the data type dimension is given
            // as the main dimension of the compute command.
            computing.setMainMeaName(FacTabFieldDefEnum.FIELD_MONEY.getField());
            computing.setMainDimName(SysDimensionEnum.DataType.getNumber());
            ShrekIdCodeUtils.setTraceInfo(computing, null);
            log.info("copy-computing-data:" + computing.toString());
            // The connection is opened for this model and dataset. executeCompute runs on this
            // thread, so each batch finishes before the next detail row is written.
            OlapCommand command = new OlapCommand(
                    ShrekOlapServiceHelper.getConnection(modelCache.getModelobj(), dataset), computing);
            command.executeCompute();
            log.info("copyData end time:{}", System.currentTimeMillis() - start);
        } else {
            log.warn("copy-computing-warring:" + JSONUtils.toString(versionCopyEntity));
        }

    }

    /**
     * Writes one eb_copyrecord_entity row per batch. It records the dataset, model, business
     * model, creator, time, and the entities and accounts of the batch as "number name" lists,
     * each capped at 2000 characters.
     */
    private void saveExecuteLogDetail(long id, Long bizModel, VersionCopySchemeExecuteEntity versionCopyEntity,
            IModelCacheHelper modelCache, Dataset dataset, Set<Member> entList, Set<Member> accountlist,
            Set<Member> metricList) {
        // A null id leaves out the detail row but does not stop the copy.
        if (IDUtils.isNull(id)) {
            log.error("saveExecuteLogDetail id is null ");
            return;
        }

        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_copyrecord_entity");

        dynamicObject.set("dataset", dataset.getId());
        dynamicObject.set("model", versionCopyEntity.getModelId());
        dynamicObject.set("bizmodel", bizModel);
        dynamicObject.set("createdate", TimeServiceHelper.now());
        dynamicObject.set("creater", UserUtils.getUserId());
        dynamicObject.set("recordid", id);
        // 组织编码 和 组织名称
        List<String> entityNames = new ArrayList<>(entList.size());
        // Each entry is "number name" and entries are joined with commas. A long batch is cut by
        // getLimitStr to 1997 characters plus an ellipsis.
        for (Member member : entList) {
            entityNames.add(member.getNumber()+" "+member.getName());
        }
        dynamicObject.set("entity", getLimitStr(entityNames,2000));
        // 科目编码 和 科目名称
        List<String> accountNames = new ArrayList<>(accountlist.size());
        for (Member member : accountlist) {
            accountNames.add(member.getNumber()+" "+member.getName());
        }
        dynamicObject.set("account",getLimitStr(accountNames,2000));
        List<VersionCopyConditionDto> versionCopyConditionDtoList = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(versionCopyConditionDtoList)) {
            List<VersionCopyConditionDto> collect = new ArrayList<>(16);
            if (CollectionUtils.isNotEmpty(metricList)) {
                Dimension dimension = modelCache.getDimension(SysDimensionEnum.Metric.getNumber());

                VersionCopyConditionDto copyConditionDto = new VersionCopyConditionDto();
                copyConditionDto.setViewId(0L);
                copyConditionDto.setDimNumber(SysDimensionEnum.Metric.getNumber());
                copyConditionDto.setDimId(dimension.getId());

                List<MemberCondition> memberConditions = new ArrayList<>(16);
                copyConditionDto.setConditions(memberConditions);
                collect.add(copyConditionDto);
                for (Member member : metricList) {
                    memberConditions.add(new MemberCondition(member.getId(), member.getNumber(), member.getName(), null,
                            RangeEnum.ONLY.getIndStr()));
                }
            }
            if (CollectionUtils.isNotEmpty(collect)) {
                dynamicObject.set("dimmemberjson", SerializationUtils.toJsonString(collect));
            }
        }
        // Unlike saveExecuteLog, a failed save here is only logged. A detail-row problem never
        // stops the copy.
        try {
            DynamicObject[] objects = (DynamicObject[])SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
        } catch (Exception e) {
            log.error("saveExecuteLogDetail error:{}", CommonServiceHelper.getStackTraceStr(e));
        }

    }

    /**
     * Saves the main copy record. When id is 0 it also fills the one-time header from the execute
     * entity: executor, time, model, versions, the data type, period, audit trail and entity
     * entries, their text summaries and the serialized conditions. Every call sets status,
     * message, the fixed scheme label, business model, scheme type and, when asked, the heartbeat
     * time.
     */
    private void saveExecuteLog(String msg, String status, long id, VersionCopySchemeExecuteEntity versionCopyEntity,
            boolean isUpdateLastTime, DynamicObject record, VersionCopyExecuteRequestEntry requestEntry) {

        log.info("message:{} :Thread name :{}", msg, Thread.currentThread().getName());
        // Only the first save in beginCopy passes 0. Every later caller passes the real record id,
        // so the header is built once.
        if (id == 0) {
            Long userId = UserUtils.getUserId();
            record.set("executor", userId);
            record.set("executetime", TimeServiceHelper.now());
            record.set("model", versionCopyEntity.getModelId());
            record.set("iscancel", false);
            if (versionCopyEntity.getVersion_1_id() != null && versionCopyEntity.getVersion_2() != null) {
                record.set("srcversion", versionCopyEntity.getVersion_1_id());
                record.set("tarversion", versionCopyEntity.getVersion_2_id());
            }
            List<String> datatypeList = new ArrayList<>(16);
            List<String> periodList = new ArrayList<>(16);
            // 数据类型单据体
            DynamicObjectCollection ent_datatype = record.getDynamicObjectCollection("ent_datatype");
            // Entries are cleared before being filled, so the header lists only the members from
            // the current condition DTOs.
            ent_datatype.clear();
            fillDatatypeEntity(ent_datatype, datatypeList, SysDimensionEnum.DataType.getMemberTreemodel(), "datatype",
                    versionCopyEntity, versionCopyEntity.getModelId(), SysDimensionEnum.DataType.getNumber());
            record.set("ent_datatype", ent_datatype);
            // 周期类型单据体
            DynamicObjectCollection ent_period = record.getDynamicObjectCollection("ent_period");
            ent_period.clear();
            fillDatatypeEntity(ent_period, periodList, SysDimensionEnum.BudgetPeriod.getMemberTreemodel(), "period",
                    versionCopyEntity, versionCopyEntity.getModelId(), SysDimensionEnum.BudgetPeriod.getNumber());
            record.set("ent_period", ent_period);
            // 审计线索单据体
            DynamicObjectCollection ent_trial = record.getDynamicObjectCollection("ent_trial");
            ent_trial.clear();
            fillTrialEntity(ent_trial, versionCopyEntity);
            record.set("ent_trial", ent_trial);

            // The period and data type names gathered while filling the entries are joined and
            // capped at 1000 characters, for example 1200 characters become 997 plus an ellipsis.
            record.set("periodtext", getLimitStr(periodList,1000));
            record.set("datatypetext", getLimitStr(datatypeList,1000));
            // A readable summary of the source and target versions and audit trails, capped at
            // 2000 characters by createParamString.
            record.set("executeparam", createParamString(versionCopyEntity));
            record.set("dimmemberjson",
                    SerializationUtils.toJsonString(versionCopyEntity.getVersionCopyConditionDtoList()));
            // The first resolved entity gives the record's entity name and number. Every resolved
            // entity is also added as a row of ent_entity.
            List<Member> members =
                    getMemberList(versionCopyEntity, versionCopyEntity.getModelId(), versionCopyEntity.getBusinessModelId());
            if (members != null && members.size() > 0) {
                record.set("entitytext", members.get(0).getName());
                record.set("entitynum", members.get(0).getNumber());
                DynamicObjectCollection ent_entity = record.getDynamicObjectCollection("ent_entity");
                ent_entity.clear();
                fillEntityEntity(ent_entity, members);
                record.set("ent_entity", ent_entity);

            }

        }
        // These fields are written on every call, so the record always shows the latest status and
        // message. The "%" message format used here is what getVersionExecuteProgress parses.
        record.set("status", status);
        record.set("msg", msg);
        record.set("schemenum", ResManager.loadKDString("数据生效api执行", "VersionCopyApiServiceImpl_13", "epm-eb-mservice", new Object[0]));
        record.set("schemename", ResManager.loadKDString("数据生效api执行", "VersionCopyApiServiceImpl_13", "epm-eb-mservice", new Object[0]));
        record.set("businessmodel", versionCopyEntity.getBusinessModelId());
        record.set("schemetype", SchemeTypeEnum.DATA_VALIDATION.getValue());
        // Every caller in this class passes true, so each progress save also refreshes lasttime as
        // the job's heartbeat.
        if (isUpdateLastTime) {
            record.set("lasttime", TimeServiceHelper.now());
        }
        // A failed save is logged and rethrown. Inside execute this ends the job and sends it to
        // beginCopy's catch, which tries to save the FAILED status.
        try {
            DynamicObject[] objects = (DynamicObject[])SaveServiceHelper.save(new DynamicObject[] { record });
        } catch (Exception e) {
            log.error("更新心跳时间失败", e);
            throw e;
        }
    }

    /**
     * Resolves the members in the entity condition DTO. For each condition and each business model
     * id, it looks the member up in any view of that business model when the DTO has no view id,
     * or in the given view otherwise. Unresolved numbers are dropped and the same member can
     * appear once per business model.
     */
    private List<Member> getMemberList(VersionCopySchemeExecuteEntity executeEntity, Long modelId,
            List<Long> businessModelId) {

        IModelCacheHelper orCreate = ModelCacheContext.getOrCreate(modelId);

        List<VersionCopyConditionDto> versionCopyConditionDtoList = executeEntity.getVersionCopyConditionDtoList();
        // Only the first DTO whose dimension number is the entity dimension is used. Without one
        // the list stays empty and the record gets no entity fields.
        Optional<VersionCopyConditionDto> first =
                versionCopyConditionDtoList.stream().filter(x -> x.getDimNumber().equals(SysDimensionEnum.Entity.getNumber()))
                        .findFirst();
        List<Member> entityMembers = new ArrayList<>(16);
        if (first.isPresent()) {
            VersionCopyConditionDto versionCopyConditionDto = first.get();
            List<MemberCondition> conditions = versionCopyConditionDto.getConditions();
            Long viewId = versionCopyConditionDto.getViewId();
            boolean isNullViewId = IDUtils.isNull(viewId);
            for (MemberCondition condition : conditions) {
                for (Long aLong : businessModelId) {
                    // IDUtils.isNull decides between the lookup across all views and the lookup in
                    // one view. The condition-map path can carry a real view id, while the default
                    // path always sets 0.
                    if (isNullViewId) {
                        Member member =
                                orCreate.getMemberByAnyView(aLong, SysDimensionEnum.Entity.getNumber(), condition.getNumber());
                        if (member != null) {
                            entityMembers.add(member);
                        }
                    } else {
                        Member member =
                                orCreate.getMember(SysDimensionEnum.Entity.getNumber(), viewId, condition.getNumber());
                        if (member != null) {
                            entityMembers.add(member);
                        }
                    }

                }
            }
        }
        log.info("getMemberList:{}", entityMembers);
        return entityMembers;
    }

    /**
     * Adds one ent_entity row per member, holding only the member id.
     */
    private void fillEntityEntity(DynamicObjectCollection ent_entity, List<Member> members) {
        for (Member member : members) {
            DynamicObject row = new DynamicObject(ent_entity.getDynamicObjectType());
            row.set("entity", member.getId());
            ent_entity.add(row);
        }
    }

    /**
     * Finds the first condition DTO for dimNumber. For each of its conditions it adds one row with
     * the member id in the fileName field and the member name to nameList, which is later joined
     * into the record's text fields. With no matching DTO or no conditions, both stay empty.
     */
    private void fillDatatypeEntity(DynamicObjectCollection ent_datatype, List<String> nameList, String entityName,
            String fileName, VersionCopySchemeExecuteEntity versionCopyEntity, Long modelId, String dimNumber) {
        Optional<VersionCopyConditionDto> first =
                versionCopyEntity.getVersionCopyConditionDtoList().stream().filter(x -> x.getDimNumber().equals(dimNumber))
                        .findFirst();
        if (first.isPresent()) {
            List<MemberCondition> conditions = first.get().getConditions();
            if (CollectionUtils.isEmpty(conditions)) {
                return;
            }
            // The condition id goes through IDUtils.toLong before it is stored in the row field.
            for (MemberCondition memberCondition : conditions) {
                nameList.add(memberCondition.getName());
                DynamicObject row = new DynamicObject(ent_datatype.getDynamicObjectType());
                row.set(fileName, IDUtils.toLong(memberCondition.getId()));
                ent_datatype.add(row);
            }
        }
    }

    /**
     * Rows are written only when both the source and the target audit trail id lists are
     * non-empty. Otherwise ent_trial stays empty.
     */
    private void fillTrialEntity(DynamicObjectCollection ent_trial, VersionCopySchemeExecuteEntity executeEntity) {
        if (CollectionUtils.isEmpty(executeEntity.getTrial_1_ids()) || CollectionUtils.isEmpty(executeEntity.getTrial_2_ids())) {
            return;
        }
        // Source-side audit trails are tagged "0" and target-side ones "1" in the source field.
        // createViewsionCopyObj fills both lists with the same ids, so each id appears twice, once
        // per side.
        for (Long id : executeEntity.getTrial_1_ids()) {
            DynamicObject row = new DynamicObject(ent_trial.getDynamicObjectType());
            row.set("trial", id);
            row.set("source", "0");
            ent_trial.add(row);
        }
        // Target ids are added after the source ids, so the row order is all source rows first,
        // then all target rows.
        for (Long id : executeEntity.getTrial_2_ids()) {
            DynamicObject row = new DynamicObject(ent_trial.getDynamicObjectType());
            row.set("trial", id);
            row.set("source", "1");
            ent_trial.add(row);
        }
    }

    /**
     * 执行前校验
     * @param requestEntry
     * @return
     */
    private ApiResult checkReqeustEntry(VersionCopyExecuteRequestEntry requestEntry) {

        // Checks in a fixed order and returns the first failure: model number, business model
        // number, source version, target version, then that the two versions differ. The scope
        // check follows. Returns null when the request may go ahead.
        if (StringUtils.isEmpty(requestEntry.getModelNumber())) {
            return EBApiResult.fail(ResManager.loadKDString("传入的体系编码为空,请检查。", "VersionCopyApiServiceImpl_0", "epm-eb-mservice", new Object[0]));
        }

        if (StringUtils.isEmpty(requestEntry.getBusinessModelNumber())) {
            return EBApiResult.fail(
                    ResManager.loadKDString("传入的业务模型编码为空,请检查。", "VersionCopyApiServiceImpl_1", "epm-eb-mservice", new Object[0]));
        }

        if (StringUtils.isEmpty(requestEntry.getSrcVersion())) {
            return EBApiResult.fail(
                    ResManager.loadKDString("传入的源版本编码为空,请检查。", "VersionCopyApiServiceImpl_2", "epm-eb-mservice", new Object[0]));
        }

        if (StringUtils.isEmpty(requestEntry.getTargetVersion())) {
            return EBApiResult.fail(
                    ResManager.loadKDString("传入的目标版本编码为空,请检查。", "VersionCopyApiServiceImpl_3", "epm-eb-mservice", new Object[0]));
        }
        // The version numbers are compared as exact strings, so numbers that differ only in case
        // or spacing pass this check.
        if (requestEntry.getSrcVersion().equals(requestEntry.getTargetVersion())) {
            return EBApiResult.fail(
                    ResManager.loadKDString("原版本和目标版本编码相同,请检查。", "VersionCopyApiServiceImpl_7", "epm-eb-mservice", new Object[0]));
        }

        // Without a condition map the request must carry entity, data type and period numbers as
        // lists. With one, only data type and period entries are required, keyed by their
        // dimension numbers, and the entity scope may come from the map or be left out.
        Map<String, List<Map<String, String>>> conditionMap = requestEntry.getConditionMap();
        if (conditionMap == null || conditionMap.isEmpty()){
            if (requestEntry.getEntityNumbers() == null || requestEntry.getEntityNumbers().size() == 0) {
                return EBApiResult.fail(
                        ResManager.loadKDString("传入的组织编码为空,请检查。", "VersionCopyApiServiceImpl_5", "epm-eb-mservice", new Object[0]));
            }
            if (requestEntry.getDatatypeNumbers() == null || requestEntry.getDatatypeNumbers().size() == 0) {
                return EBApiResult.fail(
                        ResManager.loadKDString("传入的数据类型编码为空,请检查。", "VersionCopyApiServiceImpl_4", "epm-eb-mservice", new Object[0]));
            }
            if (requestEntry.getPriodNumbers() == null || requestEntry.getPriodNumbers().size() == 0) {
                return EBApiResult.fail(
                        ResManager.loadKDString("传入的预期期间编码为空,请检查。", "VersionCopyApiServiceImpl_6", "epm-eb-mservice", new Object[0]));
            }
        }else {
            // The map keys must be dimension numbers, because the lookups use SysDimensionEnum
            // numbers directly.
            List<Map<String, String>> dataTypeList = conditionMap.get(SysDimensionEnum.DataType.getNumber());
            if (CollectionUtils.isEmpty(dataTypeList)) {
                return EBApiResult.fail(
                        ResManager.loadKDString("传入的数据类型编码为空,请检查。", "VersionCopyApiServiceImpl_4", "epm-eb-mservice", new Object[0]));
            }
            List<Map<String, String>> periodList = conditionMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
            if (CollectionUtils.isEmpty(periodList)) {
                return EBApiResult.fail(
                        ResManager.loadKDString("传入的预期期间编码为空,请检查。", "VersionCopyApiServiceImpl_6", "epm-eb-mservice", new Object[0]));
            }
        }

        return null;
    }

    /**
     * Rejects only a null or empty map. copyExecute checks the individual fields after binding.
     */
    private ApiResult checkReqeustEntry(Map<String, Object> params) {
        if (params == null || params.size() == 0) {
            return EBApiResult.fail(
                    ResManager.loadKDString("参数为空,请检查。", "VersionCopyApiServiceImpl_14", "epm-eb-mservice", new Object[0]));
        }
        return null;
    }

    /**
     * Returns a failure ApiResult when the business model or either version cannot be found, and
     * otherwise the filled execute entity. It sets the model, the single business model id and its
     * datasets, both versions, the audit trail lists and one condition DTO per dimension in scope.
     */
    private Object createViewsionCopyObj(VersionCopyExecuteRequestEntry requestEntry) {
        VersionCopySchemeExecuteEntity versionCopyEntity = new VersionCopySchemeExecuteEntity();
        BizModel model = CommonUtils.getModel(requestEntry.getModelNumber());
        Long modelId = model.getId();
        // 业务模型
        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and(new QFilter("number", "=", requestEntry.getBusinessModelNumber()));
        // The business model is looked up by number within this model, through the cached
        // single-object load.
        DynamicObject businessModel =
                BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", qFilter.toArray());
        if (businessModel == null) {
            return EBApiResult.fail(ResManager.loadKDString("未查询到相应的业务模型，请检查。", "VersionCopyApiServiceImpl_8", "epm-eb-mservice", new Object[0]));
        }
        // Both versions are looked up with a null view. A wrong number in either one fails the
        // whole request with the same message.
        IModelCacheHelper modelCache = model.getModelCache();
        // 源版本
        Member srcVersion = modelCache.getMember(SysDimensionEnum.Version.getNumber(), null, requestEntry.getSrcVersion());
        // 目标版本
        Member tarVersion = modelCache.getMember(SysDimensionEnum.Version.getNumber(), null, requestEntry.getTargetVersion());
        if (srcVersion == null || tarVersion == null) {
            return EBApiResult.fail(ResManager.loadKDString("未查询到相应的版本，请检查。", "VersionCopyApiServiceImpl_15", "epm-eb-mservice", new Object[0]));
        }
        versionCopyEntity.setModelId(modelId);
        // A singleton list, so every later getBusinessModelId().get(0) in this class sees this id.
        versionCopyEntity.setBusinessModelId(Collections.singletonList(businessModel.getLong("id")));
        // Only datasets of this business model are stored on the entity, and checkDimemsionLock
        // checks these. execute walks every dataset of the model and skips the others by business
        // model.
        List<Long> dataSetIdByBusModelIds = DatasetServiceHelper.getDataSetIdByBusModelIds(Collections.singleton(businessModel.getLong("id")));
        List<Dataset> datasets = Dataset.of(DatasetServiceHelper.loadDatasets(dataSetIdByBusModelIds.toArray(new Long[0])));
        versionCopyEntity.setDateSetList(datasets);
        versionCopyEntity.setVersion_1(requestEntry.getSrcVersion());
        versionCopyEntity.setVersionName_1(srcVersion.getName());
        versionCopyEntity.setVersion_1_id(srcVersion.getId());
        versionCopyEntity.setVersion_2(requestEntry.getTargetVersion());
        versionCopyEntity.setVersionName_2(tarVersion.getName());
        versionCopyEntity.setVersion_2_id(tarVersion.getId());
        // Source and target get the same audit trail numbers, names and ids. copyData therefore
        // copies each audit trail member onto itself and only the version changes.
        List<Member> trailLeafNode = getTrailLeafNode(modelId);
        // 审计线索
        if (trailLeafNode != null && trailLeafNode.size() > 0) {
            // 编码
            List<String> numberlist = trailLeafNode.stream().map(x -> x.getNumber()).collect(Collectors.toList());
            versionCopyEntity.setTrial_1(numberlist);
            versionCopyEntity.setTrial_2(numberlist);
            // 名称
            List<String> namelist = trailLeafNode.stream().map(x -> x.getName()).collect(Collectors.toList());
            versionCopyEntity.setTrialName_1(namelist);
            versionCopyEntity.setTrialName_2(namelist);
            // id
            List<Long> idList = trailLeafNode.stream().map(x -> x.getId()).collect(Collectors.toList());
            versionCopyEntity.setTrial_1_ids(idList);
            versionCopyEntity.setTrial_2_ids(idList);
        }

        // Each map entry is a dimension number mapped to a list of maps with the keys "viewId",
        // "number" and "range", and each entry becomes one VersionCopyConditionDto.
        Map<String, List<Map<String, String>>> conditionMap = requestEntry.getConditionMap();
        List<VersionCopyConditionDto> versionCopyConditionDtos = new ArrayList<>(16);
        if (conditionMap != null && !conditionMap.isEmpty()) {
            for (Map.Entry<String, List<Map<String, String>>> condition : conditionMap.entrySet()) {
                // Version and audit trail entries are ignored, because the request's version
                // fields and the audit trail lists above decide those dimensions.
                if (condition.getKey().equals(SysDimensionEnum.Version.getNumber()) || condition.getKey().equals(SysDimensionEnum.AuditTrail.getNumber())) {
                    continue;
                }
                // Unknown dimension numbers are logged and skipped instead of failing the request.
                Dimension dimension = modelCache.getDimension(condition.getKey());
                if (dimension == null) {
                    log.info("dimension is null  dimNumber:{}",condition.getKey());
                    continue;
                }
                List<Map<String, String>> value = condition.getValue();
                if (CollectionUtils.isNotEmpty(value)) {
                    VersionCopyConditionDto versionCopyConditionDto = new VersionCopyConditionDto();
                    List<MemberCondition> memberConditions = new ArrayList<>(16);
                    // The DTO keeps the view id of the last map in the list, because each map
                    // overwrites it. Members are still looked up in their own map's view.
                    for (Map<String, String> map : value) {
                        versionCopyConditionDto.setDimId(dimension.getId());
                        versionCopyConditionDto.setDimNumber(dimension.getNumber());
                        versionCopyConditionDto.setViewId(IDUtils.toLong(map.get("viewId")));
                        Member member = modelCache.getMember(dimension.getNumber(), IDUtils.toLong(map.get("viewId")), map.get("number"));
                        if (member == null) {
                            log.info("member is null:{}",map.toString());
                            continue;
                        }
                        // An unknown or missing range value falls back to RangeEnum.ONLY, so the
                        // member is always kept as a single-member condition.
                        RangeEnum range = RangeEnum.getRangeByVal(map.get("range"));
                        if (range != null) {
                            memberConditions.add(new MemberCondition(member.getId(), member.getNumber(), member.getName(), null, range.getIndStr()));
                        }else {
                            log.info("range is null：{}",map.get("range"));
                            memberConditions.add(new MemberCondition(member.getId(), member.getNumber(), member.getName(), null, RangeEnum.ONLY.getIndStr()));
                        }
                    }
                    versionCopyConditionDto.setConditions(memberConditions);
                    versionCopyConditionDtos.add(versionCopyConditionDto);
                }
            }
        }else {
            // 没有传递方案参数 以默认api参数运行
            // 获取数据类型成员范围 数据类型标准单一
            List<String> datatypeNumbers = requestEntry.getDatatypeNumbers();
            // The default path makes three DTOs, for data type, period and entity, each with view
            // id 0 and every member as an ONLY condition. Numbers that cannot be resolved are
            // silently dropped, so a DTO may have no conditions.
            Dimension dataTypeDim = modelCache.getDimension(SysDimensionEnum.DataType.getNumber());
            VersionCopyConditionDto versionCopyConditionDto = new VersionCopyConditionDto();
            versionCopyConditionDto.setDimId(dataTypeDim.getId());
            versionCopyConditionDto.setViewId(0L);
            versionCopyConditionDto.setDimNumber(dataTypeDim.getNumber());
            List<MemberCondition> conditions = new ArrayList<>(16);
            for (String memberNumber : datatypeNumbers) {
                Member member = modelCache.getMember(dataTypeDim.getNumber(), null, memberNumber);
                if (member==null) {
                    continue;
                }
                conditions.add(new MemberCondition(member.getId(), member.getNumber(), member.getName(),null, RangeEnum.ONLY.getIndStr()));
            }
            versionCopyConditionDto.setConditions(conditions);
            versionCopyConditionDtos.add(versionCopyConditionDto);

            // 期间成员范围
            List<String> periodNumbers = requestEntry.getPriodNumbers();
            Dimension periodDim = modelCache.getDimension(SysDimensionEnum.BudgetPeriod.getNumber());
            versionCopyConditionDto = new VersionCopyConditionDto();
            versionCopyConditionDto.setDimId(periodDim.getId());
            versionCopyConditionDto.setViewId(0L);
            versionCopyConditionDto.setDimNumber(periodDim.getNumber());
            conditions = new ArrayList<>(16);
            for (String memberNumber : periodNumbers) {
                Member member = modelCache.getMember(periodDim.getNumber(), null, memberNumber);
                if (member==null) {
                    continue;
                }
                conditions.add(new MemberCondition(member.getId(), member.getNumber(), member.getName(), null, RangeEnum.ONLY.getIndStr()));
            }
            versionCopyConditionDto.setConditions(conditions);
            versionCopyConditionDtos.add(versionCopyConditionDto);

            // 组织成员范围
            List<String> entityNumbers = requestEntry.getEntityNumbers();
            Dimension entityDim = modelCache.getDimension(SysDimensionEnum.Entity.getNumber());
            versionCopyConditionDto = new VersionCopyConditionDto();
            versionCopyConditionDto.setDimId(entityDim.getId());
            versionCopyConditionDto.setViewId(0L);
            versionCopyConditionDto.setDimNumber(entityDim.getNumber());
            conditions = new ArrayList<>(16);
            for (String memberNumber : entityNumbers) {
                // Entities are resolved in any view, which is the same lookup execute uses for the
                // request's entity numbers, while data types and periods use a null view.
                Member member = modelCache.getMemberByAnyView(entityDim.getNumber(), memberNumber);
                if (member == null) {
                    continue;
                }
                conditions.add(new MemberCondition(member.getId(), member.getNumber(), member.getName(), null, RangeEnum.ONLY.getIndStr()));
            }

            versionCopyConditionDto.setConditions(conditions);
            versionCopyConditionDtos.add(versionCopyConditionDto);

        }
        versionCopyEntity.setVersionCopyConditionDtoList(versionCopyConditionDtos);
        log.info("versioinCopyEntity:{}", versionCopyEntity);
        return versionCopyEntity;
    }

    /**
     * list 拆分
     *
     * @param list
     * @param chunkSize
     * @return
     */
    private <T> List<Set<T>> splitList(Set<T> list, int chunkSize) {
        // Copies the set into a list and cuts it into consecutive slices of chunkSize. For
        // example, 23 members with chunkSize 10 give sizes 10, 10 and 3. A null or empty input
        // gives an empty list. Which member lands in which slice follows the set's iteration
        // order.
        List<Set<T>> parts = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(list)) {
            List<T> temp = new ArrayList<>(list);
            int total = temp.size();
            // Math.min keeps the last slice inside the list when the total is not a multiple of
            // chunkSize.
            for (int i = 0; i < total; i += chunkSize) {
                parts.add(new HashSet(temp.subList(i, Math.min(total, i + chunkSize))));
            }
        }
        return parts;
    }

    /**
     * 获取审计线索维度成员
     *
     * @param modelId
     * @return
     */
    private List<Member> getTrailLeafNode(Long modelId) {
        // Goes through every dataset of the model. For each dataset dimension numbered as the
        // audit trail, it takes the members of that dimension's view.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Long[] datasetIds = DatasetServiceHelper.queryDatasetIds(modelId);
        List<Member> members = new ArrayList<>();
        for (Long datasetId : datasetIds) {
            List<kd.epm.eb.common.model.Dimension> dimensions =
                    DatasetServiceHelper.getInstance().listDimensionByDatasetId(datasetId);
            for (kd.epm.eb.common.model.Dimension dim : dimensions) {
                if (dim.getNumber().equals(SysDimensionEnum.AuditTrail.getNumber())) {
                    String number = dim.getNumber();
                    List<Member> dimMembers = modelCache.getMembers(dim.getViewId(), number);
                    // Each match replaces the list, so the result holds the members from the last
                    // dataset in the iteration that has an audit trail dimension, or an empty list
                    // when none has one.
                    members = dimMembers.stream().collect(Collectors.toList());
                }
            }
        }
        return members;
    }

    /**
     * Joins the list with commas. A null or empty list gives "". A limit that is null or below 3
     * returns the full string. A string longer than the limit keeps limit-3 characters followed by
     * the localized ellipsis, for example 2500 characters with a limit of 2000 give 1997 plus
     * "...".
     */
    private String getLimitStr(List<String> list,Integer limit) {
        if (list == null || list.size() == 0) {
            return "";
        }
        String str = String.join(",", list);
        if (limit == null || limit<3) {
            log.warn("limit is :{}",limit);
            return str;
        }
        // 长度不到输出全名
        if (str.length() <= limit) {
            return str;
        }
        // Keeping limit-3 characters leaves room for the three-character ellipsis, so a limit of
        // 2000 is met when the loaded text is "...".
        String substring = str.substring(0, limit - 3);
        return substring + ResManager.loadKDString("...", "", "epm-eb-formplugin", new Object[0]);
    }

    /**
     * 创建执行参数字符串
     *
     * @param versionCopyEntity
     * @return
     */
    private String createParamString(VersionCopySchemeExecuteEntity versionCopyEntity) {
        // Builds the localized "source version, target version, source trail, target trail"
        // summary stored as the record's executeparam.
        StringBuilder s = new StringBuilder();
        IModelCacheHelper orCreate = ModelCacheContext.getOrCreate(versionCopyEntity.getModelId());
        Member srcVersion =
                orCreate.getMember(SysDimensionEnum.Version.getNumber(), 0L, versionCopyEntity.getVersion_1());
        Member tarVersion =
                orCreate.getMember(SysDimensionEnum.Version.getNumber(), 0L, versionCopyEntity.getVersion_2());
        // Version names are looked up again in view 0. When a version is not found there, the name
        // stored on the entity is used.
        String version_1 = srcVersion != null ? srcVersion.getName() : versionCopyEntity.getVersionName_1();
        String version_2 = tarVersion != null ? tarVersion.getName() : versionCopyEntity.getVersionName_2();
        List<String> trial_1 = versionCopyEntity.getTrialName_1();
        List<String> trial_2 = versionCopyEntity.getTrialName_2();
        s.append(ResManager.loadResFormat("源版本:[%1],目标版本:[%2],源线索:[%3],目标线索:[%4]",
                "VersionCopyExecutePlugin_13", "epm-eb-formplugin",
                new Object[] { version_1, version_2, String.join(",", trial_1), String.join(",", trial_2) }));
        String str = s.toString();
        // Cut to 2000 characters to fit the stored field.
        return str.length() > 2000 ? str.substring(0, 2000) : str;
    }

    /**
     * Returns true as soon as one dataset of the business model has a scope that falls in a data
     * lock. For each dataset it builds a map from each CHECK_LOCK_DIM dimension to the member
     * numbers in scope and asks the lock cache of the model and business model whether that map is
     * locked. Without a business model id or a lock cache the copy is allowed.
     */
    private boolean checkDimemsionLock(VersionCopySchemeExecuteEntity versionCopyEntity) {
        long modelId = versionCopyEntity.getModelId();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(versionCopyEntity.getModelId());
        List<Dataset> datasets = versionCopyEntity.getDateSetList();
        // The scope is computed with different flags from the copy in execute. The entity scope
        // here comes only from the condition DTOs, because the entity numbers are added to the map
        // only inside execute.
        Map<Long, Map<String, Set<Member>>> datasetDimAndMem = VersionCopyApiUtils.getDatasetDimAndMem(modelCache, versionCopyEntity, false, false, null);
        List<Long> businessModelId = versionCopyEntity.getBusinessModelId();
        if (CollectionUtils.isEmpty(businessModelId)) {
            return false;
        }
        long busModelId = businessModelId.get(0);
        // 审计线索
        List<Member> member = modelCache.getMember(SysDimensionEnum.AuditTrail.getNumber(), 0L, SysDimensionEnum.AuditTrail.getNumber(), RangeEnum.ALL_EXCLUDE.getIndex());

        // The lock cache is fetched for the same model and business model on every pass; only the
        // dimension map changes between datasets.
        for (Dataset dataset : datasets) {
            IBgmdDataLockCache checker = BgmdDataLockService.getInstance().getDataLockCache(modelId, busModelId);
            Map<String, Set<Member>> map = datasetDimAndMem.get(dataset.getId());

            Map<String, Set<String>> checkMap = new HashMap<>(5);
            // A lock dimension with members in scope sends their numbers. If the audit trail is
            // empty in scope, the dimension's RangeEnum.ALL_EXCLUDE members loaded above are sent
            // instead. Other empty dimensions are left out of the map.
            for (String s : VersionCopyApiUtils.CHECK_LOCK_DIM) {
                Set<Member> members = map.get(s);
                if (CollectionUtils.isNotEmpty(members)) {
                    Set<String> memberNumbers = members.stream().map(x -> x.getNumber()).collect(Collectors.toSet());
                    checkMap.put(s, memberNumbers);
                }else if (SysDimensionEnum.AuditTrail.getNumber().equals(s) && CollectionUtils.isNotEmpty(member)) {
                    checkMap.put(s, member.stream().map(x -> x.getNumber()).collect(Collectors.toSet()));
                }
            }

            // A null checker means no lock data for this business model, so that dataset does not
            // block the copy.
            if (checker != null && checker.isDataLockScope(checkMap)) {
                return true;
            }
        }
        return false;
    }
}
