/*
 * Creates, deletes and queries report-process rows, where each row ties a template and an entity
 * to one period, data type and version of a model. saveReportProcess holds a per-model distributed
 * lock and loads approval bills and read-only templates once. For each request it then sends
 * batches of templates to an assign thread pool, and each batch decides whether a row is inserted
 * or updated. That choice uses the rows already stored and any approval bill held by a parent or
 * covering organisation. deleteReportProcess sends template batches to a cancel pool, counts
 * references from task dispatches and scheme template-org records, and deletes only rows with
 * fewer than two references and no approval bill. The other public methods build save or delete
 * requests from scheme assignments and check statuses before a scheme or task may be submitted or
 * withdrawn.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.task.TaskDispatchSaveSourceEnum;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.entity.request.UpdateRptProcessStatusRequest;
import kd.epm.eb.common.reportprocess.helper.MemberHelper;
import kd.epm.eb.common.reportprocess.helper.SchemeRecordDeleteEntityHelper;
import kd.epm.eb.common.reportprocess.service.IReportProcessService;
import kd.epm.eb.common.reportprocess.utils.ReportProcessUtil;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

/**
 * 底层数据服务
 * 保存 删除 更新 查询
 */
public class ReportProcessAggService {

    private static final Log log = LogFactory.getLog(ReportProcessAggService.class);
    /**
     * Eager singleton behind a private constructor, so every caller shares this object and the one
     * reportProcessService delegate below.
     */
    private static final ReportProcessAggService INSTANCE = new ReportProcessAggService();

    public static ReportProcessAggService getInstance() {
        return INSTANCE;
    }

    private ReportProcessAggService() {
    }

    /**
     * Does the raw reads, inserts, updates and deletes. Every public query method here either
     * calls it or builds its own SQL on the epm route.
     */
    private final IReportProcessService reportProcessService = ReportProcessServiceImpl.getInstance();

    /**
     * Processes requests one at a time under a per-model lock. Each request waits for all of its
     * template batches before the next request starts. An empty or null list returns at once
     * without taking the lock or reading config.
     */
    public void saveReportProcess(@NotNull List<BaseRptProcessRequest> saveRptProcessRequests, Long modelId, ReportProcessConfig config) {
        if (CollectionUtils.isEmpty(saveRptProcessRequests)) {
            return;
        }
        // The lock name holds the model id, so two saves on the same model run one after the other
        // while saves on different models can overlap. Try-with-resources closes the lock object
        // even when tryLock fails.
        try (DLock lock = DLock.create("eb/saveReportProcess/" + modelId)) {
            boolean isLocked = false;
            try {
                // Waits at most 5000 ms. On timeout it throws a localized business exception.
                // isLocked stays false, so the finally block does not unlock a lock it never held.
                isLocked = lock.tryLock(5000);
                if (!isLocked) {
                    throw new KDBizException(ResManager.loadKDString("体系内有其他方案正在下达，请稍后再试。", "ReportSchemeAssignPlugin_40", "epm-eb-formplugin"));
                }
                IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
                // Defaults used when config is null: no approval bills, which makes every batch
                // skip the parent-status search, and no preloaded read-only templates, which
                // leaves the query further down as the only source.
                Map<String, Map<ReportProcess, Long>> approveBillMap = Collections.emptyMap();
                Set<Long> readTemplateIds = Collections.emptySet();
                // Start time for the approval-bill timing that is logged a few lines below.
                Long l = System.currentTimeMillis();
                if (config != null) {
                    // Caches the per-pdv approval bills in the config map under the key false, so
                    // the loader runs only if that key is absent. The status list is passed as
                    // literal SQL text, quoted and comma separated.
                    approveBillMap = config.getApproveBillMap().computeIfAbsent(false, f -> getApproveBillMapAll(modelId, "'B', 'C', 'E'", saveRptProcessRequests));
                    // Supplier for read-only template ids. When it runs, it loads every read-only
                    // template of the model, not only the templates named in the requests.
                    readTemplateIds = config.getReadTemplateIds(() -> {
                        Map<Object, DynamicObject> roTemplates = BusinessDataServiceHelper.loadFromCache("eb_templateentity",
                                "id",
                                new QFilter[]{
                                        new QFilter("model", "=", modelId),
                                        new QFilter("isReadOnly", "=", Boolean.TRUE)});
                        return IDUtils.toLongs(roTemplates.keySet());
                    });
                }
                log.info("getApproveTime:{}", System.currentTimeMillis() - l);
                // Union of the template ids of all requests. It is used only by the read-only
                // fallback query below.
                Set<Long> templateIdSet = new HashSet<>(16);
                for (BaseRptProcessRequest saveRptProcessRequest : saveRptProcessRequests) {
                    Set<Long> _templateIdSet = saveRptProcessRequest.getTemplateIdSet();
                    if (CollectionUtils.isNotEmpty(_templateIdSet)) {
                        templateIdSet.addAll(_templateIdSet);
                    }
                }
                // Fallback when no read-only ids are known yet. It queries only the requested
                // templates. Example: requests cover templates {1, 2, 3} and only 2 is read-only,
                // so readTemplateIds becomes {2}. If nothing matches, the empty set is kept.
                if (readTemplateIds.isEmpty() && !templateIdSet.isEmpty()) {
                    QFilter qFilter = new QFilter("model", "=", modelId);
                    qFilter.and("isReadOnly", "=", Boolean.TRUE);
                    qFilter.and("id", "in", templateIdSet);
                    Map<Object, DynamicObject> roTemplates = BusinessDataServiceHelper.loadFromCache("eb_templateentity",
                            "id",
                            new QFilter[]{
                                    qFilter});
                    if (roTemplates != null && roTemplates.size() > 0) {
                        readTemplateIds = IDUtils.toLongs(roTemplates.keySet());
                    }
                }
                for (BaseRptProcessRequest saveRptProcessRequest : saveRptProcessRequests) {
                    // Attaches the shared model cache to the request, because
                    // createReportProcessList reads it back through getModelCacheHelper.
                    saveRptProcessRequest.setModelCacheHelper(modelCache);
                    Long periodId = saveRptProcessRequest.getPeriodId();
                    Long dataTypeId = saveRptProcessRequest.getDataTypeId();
                    Long versionId = saveRptProcessRequest.getVersionId();
                    String pdvStr = saveRptProcessRequest.getPdvStr();
                    // Approval bills are grouped by the request's pdv string. A pdv with no bills
                    // gets an empty map, and saveReportProcessList then skips the parent lookup
                    // for all of its rows.
                    Map<ReportProcess, Long> reportProcessLongMap = approveBillMap.get(pdvStr);
                    if (reportProcessLongMap == null) {
                        reportProcessLongMap = Collections.emptyMap();
                    }
                    //1.创建和更新,根据查询子过滤
                    //先查询能查出来多少
                    List<ReportProcess> _reportProcess = reportProcessService.getReportProcessList(modelId, periodId, dataTypeId, versionId, null, null);
                    // Existing rows for the whole period, data type and version (no entity or
                    // template filter) are keyed by their combination. Every template batch of
                    // this request then matches candidates against the same stored set.
                    Map<ReportProcess, ReportProcess> reportProcessListFromDbMap = reportProcessService.convertReportProcessListToCombinationMap(_reportProcess);
                    // Returns only after all of this request's template batches have finished, or
                    // after the wait is interrupted.
                    createReportProcessList(reportProcessListFromDbMap, saveRptProcessRequest, config, modelCache, reportProcessLongMap, readTemplateIds);

                }

            } catch (Exception ex) {

                // Logs and rethrows, so callers see a lock timeout or any other failure raised on
                // this thread. Failures inside the pool workers are logged there and never reach
                // this catch.
                log.error("saveReportProcess error:" + ex.getMessage(), ex);
                throw ex;
            } finally {
                // config.clear() runs on success and on failure alike, so a config object carries
                // its cached data through one call only.
                if (config != null) {
                    config.clear();
                }
                if (isLocked) {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Builds the candidate rows for one request and saves them on the assign pool, in batches of
     * 10 templates. When the config carries template organisations, the request's own
     * template-entity map keeps only the templates and entities found there. This is how scheme
     * assignment passes the pre-filtered enabled members.
     */
    private void createReportProcessList(Map<ReportProcess, ReportProcess> reportProcessListFromDbMap, BaseRptProcessRequest saveRptProcessRequest, ReportProcessConfig config, IModelCacheHelper modelCache,
                                         Map<ReportProcess, Long> approveBillMap, Set<Long> readTemplateIds) {
        // The pdv ids, model id and entity view id are read once and captured by every worker
        // lambda below.
        Long modelId = saveRptProcessRequest.getModelId();
        Long periodId = saveRptProcessRequest.getPeriodId();
        Long versionId = saveRptProcessRequest.getVersionId();
        Long dataTypeId = saveRptProcessRequest.getDataTypeId();
        Long entityViewId = saveRptProcessRequest.getEntityViewId();
        Map<Long, Set<Long>> templateEntityMap;
        // Each entity set is intersected with the config's ids for the same template. Example: the
        // request has template 7 with entities {10, 11, 12}, the config has {11, 12, 13}, so only
        // entities 11 and 12 can get rows.
        if (config != null && config.getTemplateOrgIds() != null) {
            templateEntityMap = saveRptProcessRequest.getTemplateEntityMap(config.getTemplateOrgIds().keySet());
            templateEntityMap.forEach((templateId, entityIds) -> entityIds.retainAll(config.getTemplateOrgIds().get(templateId)));
        } else {
            templateEntityMap = saveRptProcessRequest.getTemplateEntityMap();
        }
        IModelCacheHelper modelCacheHelper = saveRptProcessRequest.getModelCacheHelper();
        // Candidates are made by walking the entity members of the request's view. An entity id
        // that is in the template map but not in this member list never gets a row.
        List<Member> members = modelCacheHelper.getMembers(entityViewId, SysDimensionEnum.Entity.getNumber());
        // Batches of 10 templates. For example, 25 templates give batches of 10, 10 and 5 and a
        // latch count of 3, so the wait below ends after the third countDown.
        List<List<Long>> templatePartition = Lists.partition(new ArrayList<>(templateEntityMap.keySet()), 10);
        CountDownLatch countDownLatch = new CountDownLatch(templatePartition.size());
        for (List<Long> templatePart : templatePartition) {
            // The caller's RequestContext goes to the pool with each task. saveReportProcessList
            // reads the current user from RequestContext inside the worker.
            EpmThreadPools.PROCESS_ASSIGN_POOL.execute(() -> {
                    try {
                        // Each batch builds its own candidate set. The map of stored rows, the
                        // approval bills and the read-only ids are only read by the workers.
                        Set<ReportProcess> reportProcessSet = new HashSet<>(1000);
                        for (Long templateId : templatePart) {
                            Set<Long> entityIdSet = templateEntityMap.get(templateId);
                            int count = entityIdSet.size();
                            // One global id is generated ahead of time for each entity of the
                            // template. Entities that pass the checks take them in member order.
                            // Skipped entities leave ids unused, and i restarts at 0 for each
                            // template.
                            long[] ids = GlobalIdUtil.genGlobalLongIds(count);
                            int i = 0;
                            for (Member entity : members) {
                                if (!entityIdSet.contains(entity.getId())) {
                                    continue;
                                }
                                // Disabled entities are left out unless the request says disabled
                                // entities are allowed.
                                if (!saveRptProcessRequest.isHasDisableEntity() && entity.isDisable()) {
                                    continue;
                                }
                                // Entities whose number ends with "offsetentry" never get a row,
                                // whatever the template map holds.
                                if (entity.getNumber().endsWith("offsetentry")) {
                                    continue;
                                }
                                // The pre-generated id holds only for new rows.
                                // saveReportProcessList replaces it with the stored id when the
                                // combination already exists.
                                ReportProcess reportProcess = new ReportProcess(ids[i++], modelId, entityViewId, templateId, entity.getId(), periodId, dataTypeId, versionId);
                                reportProcessSet.add(reportProcess);
                            }
                        }

                        // Each batch sends its own update and insert calls. An exception in one
                        // batch is logged below and the other batches go on, so some templates may
                        // be saved while others are not.
                        saveReportProcessList(reportProcessListFromDbMap, reportProcessSet, modelCache, approveBillMap, readTemplateIds);

                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    } finally {
                        // countDown sits in finally, so the latch reaches zero even when a batch
                        // throws, and the wait below cannot hang on a failed batch.
                        countDownLatch.countDown();
                    }

            }, RequestContext.get());
        }
        try {
            // Blocks the calling thread until every batch has counted down. If interrupted, it
            // logs and returns while batches may still be running.
            countDownLatch.await();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        }


    }


    /**
     * Splits one batch of candidates into updates of stored rows and inserts of new rows, then
     * sends updates before inserts. A stored row is left untouched when its combination has an
     * approval bill or its status is UNDERWAY or COMPLETED.
     */
    private void saveReportProcessList(Map<ReportProcess, ReportProcess> reportProcessListFromDbMap, Set<ReportProcess> reportProcessSet, IModelCacheHelper modelCache,
                                       Map<ReportProcess, Long> approveBillMap, Set<Long> readTemplateIds) {

        if (CollectionUtils.isEmpty(reportProcessSet)) {
            return;
        }
        List<Object[]> insertParams = new LinkedList<>();
        List<Object[]> updateParams = new LinkedList<>();
        // With no approval bills for this pdv, parentOrgReport stays null for every candidate, and
        // statuses come only from stored rows, read-only templates or the UNPREPARED default.
        boolean hasApproveBill = approveBillMap.size() > 0;
        // Creator and creation date are taken once, so every row inserted by this batch shares the
        // same values.
        long creater = RequestContext.get().getCurrUserId();
        Date createDate = TimeServiceHelper.now();
        // Parent-member and descendant caches live only for this call, so each batch repeats its
        // own member lookups.
        Map<Long, List<Member>> entityParentMemberMap = new HashMap<>(16);//批次
        Map<String, Set<Long>> entityIdAndViewMapCache = new HashMap<>(16);//批次
        for (ReportProcess reportProcess : reportProcessSet) {
            ReportProcess fromDbReportProcess = reportProcessListFromDbMap.get(reportProcess.getReportProcessCombination());
            // Looks for a parent or covering organisation row whose combination has an approval
            // bill. Example: entity 11 sits under entity 10, and the row for template 7 and entity
            // 10 has bill 500. Entity 11's row then copies that row's status, bill id and submit
            // fields.
            ReportProcess parentOrgReport =hasApproveBill? getReportProcess(modelCache, approveBillMap, reportProcessListFromDbMap, reportProcess, reportProcess.getEntityId(), entityParentMemberMap, entityIdAndViewMapCache):null;
            if (fromDbReportProcess != null) {
                Long approveBillId = approveBillMap.get(fromDbReportProcess.getReportProcessCombination());
                // Reuses the stored id so the update hits the existing row rather than the
                // pre-generated id.
                reportProcess.setId(fromDbReportProcess.getId());
                if (IDUtils.isEmptyLong(approveBillId)) {//审批单有值以审批单为准,不需要其他操作
                    // Only rows that are neither UNDERWAY nor COMPLETED are recalculated and
                    // queued. The two excluded statuses keep their stored values because no update
                    // params are added for them.
                    if (!(fromDbReportProcess.getStatus().equals(BgTaskStateEnum.UNDERWAY.getNumber()) || fromDbReportProcess.getStatus().equals(BgTaskStateEnum.COMPLETED.getNumber()))) {
                        if (parentOrgReport != null) {
                            reportProcess.setStatus(parentOrgReport.getStatus());
                            reportProcess.setApproveBillId(parentOrgReport.getApproveBillId());
                            reportProcess.setSubmitDate(parentOrgReport.getSubmitDate());
                            reportProcess.setSubmitEntity(parentOrgReport.getSubmitEntity());
                            reportProcess.setSubmitUser(parentOrgReport.getSubmitUser());
                        } else {
                            // The stored modifier and modify date are copied onto the candidate,
                            // so the update writes them back along with the TEMPSAVE status.
                            if (IDUtils.isNotEmptyLong(fromDbReportProcess.getModifier())) {//有修改人的保持暂存状态,不改为未准备
                                reportProcess.setStatus(BgTaskStateEnum.TEMPSAVE.getNumber());
                                reportProcess.setModifier(fromDbReportProcess.getModifier());
                                reportProcess.setModifyDate(fromDbReportProcess.getModifyDate());
                            } else {
                                reportProcess.setStatus(BgTaskStateEnum.UNPREPARED.getNumber());
                            }
                        }
                        // Update params are added only on this path. A stored row on a read-only
                        // template is not moved to READONLY here, because that check exists only
                        // for new rows.
                        updateParams.add(reportProcess.getUpdateParams());
                    }
                }
            } else {
                // Keeps the id generated in createReportProcessList. A fresh global id is made
                // only when the candidate has none.
                if (IDUtils.isEmptyLong(reportProcess.getId())) {
                    reportProcess.setId(GlobalIdUtil.genGlobalLongId());
                }
                if (parentOrgReport != null) {
                    reportProcess.setStatus(parentOrgReport.getStatus());
                    reportProcess.setApproveBillId(parentOrgReport.getApproveBillId());
                    reportProcess.setSubmitDate(parentOrgReport.getSubmitDate());
                    reportProcess.setSubmitEntity(parentOrgReport.getSubmitEntity());
                    reportProcess.setSubmitUser(parentOrgReport.getSubmitUser());
                }
                // Checked after the parent copy, so a read-only template always stores READONLY
                // even when a parent's status was inherited. Only new rows without any status get
                // UNPREPARED.
                if (readTemplateIds.contains(reportProcess.getTemplateId())) {
                    reportProcess.setStatus(BgTaskStateEnum.READONLY.getNumber());
                } else {
                    if (StringUtils.isEmpty(reportProcess.getStatus())) {
                        reportProcess.setStatus(BgTaskStateEnum.UNPREPARED.getNumber());
                    }
                }
                Object[] params = reportProcess.getInsertParams(creater, createDate);
                insertParams.add(params);
            }
        }

        // Each list is sent in a single call, and updates go before inserts. When a list is empty,
        // no call is made for it.
        if (CollectionUtils.isNotEmpty(updateParams)) {
            reportProcessService.updateReportProcess(updateParams);
        }
        if (CollectionUtils.isNotEmpty(insertParams)) {
            reportProcessService.saveReportProcess(insertParams);
        }

    }

    /**
     * First pass: walk the entity's parents in its view and return the first parent row whose
     * combination has an approval bill. Second pass: for each bill with the same version, period
     * and data type, expand the bill's entity to its ALL_EXCLUDE range. If the candidate entity is
     * in it, return that bill entity's row when the row's combination has a bill. With no match,
     * it returns the last stored row found by either loop, or null.
     */
    private ReportProcess getReportProcess(IModelCacheHelper modelCacheHelper, Map<ReportProcess, Long> approveBillMap, Map<ReportProcess, ReportProcess> reportProcessListFromDbMap, ReportProcess reportProcess, Long entityId, Map<Long, List<Member>> entityParentMemberMap, Map<String, Set<Long>> entityIdAndViewMapCache) {
        ReportProcess parentOrgReport = null;
        Long entityViewId = reportProcess.getEntityViewId();
        // Parents are cached per entity id for the whole batch. An entity that is missing from the
        // view caches an empty list, which skips the first pass.
        List<Member> parents = entityParentMemberMap.computeIfAbsent(entityId, t -> {
            Member member = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), entityViewId, entityId);
            if (member != null) {
                return modelCacheHelper.getParents(entityViewId, member, false);

            }
            return new ArrayList<>(16);
        });
        if (CollectionUtils.isNotEmpty(parents)) {
            for (Member parent : parents) {
                Long parentId = parent.getId();
                // Key with the same template, period, data type and version but the parent's
                // entity, used to find the parent's stored row.
                ReportProcess parentProcess = new ReportProcess(reportProcess.getModelId(), reportProcess.getTemplateId(), parentId, reportProcess.getPeriodId(), reportProcess.getDataTypeId(),
                        reportProcess.getVersionId());
                parentOrgReport = reportProcessListFromDbMap.get(parentProcess);
                if (parentOrgReport == null) {
                    continue;
                }
                //如果父组织有审批单,返回审批单所在父组织的状态
                Long approveBillId = approveBillMap.get(parentOrgReport.getReportProcessCombination());
                // The first parent in the order getParents returns whose row has a bill wins.
                // Later parents are not checked.
                if (IDUtils.isNotEmptyLong(approveBillId)) {
                    return parentOrgReport;
                }
            }
        }
        if (approveBillMap != null && !approveBillMap.isEmpty()) {
            //2.平行组织审批单的调整从属逻辑
            for (Map.Entry<ReportProcess, Long> reportProcessLongEntry : approveBillMap.entrySet()) {
                // Scans every bill of the pdv map. The template of the bill key is not compared,
                // but the row lookup below uses the candidate's template, so only that template's
                // row can match.
                ReportProcess key = reportProcessLongEntry.getKey();
                if (key.getVersionId().equals(reportProcess.getVersionId()) && key.getPeriodId().equals(reportProcess.getPeriodId()) && key.getDataTypeId().equals(reportProcess.getDataTypeId())) {
                    // Cache key from the bill's view and entity. For example, view 5 and entity 9
                    // give "5_9", so several bills on the same organisation share one member
                    // expansion.
                    String cacheKey = key.getEntityViewId() + "_" + key.getEntityId();
                    Set<Long> childMember = entityIdAndViewMapCache.get(cacheKey);
                    if (childMember == null) {
                        List<Member> member = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), key.getEntityViewId(), key.getEntityId(), RangeEnum.ALL_EXCLUDE.getIndex());
                        if (CollectionUtils.isNotEmpty(member)) {
                            childMember = member.stream().map(BaseCache::getId).collect(Collectors.toSet());
                        } else {
                            // An empty result is cached too, so a bill entity with no members in
                            // that range is never queried again in this batch.
                            childMember = Collections.emptySet();
                        }
                        entityIdAndViewMapCache.put(cacheKey, childMember);
                    }
                    if (CollectionUtils.isNotEmpty(childMember)) {
                        boolean contains = childMember.contains(entityId);
                        if (contains) {
                            ReportProcess parentProcess = new ReportProcess(reportProcess.getModelId(), reportProcess.getTemplateId(), key.getEntityId(), reportProcess.getPeriodId(), reportProcess.getDataTypeId(), reportProcess.getVersionId());

                            parentOrgReport = reportProcessListFromDbMap.get(parentProcess);
                            if (parentOrgReport == null) {
                                continue;
                            }
                            //如果父组织有审批单,返回审批单所在父组织的状态
                            Long approveBillId = approveBillMap.get(parentOrgReport.getReportProcessCombination());
                            if (IDUtils.isNotEmptyLong(approveBillId)) {
                                return parentOrgReport;
                            }
                        }
                    }
                }
            }
        }
        return parentOrgReport;
    }


    public void updateReportProcessStatus(@NotNull UpdateRptProcessStatusRequest updateRptProcessStatusRequest) {
        // Pass-through to the service with no extra checks.
        reportProcessService.updateReportProcessStatus(updateRptProcessStatusRequest);
    }

    public void updateReportProcessStatus(@NotNull List<UpdateRptProcessStatusRequest> updateRptProcessStatusRequestList) {
        // List form of the same pass-through. Whether the list is batched is up to the service.
        reportProcessService.updateReportProcessStatus(updateRptProcessStatusRequestList);
    }

    /**
     * Task lists and scheme-assignment pdvs are loaded once for all requests. Each request is then
     * split into template batches on the cancel pool, and the method waits for those batches
     * before starting the next request.
     */
    public void deleteReportProcess(@NotNull List<BaseRptProcessRequest> deleteRptProcessRequests, Long modelId) {
        String traceId = RequestContext.get().getTraceId();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<DynamicObject> taskList = getTaskList(modelId, deleteRptProcessRequests);
        Map<Long, Set<String>> allSchemePdvMap = getSchemePdvMap(modelId, deleteRptProcessRequests);
        for (BaseRptProcessRequest rptProcessRequest : deleteRptProcessRequests) {
            // Single-element sets, because queryReportProcess takes sets while each request
            // carries one period, data type and version.
            Set<Long> periodIds = Sets.newHashSet(rptProcessRequest.getPeriodId());
            Set<Long> dataTypeIds = Sets.newHashSet(rptProcessRequest.getDataTypeId());
            Set<Long> versionIds = Sets.newHashSet(rptProcessRequest.getVersionId());
            Set<Long> entityIdSet = Sets.newHashSet(rptProcessRequest.getEntityIdSet());
            Set<Long> allTemplateIdSet = Sets.newHashSet(rptProcessRequest.getTemplateIdSet());
            // A fresh copy per request, so removing this request's scheme does not affect later
            // requests in the list.
            Map<Long, Set<String>> schemePdvMap = new LinkedHashMap<>(allSchemePdvMap);
            // For a scheme cancel that is not UNALLOC, the request's own scheme is left out of
            // reference counting, and the count reset below stands for it instead. UNALLOC keeps
            // the scheme, and createTargetNumber handles its own records.
            if (IDUtils.isNotEmptyLong(rptProcessRequest.getSchemeId())) {
                if (BaseRptProcessRequest.CancelType.UNALLOC != rptProcessRequest.getCancelType()) {
                    schemePdvMap.remove(rptProcessRequest.getSchemeId());
                }
            }

            log.info("deleteReportProcess modelId:{} entitySize:{} templateSize:{}", modelId, entityIdSet.size(), allTemplateIdSet.size());
            // Batches of 20 templates. For example, 45 templates give 3 batches and a latch count
            // of 3.
            List<List<Long>> partition = Lists.partition(new ArrayList<>(allTemplateIdSet), 20);
            CountDownLatch countDownLatch = new CountDownLatch(partition.size());
            // Raised at each of the three log points in every batch, so the logged number is a
            // running sequence across batches and not a batch index.
            AtomicInteger batchCount = new AtomicInteger(0);
            for (List<Long> subTemplateIds : partition) {
                EpmThreadPools.PROCESS_CANCEL_POOL.execute(() -> {

                        try {
                            Set<Long> templateIdSet = Sets.newHashSet(subTemplateIds);
                            log.info("deleteReportProcess trace:{} batch:{} template:{}", traceId, batchCount.incrementAndGet(), templateIdSet);
                            Map<Long, Set<Long>> templateEntityMap = rptProcessRequest.getTemplateEntityMap(templateIdSet);
                            // Limits the query to this request's pdv and to the templates of this
                            // batch with their entity sets.
                            Map<String, Map<Long, Set<Long>>> pdvStrTemplateEntityMap = ImmutableMap.of(rptProcessRequest.getPdvStr(), templateEntityMap);
                            Map<ReportProcess, Integer> wantToDeleteMap = reportProcessService.queryReportProcess(modelId, periodIds, dataTypeIds, versionIds, entityIdSet, templateIdSet, pdvStrTemplateEntityMap);
                            log.info("deleteReportProcess trace:{} batch:{} processSize:{}", traceId, batchCount.incrementAndGet(), wantToDeleteMap.size());
                            // This return ends only this batch's lambda. The finally block still
                            // counts the latch down.
                            if (MapUtils.isEmpty(wantToDeleteMap)) {
                                return;
                            }
                            if (IDUtils.isNotEmptyLong(rptProcessRequest.getSchemeId())) {
                                if (BaseRptProcessRequest.CancelType.UNALLOC != rptProcessRequest.getCancelType()) {
                                    wantToDeleteMap.forEach((k, v) -> {
                                        // Every count is reset to 1, meaning the row's own scheme
                                        // counts as one reference. Any further task or scheme
                                        // reference raises it to 2 or more, which keeps the row.
                                        Integer integer = wantToDeleteMap.put(k, 1);//包含一次
                                    });
                                }
                            }
                            Map<ReportProcess, Integer> targetNumber = Collections.emptyMap();
                            // Target counts are built only for SCHEME and UNALLOC cancels. Any
                            // other type passes an empty map, so every covering scheme record adds
                            // its full count.
                            if (rptProcessRequest.getCancelType() != null && (rptProcessRequest.getCancelType() == BaseRptProcessRequest.CancelType.SCHEME || rptProcessRequest.getCancelType() == BaseRptProcessRequest.CancelType.UNALLOC)) {
                                targetNumber = createTargetNumber(rptProcessRequest, modelCache, templateIdSet);
                            }
                            //2.保障只有一个引用的进行删除
                            List<ReportProcess> onlyOneQuoteReportProcessList = filterReportProcessQuote(modelId, entityIdSet, taskList, schemePdvMap, wantToDeleteMap, templateIdSet, targetNumber);
                            //3.保障没有审批单的数据
                            List<ReportProcess> notApproveBillProcessList = filterApproveBill(onlyOneQuoteReportProcessList, modelId, rptProcessRequest.getDataTypeId(), rptProcessRequest.getVersionId(), rptProcessRequest.getPeriodId());
                            // Nothing passed both filters, so this batch deletes nothing.
                            if (CollectionUtils.isEmpty(notApproveBillProcessList)) {
                                return;
                            }
                            Set<Long> collect = notApproveBillProcessList.stream().map(ReportProcess::getId).collect(Collectors.toSet());
                            log.info("deleteReportProcess trace:{} batch:{} deleteSize:{}", traceId, batchCount.incrementAndGet(), collect.size());
                            // Deletes by the ids of stored rows that survived the reference and
                            // approval-bill filters.
                            reportProcessService.deleteReportProcess(collect);

                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        } finally {

                            countDownLatch.countDown();
                        }


                }, RequestContext.get());
            }
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Task references are added first and scheme references second. Both are added into the same
     * wantToDeleteMap, and only entries whose total stays below 2 are returned.
     */
    private List<ReportProcess> filterReportProcessQuote(Long modelId, Set<Long> entityIdSet, List<DynamicObject> taskList, Map<Long, Set<String>> schemePdvMap, Map<ReportProcess, Integer> wantToDeleteMap, Set<Long> templateIdSet, Map<ReportProcess, Integer> targetNumber) {
        //4.查询引用来源任务
        Map<ReportProcess, Integer> filterTaskProcessList = filterQuoteFromTask(modelId, taskList, wantToDeleteMap, entityIdSet, templateIdSet);
        //5.查询引用来源分配
        Map<ReportProcess, Integer> filterAssignProcessList = filterQuoteFromSchemeAssign(modelId, entityIdSet, schemePdvMap, filterTaskProcessList, templateIdSet, targetNumber);
        //6.所有引用来源1的待删除数据
        return filterMatchQuoteProcess(filterAssignProcessList);
    }

    /**
     * Keeps rows with a count of 0 or 1. For example, a reset count of 1 plus one task reference
     * gives 2, so that row is kept.
     */
    private List<ReportProcess> filterMatchQuoteProcess(Map<ReportProcess, Integer> map) {
        List<ReportProcess> result = new ArrayList<>(16);
        map.forEach((k, v) -> {
            if (v < 2) {
                result.add(k);
            }
        });
        return result;
    }

    /**
     * Drops rows that carry their own approval bill id, or whose combination has a bill in status
     * B, C or E for the pdv. When the pdv has no such bills, the input list itself is returned.
     */
    public List<ReportProcess> filterApproveBill(List<ReportProcess> wantToDeleteList, Long modelId, Long dateTypeId, Long versionId, Long periodId) {
        List<ReportProcess> result = new ArrayList<>(16);
        //6.先查询审批单能了解到的组织
        Map<ReportProcess, Long> approveBillMap = getApproveBillMap(modelId, "'B','C','E'", dateTypeId, versionId, periodId);
        // The early return hands back the caller's list object, not a filtered copy.
        if (approveBillMap.size() == 0) {
            return wantToDeleteList;
        }
        for (ReportProcess reportProcess : wantToDeleteList) {
            if (IDUtils.isNotEmptyLong(reportProcess.getApproveBillId())) {
                continue;
            }
            Long approveBillId = approveBillMap.get(reportProcess.getReportProcessCombination());
            if (IDUtils.isNotEmptyLong(approveBillId)) {
                continue;
            }
            result.add(reportProcess);
        }
        return result;
    }

    /**
     * One bill query per distinct pdv string. Requests that share a pdv reuse the first result.
     */
    private Map<String, Map<ReportProcess, Long>> getApproveBillMapAll(Long modelId, String billStatusFilter, List<BaseRptProcessRequest> saveRptProcessRequests) {
        Map<String, Map<ReportProcess, Long>> result = new HashMap<>(16);
        for (BaseRptProcessRequest saveRptProcessRequest : saveRptProcessRequests) {
            String key = saveRptProcessRequest.getPdvStr();
            result.computeIfAbsent(key, k -> getApproveBillMap(modelId, billStatusFilter, saveRptProcessRequest.getDataTypeId(), saveRptProcessRequest.getVersionId(), saveRptProcessRequest.getPeriodId()));
        }
        return result;
    }

    /**
     * Joins bill headers with their entries, so each entry template gives one key for the bill's
     * organisation. The status filter is spliced into the SQL as the IN list and must already be a
     * quoted, comma-separated list.
     */
    private Map<ReportProcess, Long> getApproveBillMap(Long modelId, String billStatusFilter, Long dateTypeId, Long versionId, Long periodId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        String sql = "select a.fid, a.fdimperiodnew, a.fdimdatatype, a.fdimversionnew, a.feborgid, a.forgviewid,b.ftempid from t_eb_approvebill a, t_eb_approvebillentry b where a.fid = b.fid and a.fmodelid = ? and a.fdimperiodnew =? and a.fdimversionnew = ? and a.fdimdatatype = ?  ";
        if (StringUtils.isNotEmpty(billStatusFilter)) {
            sql = "select a.fid, a.fdimperiodnew, a.fdimdatatype, a.fdimversionnew, a.feborgid,a.forgviewid, b.ftempid from t_eb_approvebill a, t_eb_approvebillentry b where a.fid = b.fid and a.fmodelid = ? and a.fdimperiodnew =? and a.fdimversionnew = ? and a.fdimdatatype = ?   and fbillstatus in (" + billStatusFilter + ")";
        }
        // Parameters follow the placeholder order: model, period, version, data type.
        sqlBuilder.append(sql, modelId, periodId, versionId, dateTypeId);
        Map<ReportProcess, Long> approveBillMap = new LinkedHashMap<>();
        try (DataSet dataSet = DB.queryDataSet("getAllApproveBill", DBRoute.of("epm"), sqlBuilder)) {
            for (Row next : dataSet) {
                Long approveBillId = next.getLong("fid");
                Long period = next.getLong("fdimperiodnew");
                Long dataTypeId = next.getLong("fdimdatatype");
                Long version = next.getLong("fdimversionnew");
                Long entityId = next.getLong("feborgid");
                Long templateId = next.getLong("ftempid");
                ReportProcess rptCombinationStr = getRptCombinationStr(modelId, templateId, entityId, period, dataTypeId, version);
                // The bill's organisation view is kept on the key because getReportProcess expands
                // the bill's entity within that view.
                rptCombinationStr.setEntityViewId(next.getLong("forgviewid"));
                // Insertion order follows the query rows, and the second pass of getReportProcess
                // scans in this order. Rows giving the same key keep the last bill id.
                approveBillMap.put(rptCombinationStr, approveBillId);
            }
        }
        return approveBillMap;

    }



    private ReportProcess getRptCombinationStr(Long modelId, Long templateId, Long entityId, Long periodId, Long dataTypeId, Long versionId) {
        return ReportProcess.buildReportProcessCombination(modelId, templateId, entityId, periodId, dataTypeId, versionId);
    }

    /**
     * Counts, for each candidate, how many scheme template-org records still cover its template,
     * entity and pdv. Entities recorded as deleted from a record are skipped. No candidates gives
     * an empty map; no schemes, or no scheme records for these templates, returns the candidates
     * unchanged.
     */
    private Map<ReportProcess, Integer> filterQuoteFromSchemeAssign(Long modelId, Set<Long> filterEntityIdSet, Map<Long, Set<String>> allSchemePdvMap, Map<ReportProcess, Integer> wantToDeleteList, Set<Long> templateIdSet, Map<ReportProcess, Integer> targetProcessNumber) {
        // The model cache is used only to expand each record's organisation range into entity ids.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Map<ReportProcess, Integer> result = new HashMap<>(16);
        if (wantToDeleteList.isEmpty()) {
            return result;
        }
        if (MapUtils.isEmpty(allSchemePdvMap)) {
            // With no schemes covering the requested pdvs, the same map object is returned with
            // its counts unchanged.
            return wantToDeleteList;
        }
        Set<Long> schemeIdSet = allSchemePdvMap.keySet();
        Map<Long, Long> schemeOrgViewMap = getSchemeOrgViewMap(schemeIdSet);
        DynamicObjectCollection templateOrgListBySchemeIdSet = getTemplateOrgListBySchemeIdSet(schemeIdSet, templateIdSet);
        Map<ReportProcess, Set<Long>> pdvStrIdMap = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(templateOrgListBySchemeIdSet)) {
            return wantToDeleteList;
        }
        // Record ids are gathered so the entities deleted from each record can be fetched in one
        // call.
        List<Object> recordIdList = templateOrgListBySchemeIdSet.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
        Map<Long, Set<Long>> recordDeleteEntity = SchemeRecordDeleteEntityHelper.queryDeleteEntityByRecordId(recordIdList);
        for (DynamicObject dynamicObject : templateOrgListBySchemeIdSet) {
            long id = dynamicObject.getLong("id");
            long scheme = dynamicObject.getLong("scheme.id");
            Long orgViewId = schemeOrgViewMap.get(scheme);
            Set<String> pdvStrSet = allSchemePdvMap.get(scheme);
            long template = dynamicObject.getLong("template.id");
            long org = dynamicObject.getLong("org.id");
            int orgrange = dynamicObject.getInt("orgrange");
            // Entities in the record's range, resolved in the scheme's organisation view and then
            // limited to the entities of the delete request.
            Set<Long> entityRange = MemberHelper.getEntityIdSetByView(modelCacheHelper, orgViewId, org, orgrange);
            Set<Long> entityIdSet = Sets.intersection(filterEntityIdSet, entityRange);
            Set<Long> deleteEntity = recordDeleteEntity.get(id);
            for (String pdvStr : pdvStrSet) {
                for (Long entityId : entityIdSet) {

                    // An entity recorded as deleted from this record adds no reference for it.
                    if (deleteEntity != null && deleteEntity.contains(entityId)) {
                        continue;
                    }

                    // Record ids are collected in a set per combination, so one record counts once
                    // per key. For example, two records of template 7 that both cover entity 10 in
                    // pdv P give a set of size 2.
                    ReportProcess reportKey = getRptProcessCombinationStr(modelId, template, entityId, pdvStr);
                    Set<Long> templateOrgId = pdvStrIdMap.computeIfAbsent(reportKey, t -> new HashSet<>(16));
                    templateOrgId.add(id);
                }
            }
        }
        result = calcProcessQuote(pdvStrIdMap, wantToDeleteList, targetProcessNumber);
        return result;
    }

    /**
     * Adds reference counts into wantToDeleteList in place and returns it. Keys with no records
     * keep their count. When no map of records was built at all, the input is returned unchanged.
     */
    private Map<ReportProcess, Integer> calcProcessQuote(Map<ReportProcess, Set<Long>> pdvStrIdMap, Map<ReportProcess, Integer> wantToDeleteList, Map<ReportProcess, Integer> targetNumber) {
        if (MapUtils.isEmpty(pdvStrIdMap)) {
            return wantToDeleteList;
        }
        wantToDeleteList.forEach((k, v) -> {
            Set<Long> processIdSet = pdvStrIdMap.get(k);
            if (CollectionUtils.isEmpty(processIdSet)) {
                return;
            }
            if (MapUtils.isEmpty(targetNumber)) {
                wantToDeleteList.put(k, wantToDeleteList.get(k) + processIdSet.size());
            } else {
                Integer count = targetNumber.get(k);
                // When the request's own target count equals the record count, all covering
                // records are the request's own and add only 1. Example: target 2 with 2 records
                // adds 1, while target 2 with 3 records adds 3.
                if (count != null && count == processIdSet.size()) {
                    wantToDeleteList.put(k, wantToDeleteList.get(k) + 1);//分配的就不能删除
                } else {
                    wantToDeleteList.put(k, wantToDeleteList.get(k) + processIdSet.size());//分配的就不能删除
                }
            }

        });
        return wantToDeleteList;
    }

    /**
     * Counts how many of the request's template-entity entries cover each combination, limited to
     * the templates of the batch and expanded in the request's view. Example: entries A covering
     * {10, 11} and B covering {11} on template 7 give 10→1 and 11→2.
     */
    private Map<ReportProcess, Integer> createTargetNumber(BaseRptProcessRequest request, IModelCacheHelper modelCache, Set<Long> filterTemplateSet) {
        Map<ReportProcess, Integer> result = new HashMap<>(1000);
        // The model id is taken from the cache's model object, not from the request.
        Long modelId = modelCache.getModelobj().getId();
        Long version = request.getVersionId();
        Long datatype = request.getDataTypeId();
        Long period = request.getPeriodId();
        for (TemplateEntityDto templateEntityDto : request.getTemplateEntityDtoList()) {
            Long templateId = templateEntityDto.getTemplateId();
            if (!filterTemplateSet.contains(templateId)) {
                continue;
            }
            Set<Long> entityIdSet = MemberHelper.getEntityIdSetByView(modelCache, request.getEntityViewId(), templateEntityDto.getEntityId(), templateEntityDto.getEntityRange());
            for (Long entityId : entityIdSet) {
                ReportProcess reportProcess = ReportProcess.buildReportProcessCombination(modelId, templateId, entityId, period, datatype, version);
                result.merge(reportProcess, 1, Integer::sum);
            }
        }
        return result;
    }

    /**
     * Maps each scheme id to its organisation view id. Schemes that are not found are absent from
     * the map.
     */
    private Map<Long, Long> getSchemeOrgViewMap(Set<Long> schemeIdSet) {
        Map<Long, Long> result = new HashMap<>(16);
        QFilter filter = new QFilter("id", "in", schemeIdSet);
        DynamicObjectCollection query = QueryServiceHelper.query("eb_rptscheme", "id, orgview",
                filter.toArray());
        for (DynamicObject dynamicObject : query) {
            long id = dynamicObject.getLong("id");
            long orgview = dynamicObject.getLong("orgview");
            result.put(id, orgview);
        }
        return result;

    }

    /**
     * Template-org records of the given schemes and templates, with no templatetype filter, unlike
     * queryTemplateOrgRecord.
     */
    private DynamicObjectCollection getTemplateOrgListBySchemeIdSet(Set<Long> schemeIdSet, Set<Long> templateIdSet) {
        QFilter filter = new QFilter("scheme", "in", schemeIdSet);
        filter.and("template", "in", templateIdSet);
        return QueryServiceHelper.query("eb_templateorg", "id, template.id, org.id, scheme.id, orgrange",
                filter.toArray());
    }

    /**
     * Maps each scheme to the pdv strings of its assignments that match a requested pdv. All
     * assignments of the model are loaded and filtered in memory.
     */
    private Map<Long, Set<String>> getSchemePdvMap(Long modelId, List<BaseRptProcessRequest> deleteRptProcessRequests) {
        if (CollectionUtils.isEmpty(deleteRptProcessRequests)) {
            return Collections.emptyMap();
        }
        Set<String> pdvStrSet = new HashSet<>(16);
        for (BaseRptProcessRequest deleteRptProcessRequest : deleteRptProcessRequests) {
            pdvStrSet.add(deleteRptProcessRequest.getPdvStr());
        }
        List<DynamicObject> schemeAssignList = new ArrayList<>(16);
        QFilter filter = new QFilter("model", "=", modelId);
        DynamicObjectCollection query = QueryServiceHelper.query("eb_schemeassign", "id, year, datatype, version, scheme",
                filter.toArray());
        for (DynamicObject dynamicObject : query) {
            String str = getPdvStr(dynamicObject);
            if (pdvStrSet.contains(str)) {
                schemeAssignList.add(dynamicObject);
            }
        }
        Map<Long, Set<String>> schemePdvStrMap = new HashMap<>(schemeAssignList.size());
        for (DynamicObject dynamicObject : schemeAssignList) {
            long scheme = dynamicObject.getLong("scheme");
            String pdvStr = getPdvStr(dynamicObject);
            Set<String> set = schemePdvStrMap.computeIfAbsent(scheme, t -> new HashSet<>(16));
            set.add(pdvStr);
        }
        return schemePdvStrMap;
    }

    /**
     * Builds "year#datatype#version" from the ids. For example, 100, 200 and 300 give
     * "100#200#300". It is compared with request getPdvStr values, so both have to use the same
     * layout.
     */
    private String getPdvStr(DynamicObject dynamicObject) {
        long year = dynamicObject.getLong("year");
        long datatype = dynamicObject.getLong("datatype");
        long version = dynamicObject.getLong("version");
        return year + "#" + datatype + "#" + version;
    }

    /**
     * Follows task lists to tasks, then to dispatch records with taskstatus "1" for the requested
     * entities, then to task-process rows of those tasks and templates. It collects distinct
     * task-process ids per combination and adds their counts with no target map.
     */
    private Map<ReportProcess, Integer> filterQuoteFromTask(Long modelId, List<DynamicObject> taskList, Map<ReportProcess, Integer> wantToDeleteList, Set<Long> filterEntityIdSet, Set<Long> templateIdSet) {
        Map<ReportProcess, Integer> result = new HashMap<>(16);
        if (wantToDeleteList.isEmpty()) {
            return result;
        }
        if (CollectionUtils.isEmpty(taskList)) {
            return wantToDeleteList;
        }
        Set<Long> taskListIdSet = new HashSet<>(16);
        Map<Long, String> taskListPdvStrMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : taskList) {
            long id = dynamicObject.getLong("id");
            taskListIdSet.add(id);
            taskListPdvStrMap.put(id, getPdvStr(dynamicObject));
        }
        DynamicObjectCollection tasks = getTasks(taskListIdSet);
        if (CollectionUtils.isEmpty(tasks)) {
            return wantToDeleteList;
        }
        //taskId Set
        Set<Long> taskIdSet = new HashSet<>(16);
        //taskId, pdv
        Map<Long, String> taskPdvMap = new HashMap<>(16);
        for (DynamicObject task : tasks) {
            long tasklist = task.getLong("tasklist");
            long id = task.getLong("id");
            taskIdSet.add(id);
            taskPdvMap.put(id, taskListPdvStrMap.get(tasklist));
        }
        // Only dispatches whose distorg is one of the requested entities are loaded, so other
        // organisations add no task references.
        QFilter qFilter = new QFilter("taskid", "in", taskIdSet);
        qFilter.and("taskstatus", "=", "1");
        qFilter.and("distorg", "in", filterEntityIdSet);
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdispatchsave",
                "task, taskid, sourcetype,distorg",
                qFilter.toArray());
        Map<Long, Long> taskTaskListMap = new HashMap<>(16);
        Map<Long, Map<Long, Set<Long>>> taskListTaskMap = new HashMap<>(16);
        Set<Long> toQueryTaskIds = new HashSet<>(16);
        for (DynamicObject dynamicObject : query) {
            toQueryTaskIds.add(dynamicObject.getLong("taskid"));
            //过滤重新下达的respound跟package的
            String sourcetype = dynamicObject.getString("sourcetype");
            // Records each dispatched task's task list, read from the dispatch's "task" field, so
            // the loop below can find the package entries.
            taskTaskListMap.put(dynamicObject.getLong("taskid"), dynamicObject.getLong("task"));
            // Only package-sourced dispatches are indexed by task list and task. Those
            // organisations are counted once per task list, template and organisation below.
            if (TaskDispatchSaveSourceEnum.TASK_PACKAGE.getValue().equals(sourcetype)) {
                //map<taskListId,map<taskId,set<orgId>>> 有可能会重复
                Map<Long, Set<Long>> taskOrgMap = taskListTaskMap.computeIfAbsent(dynamicObject.getLong("task"), t -> new HashMap<>(16));
                Set<Long> longs = taskOrgMap.computeIfAbsent(dynamicObject.getLong("taskid"), v -> new HashSet<>(16));
                longs.add(dynamicObject.getLong("distorg"));
            }
        }
        if (CollectionUtils.isEmpty(toQueryTaskIds)) {
            return wantToDeleteList;
        }
        Map<Long, Set<String>> taskTimes = new HashMap<>(16);
        Map<ReportProcess, Set<Long>> rptProcessCombinationQuoteMap = new HashMap<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Task-process rows are read for the dispatched tasks and the batch's templates only.
        sqlBuilder.append("select fid, ftaskid, forgid, ftemplateid from t_eb_taskprocess where ");
        sqlBuilder.appendIn("ftaskid", toQueryTaskIds.toArray());
        sqlBuilder.appendIn(" and ftemplateid", templateIdSet.toArray());
        //TaskListID+模板ID+组织ID只累计一次
        Set<String> hasPutTaskIds = new HashSet<>(16);
        try (DataSet dataSet = DB.queryDataSet("queryTaskProcess", DBRoute.of("epm"), sqlBuilder);) {
            while (dataSet != null && dataSet.hasNext()) {
                Row next = dataSet.next();
                Long forgid = next.getLong("forgid");
                Long taskProcessId = next.getLong("fid");
                Long ftaskid = next.getLong("ftaskid");
                Long ftemplateid = next.getLong("ftemplateid");
                Long _taskListId = taskTaskListMap.get(ftaskid);
                Map<Long, Set<Long>> taskOrgMap = taskListTaskMap.get(_taskListId);
                // For an organisation dispatched by a package, only the first row with the same
                // task list, template and organisation is counted. Later ones are skipped before
                // any key is made.
                if(taskOrgMap!=null && taskOrgMap.get(ftaskid)!=null && taskOrgMap.get(ftaskid).contains(forgid)){
                    if(!hasPutTaskIds.add( _taskListId + "_"+ftemplateid+"_"+forgid)){
                        continue;
                    }
                }
                // The pdv comes from the task's own task list, so task references match stored
                // rows only within the same period, data type and version.
                ReportProcess reportKey = getRptProcessCombinationStr(modelId, ftemplateid, forgid, taskPdvMap.get(ftaskid));
                Set<Long> taskProcessIdSet = rptProcessCombinationQuoteMap.computeIfAbsent(reportKey, t -> {
                    return new HashSet<>(16);
                });
                String strTemplateAndOrg = ftemplateid + "#" + forgid;
                // Within one task, a template and organisation pair adds at most one task-process
                // id, even if several rows share it.
                if (taskTimes.containsKey(ftaskid)) {//相同的任务同一模板同一组织只算一次
                    Set<String> pdvStrSet = taskTimes.get(ftaskid);
                    if (pdvStrSet.contains(strTemplateAndOrg)) {
                        continue;
                    }
                }
                Set<String> set = taskTimes.computeIfAbsent(ftaskid, v -> new HashSet<>(16));
                set.add(strTemplateAndOrg);
                taskProcessIdSet.add(taskProcessId);
            }
        }
        // No target map is passed here, so every distinct task-process id adds one to the count.
        result = calcProcessQuote(rptProcessCombinationQuoteMap, wantToDeleteList, Collections.emptyMap());
        return result;
    }

    private ReportProcess getRptProcessCombinationStr(Long modelId, Long templateId, Long orgId, String pdvStr) {
        return ReportProcess.buildReportProcessCombination(modelId, templateId, orgId, pdvStr);
    }

    /**
     * An empty set gives an empty collection without running a query.
     */
    private DynamicObjectCollection getTasks(Set<Long> taskListIdSet) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        if (CollectionUtils.isEmpty(taskListIdSet)) {
            return result;
        }
        QFilter filter = new QFilter("tasklist", "in", taskListIdSet);
        return QueryServiceHelper.query("eb_task", "id, tasklist", filter.toArray());
    }

    /**
     * Loads every task list of the model and keeps those whose pdv string matches a requested pdv.
     */
    private List<DynamicObject> getTaskList(Long modelId, List<BaseRptProcessRequest> deleteRptProcessRequests) {
        List<DynamicObject> result = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(deleteRptProcessRequests)) {
            return result;
        }
        Set<String> pdvStrSet = new HashSet<>(16);
        for (BaseRptProcessRequest deleteRptProcessRequest : deleteRptProcessRequests) {
            pdvStrSet.add(deleteRptProcessRequest.getPdvStr());
        }
        QFilter taskListFilter = new QFilter("model", "=", modelId);
        DynamicObjectCollection taskListObjs = QueryServiceHelper.query("eb_tasklist", "id, year, datatype, version",
                taskListFilter.toArray());
        for (DynamicObject taskListObj : taskListObjs) {
            String str = getPdvStr(taskListObj);
            if (pdvStrSet.contains(str)) {
                result.add(taskListObj);
            }
        }
        return result;
    }


    public List<ReportProcess> getReportProcessList(Long modelId) {
        return reportProcessService.getReportProcessList(modelId);

    }

    public List<ReportProcess> getReportProcessList(Long modelId, Long entityId) {
        return reportProcessService.getReportProcessList(modelId, entityId);

    }

    public List<ReportProcess> getReportProcessList(Long modelId, Set<Long> entityIdSet) {
        return reportProcessService.getReportProcessList(modelId, entityIdSet);

    }

    public List<ReportProcess> getReportProcessList(@NotNull BaseRptProcessRequest queryRptProcessRequest) {
        // A single request is wrapped as a list, which toList builds, and sent to the same list
        // query.
        return reportProcessService.getReportProcessList(queryRptProcessRequest.toList());
    }

    public List<ReportProcess> getReportProcessList(@NotNull List<BaseRptProcessRequest> queryRptProcessRequestList) {
        // A null or empty list returns a new empty list without calling the service.
        List<ReportProcess> result = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(queryRptProcessRequestList)) {
            return result;
        }
        return reportProcessService.getReportProcessList(queryRptProcessRequestList);
    }

    public List<ReportProcess> getReportProcessListWithOtherMsg(@NotNull List<BaseRptProcessRequest> queryRptProcessRequestList) {
        List<ReportProcess> result = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(queryRptProcessRequestList)) {
            return result;
        }
        // Logs the service class name before delegating. An empty list has already returned above.
        log.info("getReportProcessListWithOtherMsg start className:" + reportProcessService.getClass().getName() + "," + CollectionUtils.isEmpty(queryRptProcessRequestList));
        return reportProcessService.getReportProcessListWithOtherMsg(queryRptProcessRequestList);
    }

    public Map<ReportProcess, ReportProcess> convertReportProcessListToCombinationMap(List<ReportProcess> reportProcesses) {
        return reportProcessService.convertReportProcessListToCombinationMap(reportProcesses);
    }

    private DataSet queryHasApproveReportProcessList(SqlBuilder sqlBuilder) {
        // Query on the epm route. The caller closes the DataSet with try-with-resources.
        return DB.queryDataSet("queryHasApproveReportProcessList", DBRoute.of("epm"), sqlBuilder);
    }

    /**
     * True when at least one template-entity entry has a row in UNDERWAY or COMPLETED status.
     * quickReturn stops reading a request's rows at the first hit.
     */
    public boolean checkRequestHasApproveBill(List<BaseRptProcessRequest> deleteRptProcessRequest, Long modelId) {
        Set<TemplateEntityDto> templateEntityDtosWithApproveBill = checkRequestHasApproveBill(deleteRptProcessRequest, modelId, true);
        return templateEntityDtosWithApproveBill != null && templateEntityDtosWithApproveBill.size() > 0;
    }

    /**
     * For each request, reads rows in UNDERWAY or COMPLETED status, limited to its templates when
     * any are given, and hands each row to ReportProcessUtil.checkTemplateEntityDto. quickReturn
     * ends only the row loop of the current request, so later requests are still queried.
     */
    public Set<TemplateEntityDto> checkRequestHasApproveBill(List<BaseRptProcessRequest> deleteRptProcessRequest, Long modelId, boolean quickReturn) {
        Set<TemplateEntityDto> templateEntityDtosWithApproveBill = new HashSet<>(16);
        for (BaseRptProcessRequest baseRptProcessRequest : deleteRptProcessRequest) {
            SqlBuilder sqlBuilder = new SqlBuilder();
            Long periodId = baseRptProcessRequest.getPeriodId();
            Long dataTypeId = baseRptProcessRequest.getDataTypeId();
            Long versionId = baseRptProcessRequest.getVersionId();
            Set<Long> templateIdSet = baseRptProcessRequest.getTemplateIdSet();
            sqlBuilder.append("select fapprovebill,ftemplate, fentity from t_eb_reportprocess where fmodel = ? and fperiod = ? and fdatatype = ? and fversion = ? ", modelId, periodId, dataTypeId, versionId);
            if (CollectionUtils.isNotEmpty(templateIdSet)) {
                sqlBuilder.append(" and ");
                sqlBuilder.appendIn("ftemplate", templateIdSet.toArray());
            }
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" fstatus", BgTaskStateEnum.UNDERWAY.getNumber(), BgTaskStateEnum.COMPLETED.getNumber());
            Map<TemplateEntityDto, Set<Long>> templateDtoEntityMap = baseRptProcessRequest.getTemplateDtoEntityMap();
            Set<TemplateEntityDto> toCheck = new HashSet<>(16);
            Map<String, Set<Long>> entityRangeCache = new HashMap<>(16);
            if (templateDtoEntityMap != null) {
                templateDtoEntityMap.forEach((k, v) -> {
                    toCheck.add(k);
                    // The first entity set stored for a key is kept. The key joins the entry's
                    // entity id, range and hash code.
                    String entityCacheKey = k.getEntityId() + "_" + k.getEntityRange() + "_" + k.hashCode();
                    if (!entityRangeCache.containsKey(entityCacheKey)) {
                        entityRangeCache.put(entityCacheKey, v);
                    }
                });
            }
            try (DataSet dataSet = queryHasApproveReportProcessList(sqlBuilder);) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    Long templateId = next.getLong("ftemplate");
                    Long entityId = next.getLong("fentity");
                    boolean allChecked = ReportProcessUtil.checkTemplateEntityDto(templateId, entityId, toCheck, templateEntityDtosWithApproveBill, entityRangeCache);
                    if (allChecked) {
                        break;
                    }
                    if (quickReturn && templateEntityDtosWithApproveBill.size() > 0) {
                        break;
                    }

                }
            }

        }

        return templateEntityDtosWithApproveBill;
    }

    /**
     * Null for no schemes. Only records whose templatetype is "0" or a single space are returned.
     */
    private DynamicObjectCollection queryTemplateOrgRecord(Set<Long> schemeIdSet) {
        if (CollectionUtils.isEmpty(schemeIdSet)) {
            return null;
        }
        QFilter qFilter = new QFilter("scheme", "in", schemeIdSet);
        qFilter.and(new QFilter("templatetype", "=", "0").or(new QFilter("templatetype", "=", " ")));
        return QueryServiceHelper.query("eb_templateorg", "id,scheme.id,template.id,org.id,orgrange", new QFilter[]{qFilter});
    }

    public void createReportProcessBySchemeAssign(Long modelId, Set<Long> schemeAssignIdSet) {
        // Reads the assignments with their scheme, scheme name, scheme view and pdv ids. Unknown
        // ids are simply absent.
        DynamicObjectCollection schemeAssignList = QueryServiceHelper.query("eb_schemeassign", "id, scheme, scheme.name, scheme.orgview, year, version, datatype",
                new QFilter[]{new QFilter("id", "in", schemeAssignIdSet)});
        //1.获取方案的model-period-version-datatype ,方案组织和方案的关系
        Map<Long, Long> schemeViewMap = new HashMap<>(16);
        // Each assignment id maps to the one scheme read from its row. The scheme view and scheme
        // row maps keep the last assignment seen for that scheme.
        Map<Long, Set<Long>> schemeAssignMap = new HashMap<>(16);
        Map<Long, Triple<Long, Long, Long>> assignPdvMap = new HashMap<>(16);
        Map<Long, DynamicObject> schemeDynamicObjectMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : schemeAssignList) {
            long scheme = dynamicObject.getLong("scheme");
            long orgViewId = dynamicObject.getLong("scheme.orgview");
            long assignId = dynamicObject.getLong("id");
            long periodId = dynamicObject.getLong("year");
            long versionId = dynamicObject.getLong("version");
            long dataTypeId = dynamicObject.getLong("datatype");
            // The triple holds period, data type and version in that order. The save requests
            // below read it back as left, middle and right.
            assignPdvMap.put(assignId, Triple.of(periodId, dataTypeId, versionId));
            schemeViewMap.put(scheme, orgViewId);
            Set<Long> longs = schemeAssignMap.computeIfAbsent(assignId, t -> new HashSet<>(16));
            longs.add(scheme);
            schemeDynamicObjectMap.put(scheme, dynamicObject);
        }
        //记录表范围
        Map<Long, List<TemplateEntityDto>> schemeTemplateEntityDtoListMap = new HashMap<>(16);
        // Records are read only for schemes that were found, and their deleted entities are
        // fetched in one call.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        DynamicObjectCollection dynamicObjects = queryTemplateOrgRecord(schemeViewMap.keySet());
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            List<Object> recordIdList = dynamicObjects.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
            Map<Long, Set<Long>> recordDeleteEntity = SchemeRecordDeleteEntityHelper.queryDeleteEntityByRecordId(recordIdList);
            for (DynamicObject dynamicObject : dynamicObjects) {
                Long templateid = dynamicObject.getLong("template.id");
                Long orgid = dynamicObject.getLong("org.id");
                Long schemeid = dynamicObject.getLong("scheme.id");
                Integer orgrange = dynamicObject.getInt("orgrange");
                Long viewId = schemeViewMap.get(schemeid);
                // Records with no template, no organisation, or a scheme without a view are left
                // out of the scheme's entry list.
                if (IDUtils.isEmptyLong(templateid) || IDUtils.isEmptyLong(orgid) || IDUtils.isEmptyLong(viewId)) {
                    continue;
                }
                TemplateEntityDto templateEntityDto = new TemplateEntityDto(templateid, orgid, orgrange);
                templateEntityDto.setDeleteEntity(recordDeleteEntity.get(dynamicObject.getLong("id")));
                List<TemplateEntityDto> templateEntityDtoList = schemeTemplateEntityDtoListMap.computeIfAbsent(schemeid, t -> new ArrayList<>(16));
                templateEntityDtoList.add(templateEntityDto);
            }
        }
        //汇总每个模板的启用组织成员,方案没有启用成员时提示
        Map<Long, Set<Long>> templateOrgIds = new LinkedHashMap<>();
        // Checked scheme by scheme. The first scheme without any enabled member stops the method
        // with an exception before anything is saved.
        for (Map.Entry<Long, List<TemplateEntityDto>> entry : schemeTemplateEntityDtoListMap.entrySet()) {
            Long schemeId = entry.getKey();
            Long viewId = schemeViewMap.get(schemeId);
            List<TemplateEntityDto> shcemeEntityList = entry.getValue();
            List<String> msgs = new ArrayList<>(shcemeEntityList.size());
            Set<Member> memberSet = new LinkedHashSet<>();
            for (TemplateEntityDto templateEntityDto : shcemeEntityList) {
                List<Member> members = MemberHelper.getEntityMemberByView(modelCache, viewId, templateEntityDto.getEntityId(), templateEntityDto.getEntityRange());
                // The message is added only when the organisation itself exists in the view. It is
                // thrown only if the scheme ends up with no enabled members at all.
                if (members.isEmpty()) {//检测不到的组织
                    Member member = modelCache.getMember("Entity", viewId, templateEntityDto.getEntityId());
                    RangeEnum range = RangeEnum.getRangeByVal(templateEntityDto.getEntityRange());
                    if (member != null) {
                        msgs.add(ResManager.loadResFormat("\"%1\"组织\"%2\"没有启用的成员", "ReportSchemeAssignPlugin_39", "epm-eb-formplugin", member.getName(), range.getName()));
                    }
                }
                // Template-org ids are merged across schemes. saveReportProcess limits each
                // request's own map to this merged map through the config.
                Set<Long> children = templateOrgIds.computeIfAbsent(templateEntityDto.getTemplateId(), f -> Sets.newLinkedHashSet());
                for (Member member : members) {
                    if (!member.isDisable()) {
                        //排除记录中已删除的成员
                        Set<Long> deleteEntity = templateEntityDto.getDeleteEntity();
                        if (CollectionUtils.isNotEmpty(deleteEntity)) {
                            if (!deleteEntity.contains(member.getId())) {
                                memberSet.add(member);
                                children.add(member.getId());
                            }
                        }else{
                            memberSet.add(member);
                            children.add(member.getId());
                        }

                    }
                }
            }
            // An empty memberSet throws, joining this scheme's messages with commas, so messages
            // from other schemes never appear together.
            if (CollectionUtils.isEmpty(memberSet)) {
                msgs.add(ResManager.loadResFormat("方案%1没有启用的组织成员，不允许下达。", "ReportSchemeAssignPlugin_24", "epm-eb-formplugin", schemeDynamicObjectMap.get(schemeId).getString("scheme.name")));
                throw new KDBizException((StringUtils.join(msgs, ',')));
            }
        }
        //按分配记录批量生成保存请求
        List<BaseRptProcessRequest> saveRptProcessRequestList = new ArrayList<>(16);
        // One save request for each assignment and its scheme, built with the scheme's view, the
        // assignment's pdv and the scheme's entry list. Schemes without entries are skipped.
        for (Map.Entry<Long, Triple<Long, Long, Long>> entry : assignPdvMap.entrySet()) {
            Long assignId = entry.getKey();
            Triple<Long, Long, Long> pdv = entry.getValue();
            Set<Long> schemeIdSet = schemeAssignMap.get(assignId);
            for (Long schemeId : schemeIdSet) {
                Long viewId = schemeViewMap.get(schemeId);
                List<TemplateEntityDto> templateEntityDtoList = schemeTemplateEntityDtoListMap.get(schemeId);
                if (CollectionUtils.isEmpty(templateEntityDtoList)) {
                    continue;
                }
                BaseRptProcessRequest saveRptProcessRequest = new BaseRptProcessRequest(modelId, viewId, pdv.getLeft(), pdv.getMiddle(), pdv.getRight(), templateEntityDtoList);
                saveRptProcessRequestList.add(saveRptProcessRequest);
            }
        }
        // The config carries only the merged template-org ids. Approval bills and read-only
        // templates are loaded inside saveReportProcess.
        ReportProcessConfig config = new ReportProcessConfig();
        config.setTemplateOrgIds(templateOrgIds);
        saveReportProcess(saveRptProcessRequestList, modelId, config);
    }

    public List<BaseRptProcessRequest> createDeleteRptProcessRequest(Long viewId, Long modelId, List<Triple<Long, Long, Long>> pdvTripleList, List<Triple<Long, Long, Integer>> needUnAllocate) {
        List<BaseRptProcessRequest> result = new ArrayList<>(16);
        // Returns an empty list when either input is null or empty. This uses the older commons
        // collections class, unlike the rest of the file.
        if (org.apache.commons.collections.CollectionUtils.isEmpty(pdvTripleList) || org.apache.commons.collections.CollectionUtils.isEmpty(needUnAllocate)) {
            return result;
        }
        List<BaseRptProcessRequest> deleteRptProcessRequests = new ArrayList<>(16);
        //组装成批量取消的情况,组织对象可能存在相同的
        for (Triple<Long, Long, Long> pdvTriple : pdvTripleList) {
            // Builds one delete request per pdv. Each request gets its own entry list made from
            // the (template, entity, range) triples. No cancel type is set here.
            Long periodId = pdvTriple.getLeft();
            Long dataTypeId = pdvTriple.getMiddle();
            Long versionId = pdvTriple.getRight();
            List<TemplateEntityDto> templateEntityDtos = new ArrayList<>(16);
            for (Triple<Long, Long, Integer> triple : needUnAllocate) {
                Long templateId = triple.getLeft();
                Long entityId = triple.getMiddle();
                Integer entityRange = triple.getRight();
                TemplateEntityDto templateEntityDto = new TemplateEntityDto(templateId, entityId, entityRange);
                templateEntityDtos.add(templateEntityDto);
            }
            BaseRptProcessRequest deleteRptProcessRequest = new BaseRptProcessRequest(modelId, viewId, periodId, dataTypeId, versionId, templateEntityDtos);
            deleteRptProcessRequests.add(deleteRptProcessRequest);
        }
        return deleteRptProcessRequests;
    }

    public List<BaseRptProcessRequest> createDeleteRptProcessRequestV2(Long viewId, Long modelId, List<Triple<Long, Long, Long>> pdvTripleList, List<TemplateEntityDto> needUnAllocate) {
        List<BaseRptProcessRequest> result = new ArrayList<>(16);
        // Same empty check as createDeleteRptProcessRequest. Here the given entry list is passed
        // as is rather than rebuilt.
        if (org.apache.commons.collections.CollectionUtils.isEmpty(pdvTripleList) || org.apache.commons.collections.CollectionUtils.isEmpty(needUnAllocate)) {
            return result;
        }
        List<BaseRptProcessRequest> deleteRptProcessRequests = new ArrayList<>(16);
        for (Triple<Long, Long, Long> pdvTriple : pdvTripleList) {
            Long periodId = pdvTriple.getLeft();
            Long dataTypeId = pdvTriple.getMiddle();
            Long versionId = pdvTriple.getRight();
            //需要设置取消的类型
            BaseRptProcessRequest deleteRptProcessRequest = new BaseRptProcessRequest(modelId, viewId, periodId, dataTypeId, versionId, needUnAllocate);
            // Marks each request UNALLOC, so deleteReportProcess keeps the request's scheme in the
            // counts and compares against createTargetNumber.
            deleteRptProcessRequest.setCancelType(BaseRptProcessRequest.CancelType.UNALLOC);
            deleteRptProcessRequests.add(deleteRptProcessRequest);
        }
        return deleteRptProcessRequests;
    }

    public DynamicObjectCollection queryReportProcessDynamicList(Collection<Long> ids, String selectFields) {
        // Loads eb_reportprocess rows by id with the fields the caller asks for.
        return QueryServiceHelper.query("eb_reportprocess", selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * Maps each entity to the set of templates that have a row. One entity or template id gives an
     * equality condition, several give an IN list, and an empty set adds no condition.
     */
    public Map<Long, Set<Long>> getReportProcessMap(Long modelId, Long periodId, Long dataTypeId, Long versionId, Set<Long> entityIdSet, Set<Long> templateIdSet, Set<String> rptFilterStatus) {

        Map<Long, Set<Long>> result = new HashMap<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        String sql = "select fid, fentity, ftemplate from t_eb_reportprocess where fmodel = ? and fperiod = ? and fdatatype = ? and fversion = ? ";
        sqlBuilder.append(sql, modelId, periodId, dataTypeId, versionId);

        if (CollectionUtils.isNotEmpty(entityIdSet)) {
            if (entityIdSet.size() == 1) {
                List<Long> temp = new ArrayList<>(entityIdSet);
                sqlBuilder.append(" and fentity = ?", temp.get(0));
            } else {
                sqlBuilder.append(" and ");
                sqlBuilder.appendIn(" fentity ", entityIdSet.toArray());
            }
        }
        if (CollectionUtils.isNotEmpty(templateIdSet)) {
            if (templateIdSet.size() == 1) {
                List<Long> temp = new ArrayList<>(templateIdSet);
                sqlBuilder.append(" and ftemplate = ?", temp.get(0));
            } else {
                sqlBuilder.append(" and ");
                sqlBuilder.appendIn(" ftemplate ", templateIdSet.toArray());
            }
        }
        if (CollectionUtils.isNotEmpty(rptFilterStatus)) {
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" fstatus ", rptFilterStatus.toArray());
        }

        try (DataSet dataSet = DB.queryDataSet("getReportProcessList", DBRoute.of("epm"), sqlBuilder)) {
            log.info("getReportProcessListWithOtherMsg sqlBuilder:" + sqlBuilder + "," + dataSet.hasNext());
            for (Row row : dataSet) {
                Set<Long> fentity = result.computeIfAbsent(row.getLong("fentity"), t -> new HashSet<>(16));
                fentity.add(row.getLong("ftemplate"));
            }
        }

        return result;
    }

    /**
     * Same filters as getReportProcessMap, but without a status filter. It returns full rows
     * grouped by entity in query order. One ObjectCache is shared by all rows built from this
     * query.
     */
    public Map<Long, List<ReportProcess>> getReportProcessListMap(Long modelId, Long periodId, Long dataTypeId, Long versionId, Set<Long> entityIdSet, Set<Long> templateIdSet) {
        Map<Long, List<ReportProcess>> result = new LinkedHashMap<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        String sql = "select fid, fentity, fversion, fdatatype, fperiod, ftemplate, fstatus, fmodel, fcreater, fcreatedate,fmodifier,fmodifydate," +
                "fsubmitentity, " +
                "fsubmitdate, fsubmituser, fapprovebill from t_eb_reportprocess where fmodel = ? and fperiod = ? and fdatatype = ? and fversion = ? ";
        sqlBuilder.append(sql, modelId, periodId, dataTypeId, versionId);
        if (CollectionUtils.isNotEmpty(entityIdSet)) {
            if (entityIdSet.size() == 1) {
                List<Long> temp = new ArrayList<>(entityIdSet);
                sqlBuilder.append(" and fentity = ?", temp.get(0));
            } else {
                sqlBuilder.append(" and ");
                sqlBuilder.appendIn(" fentity ", entityIdSet.toArray());
            }
        }
        if (CollectionUtils.isNotEmpty(templateIdSet)) {
            if (templateIdSet.size() == 1) {
                List<Long> temp = new ArrayList<>(templateIdSet);
                sqlBuilder.append(" and ftemplate = ?", temp.get(0));
            } else {
                sqlBuilder.append(" and ");
                sqlBuilder.appendIn(" ftemplate ", templateIdSet.toArray());
            }
        }
        ObjectCache objectCache = new ObjectCache();
        try (DataSet dataSet = DB.queryDataSet("getReportProcessList", DBRoute.of("epm"), sqlBuilder)) {
            log.info("getReportProcessListWithOtherMsg sqlBuilder:" + sqlBuilder + "," + dataSet.hasNext());
            for (Row row : dataSet) {
                List<ReportProcess> reportProcesses = result.computeIfAbsent(row.getLong("fentity"), t -> new ArrayList<>(16));
                reportProcesses.add(ReportProcess.createProcessFromDataSetRow(row, objectCache));
            }
        }

        return result;
    }

    /**
     * 方案是否可以操作进行过滤
     *
     * @param isSumbit true表示是否是纳入合并范围(可提交状态) ,false表示可以被提交状态(可撤回)
     */

    public boolean checkCurrentSchemeCanOperation(Long orgViewId, Long periodId, Long dataTypeId, Long versionId, Long modelId, Long schemeId, Map<Long, Set<Long>> orgMap, boolean isSumbit) {
        // A null or empty organisation map allows the operation without any query.
        if (orgMap == null || orgMap.isEmpty()) {
            return true;
        }
        QFilter filter = new QFilter("scheme", "=", schemeId);
        filter.and(new QFilter("templatetype", "=", "0").or(new QFilter("templatetype", "=", " ")));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("eb_templateorg",
                "id,template.id,org.id, orgrange", filter.toArray());
        //childOrg,templateId
        Map<Long, Set<TemplateEntityDto>> entityAndTemplateMap = new HashMap<>(16);
        // No template-org records for the scheme also allows the operation.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        if (dynamicObjects == null || dynamicObjects.size() == 0) {
            return true;
        }

        List<Object> recordIdList = dynamicObjects.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
        Map<Long, Set<Long>> recordDeleteEntity = SchemeRecordDeleteEntityHelper.queryDeleteEntityByRecordId(recordIdList);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long templateid = dynamicObject.getLong("template.id");
            Long orgid = dynamicObject.getLong("org.id");
            Integer orgrange = dynamicObject.getInt("orgrange");
            if (IDUtils.isEmptyLong(templateid) || IDUtils.isEmptyLong(orgid)) {
                continue;
            }
            // Each record's range is resolved in the given view. Entities deleted from the record
            // are removed, and every remaining entity gets a (template, entity) entry.
            Set<Long> entityRange = MemberHelper.getEntityIdSetByView(modelCacheHelper, orgViewId, orgid, orgrange);

            if (CollectionUtils.isEmpty(entityRange)) {
                continue;
            }
            Set<Long> deleteEntity = recordDeleteEntity.get(dynamicObject.getLong("id"));
            if (CollectionUtils.isNotEmpty(deleteEntity)) {
                entityRange.removeAll(deleteEntity);
            }
            if (CollectionUtils.isEmpty(entityRange)) {
                continue;
            }
            for (Long entity : entityRange) {
                Set<TemplateEntityDto> maps = entityAndTemplateMap.computeIfAbsent(entity, k -> new HashSet<>());
                TemplateEntityDto templateEntityDto = new TemplateEntityDto(templateid, entity);
                maps.add(templateEntityDto);
            }
        }
        //判断是否有一个组织不能提交或者撤回
        if (isFindOneCannotOperation(orgViewId, periodId, dataTypeId, versionId, modelId, orgMap, entityAndTemplateMap, isSumbit))
            return false;
        return true;
    }

    /**
     * Uses the task's task-process rows, filtered by model, pdv and task list, in place of scheme
     * records. Each organisation gets its (template, organisation) entries, and no rows allows the
     * operation.
     */
    public boolean checkCurrentTaskCanOperation(Long orgViewId, Long periodId, Long dataTypeId, Long versionId, Long modelId, Long taskListId, Map<Long, Set<Long>> orgMap, boolean isSumbit) {
        if (orgMap == null || orgMap.isEmpty()) {
            return true;
        }
        QFilter filter = new QFilter("template.model.id", "=", modelId);
        filter.and(new QFilter("task.tasklist.year.id", "=", periodId));
        filter.and(new QFilter("task.tasklist.datatype.id", "=", dataTypeId));
        filter.and(new QFilter("task.tasklist.version.id", "=", versionId));
        filter.and(new QFilter("task.tasklist.id", "=", taskListId));
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskprocess", "id,org.id,template.id",
                filter.toArray());
        if (CollectionUtils.isEmpty(query)) {
            return true;
        }

        //org.id,templateid
        Map<Long, Set<TemplateEntityDto>> entityAndTemplateMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : query) {
            Set<TemplateEntityDto> maps = entityAndTemplateMap.computeIfAbsent(dynamicObject.getLong("org.id"), k -> new HashSet<>());
            TemplateEntityDto templateEntityDto = new TemplateEntityDto(dynamicObject.getLong("template.id"), dynamicObject.getLong("org.id"));
            maps.add(templateEntityDto);
        }
        //判断是否有一个组织不能提交或者撤回
        if (isFindOneCannotOperation(orgViewId, periodId, dataTypeId, versionId, modelId, orgMap, entityAndTemplateMap, isSumbit))
            return false;
        return true;
    }

    /**
     * Takes each organisation in orgMap, gathers the entries of its child organisations, and
     * fetches their rows. It returns true as soon as any row's status is in the blocking set.
     * Organisations with no children, no entries or no rows are skipped.
     */
    private boolean isFindOneCannotOperation(Long orgViewId, Long periodId, Long dataTypeId, Long versionId, Long modelId, Map<Long, Set<Long>> orgMap, Map<Long, Set<TemplateEntityDto>> entityAndTemplateMap, boolean isSumbit) {
        boolean findOneCannotCommit = false;
        for (Map.Entry<Long, Set<Long>> orgEntity : orgMap.entrySet()) {
            Set<Long> value = orgEntity.getValue();
            if (CollectionUtils.isEmpty(value)) {
                continue;
            }
            List<TemplateEntityDto> templateEntityDtoList = new ArrayList<>(16);
            for (Long childOrg : value) {
                Set<TemplateEntityDto> maps = entityAndTemplateMap.get(childOrg);
                if (CollectionUtils.isEmpty(maps)) {
                    continue;
                }
                templateEntityDtoList.addAll(maps);
            }
            if (CollectionUtils.isEmpty(templateEntityDtoList)) {
                continue;
            }
            BaseRptProcessRequest baseRptProcessRequest = new BaseRptProcessRequest(modelId, orgViewId, periodId, dataTypeId, versionId, templateEntityDtoList);
            List<ReportProcess> reportProcessList = getReportProcessList(baseRptProcessRequest.toList());
            if (CollectionUtils.isEmpty(reportProcessList)) {
                continue;
            }
            // With isSumbit true, UNPREPARED, TEMPSAVE or INCOMPLETE rows block the operation.
            // With false, UNDERWAY or COMPLETED rows block it.
            Set<String> canOperationStatus = isSumbit ? Sets.newHashSet(BgTaskStateEnum.UNPREPARED.getNumber(), BgTaskStateEnum.TEMPSAVE.getNumber(), BgTaskStateEnum.INCOMPLETE.getNumber()) : Sets.newHashSet(BgTaskStateEnum.UNDERWAY.getNumber(), BgTaskStateEnum.COMPLETED.getNumber());
            for (ReportProcess reportProcess : reportProcessList) {
                if (canOperationStatus.contains(reportProcess.getStatus())) {
                    findOneCannotCommit = true;
                    break;
                }
            }
            if (findOneCannotCommit) {
                return findOneCannotCommit;
            }
        }
        return findOneCannotCommit;
    }
}
