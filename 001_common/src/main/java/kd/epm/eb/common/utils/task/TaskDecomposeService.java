/*
 * Reads and maintains task decomposition records, the task process rows created from them per
 * task, org and template, and related approve bills and report process requests. Decomposition
 * records form a tree per task through their parent decompose id, and each record also stores a
 * "|" separated long number path. Child sets are found either by prefix matching on that path
 * (isParentInRange, startsWith) or by walking a parent-to-children map built from one query.
 * Several methods produce a task id to org id set map, which createReportProcess expands into one
 * report process request that callers can check for existing approve bills before cancelling a
 * dispatch. The class holds no mutable state, and every method reads and writes through the data
 * service helpers directly.
 */
package kd.epm.eb.common.utils.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AttachementTypeEnum;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.task.TaskDecomposeRecord;
import kd.epm.eb.common.utils.ApproveBill.BasicInfoHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 任务分解服务类
 **/
public class TaskDecomposeService {
    /**
     * Regex form of the "|" path separator, escaped because String.split takes a regular
     * expression; isParentInRange is passed the literal "|" instead because it uses lastIndexOf.
     */
    private static final String SIGN = "\\|";

    /**
     * Returns a fresh instance on every call; the class keeps no per-instance state, so instances
     * are interchangeable.
     */
    public static TaskDecomposeService getInstance() {
        return new TaskDecomposeService();
    }

    /**
     * 获取任务分解记录
     *
     * @param qFilter
     * @param modelId
     * @return
     */
    public List<TaskDecomposeRecord> getTaskDecomposeRecord(QFilter qFilter, Long modelId) {
        // Stays empty and is still returned when the filter matches nothing, so callers never
        // receive null.
        List<TaskDecomposeRecord> taskDecomposeRecords = new ArrayList<>(16);
        // The model cache is only used by buildTaskDecomposeRecord to resolve the root org member
        // from each record's long number.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        String selectFields = "id,org,task,status,modifier,modifydate,manager,supervisors,executors,parentdecompose,model,orgview,longnumber";
        // Loads full data objects limited to these fields rather than a flat query, because
        // buildTaskDecomposeRecord reads reference ids such as model.id and the executors and
        // supervisors collections.
        DynamicObject[] query = BusinessDataServiceHelper.load("eb_taskdecompose_entity", selectFields, qFilter.toArray());
        if (query.length > 0) {
            for (DynamicObject object : query) {
                TaskDecomposeRecord taskDecomposeRecord = buildTaskDecomposeRecord(object, modelCacheHelper);
                taskDecomposeRecords.add(taskDecomposeRecord);
            }
        }
        return taskDecomposeRecords;
    }

    /**
     * 删除任务指定组织已下发的所有子级记录
     *
     * @param subTaskIds              需要删除的任务id集合
     * @param decomposeLongNumbers    组织集合
     */
    public void deleteTaskDecomposeDispatchRecord(Set<Long> subTaskIds, Set<String> decomposeLongNumbers, Long modelId) {
        // No status condition here, so records in any status are candidates for deletion.
        QFilter qFilter = new QFilter("task", "in", subTaskIds);
        List<TaskDecomposeRecord> taskDecomposeRecord = getTaskDecomposeRecord(qFilter, modelId);
        Set<Long> needDeleteRecordIds = new HashSet<>(16);
        for (TaskDecomposeRecord decomposeRecord : taskDecomposeRecord) {
            // Deletes a record when one of its ancestor paths (not counting its own full path) is
            // one of decomposeLongNumbers; the given numbers must end with "|" to match, as
            // isParentInRange appends it.
            if (isParentInRange(decomposeLongNumbers, decomposeRecord.getDecomposeOrgLongNumber(), "|")) {
                needDeleteRecordIds.add(decomposeRecord.getId());
            }
        }
        // Skips the delete call when nothing matched, so an empty "in" filter never reaches the
        // delete.
        if (needDeleteRecordIds.size() > 0) {
            DeleteServiceHelper.delete("eb_taskdecompose_entity", new QFilter("id", "in", needDeleteRecordIds).toArray());
        }

    }

    /**
     * 指定任务key（任务id）value（任务分解记录id）表，需要删除指定以上下级关系关联的分解记录，或者删除指定的分解记录
     * @param taskDecomposeIdMap    任务分解记录id集合
     * @param deleteCurDecomposeIds 是否需要删除指定的分解记录
     */
    public void deleteToLinkDecomposeRecord(Map<Long, Set<Long>> taskDecomposeIdMap, boolean deleteCurDecomposeIds) {
        // One query covers every task in the map; records are grouped by task afterwards so each
        // task's tree is walked on its own.
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "parentdecompose,id,task", new QFilter("task", "in", taskDecomposeIdMap.keySet()).toArray());
        if (CollectionUtils.isNotEmpty(query)) {
            Map<Long, List<DynamicObject>> taskDecomposeRecordMap = query.stream().collect(Collectors.groupingBy(e -> e.getLong("task")));
            Set<Long> needDeleteRecordIds = new HashSet<>(16);
            for (Map.Entry<Long, List<DynamicObject>> entry : taskDecomposeRecordMap.entrySet()) {
                Long taskId = entry.getKey();
                List<DynamicObject> decomposeRecords = entry.getValue();
                // Tasks that were queried but have no ids in the map, or an empty set, are left
                // untouched.
                Set<Long> decomposeIds = taskDecomposeIdMap.get(taskId);//查询指定任务下指定组织下发的 子级分解记录（包括下发记录自身）的ids集合
                if (CollectionUtils.isEmpty(decomposeIds)) {
                    continue;
                }
                // Ids passed in are deleted themselves only when this flag is set; otherwise only
                // their descendants are removed.
                if (deleteCurDecomposeIds) {
                    needDeleteRecordIds.addAll(decomposeIds);
                }
                //整理 分解记录id 关联的下级分解记录 ids 集合
                Map<Long, Set<Long>> decomposeIdsMap = new HashMap<>(16);
                for (DynamicObject object : decomposeRecords) {
                    long id = object.getLong("id");
                    long parentDecompose = object.getLong("parentdecompose");
                    // Builds parent id to child ids for this task only; root records land under
                    // their parent value, such as 0, which is harmless unless 0 is passed in as a
                    // start id.
                    Set<Long> childIds = decomposeIdsMap.computeIfAbsent(parentDecompose, e -> new HashSet<>(5));//父级分解记录id对应的子级分解记录id集合
                    childIds.add(id);
                }
                // Walks the tree from the given ids: pop takes from the head and addAll appends,
                // so levels are visited in order. The walk ends only if parent links contain no
                // cycle. Example: records 1 (parent 0), 2 (parent 1), 3 (parent 2) and start {1}
                // visit 1, 2, 3 and collect {2, 3}.
                Deque<Long> deque = new ArrayDeque<>(decomposeIds);
                while (!deque.isEmpty()) {
                    Long currentId = deque.pop();
                    Set<Long> ids = decomposeIdsMap.get(currentId);
                    if (CollectionUtils.isNotEmpty(ids)) {
                        needDeleteRecordIds.addAll(ids);
                        deque.addAll(ids);
                    }
                }
            }
            // All tasks' ids are deleted in one call after the loop.
            if (needDeleteRecordIds.size() > 0) {
                DeleteServiceHelper.delete("eb_taskdecompose_entity", new QFilter("id", "in", needDeleteRecordIds).toArray());
            }
        }
    }

    /**
     * 根据传入的任务和直接下级组织的关系，查询具体关联的（包含层级关系）任务分解记录，判断是否存在报表记录任务，存在则返回且不允许取消下发
     *
     * @param subTaskIds
     * @param decomposeLongNumbers
     * @param modelId
     * @param needCheck            是否需要检查是否存在报表记录
     * @return
     */
    public List<BaseRptProcessRequest> checkBeforeCancelDecomposeDispatch(Set<Long> subTaskIds, Set<String> decomposeLongNumbers, Long modelId, boolean needCheck) {
        QFilter qFilter = new QFilter("task", "in", subTaskIds);
        // Only records in the decomposed status count as dispatched, unlike
        // deleteTaskDecomposeDispatchRecord, which ignores status.
        qFilter.and("status", "=", TaskDecomposeStatus.DECOMPOSED.getValue());
        List<TaskDecomposeRecord> taskDecomposeRecord = getTaskDecomposeRecord(qFilter, modelId);
        Map<Long, Set<Long>> taskDispatchOrgIds = new HashMap<>(16);
        for (TaskDecomposeRecord decomposeRecord : taskDecomposeRecord) {
            // Same ancestor path test as the delete method; each matching record contributes its
            // own org id under its task.
            if (isParentInRange(decomposeLongNumbers, decomposeRecord.getDecomposeOrgLongNumber(), "|")) {
                Set<Long> orgIds = taskDispatchOrgIds.computeIfAbsent(decomposeRecord.getSubTaskId(), e -> new HashSet<>());
                orgIds.add(decomposeRecord.getOrgId());
            }
        }
        // Returns an empty list without querying tasks, which also avoids the exception
        // createReportProcess raises when no task is found.
        if (taskDispatchOrgIds.size() == 0) {
            return new ArrayList<>(0);
        }
        // All selected tasks must belong to one task list, or createReportProcess throws before
        // any check runs.
        List<BaseRptProcessRequest> reportProcess = createReportProcess(taskDispatchOrgIds);
        // When checking, finding an approve bill for any template and org pair aborts the whole
        // cancel with a business exception; otherwise the requests are returned for the caller to
        // use.
        if (needCheck && ReportProcessAggService.getInstance().checkRequestHasApproveBill(reportProcess, modelId)) {
            throw new KDBizException(ResManager.loadKDString("选中的任务含有已生成报表记录任务。", "BgTaskDispatchPlugin_63", "epm-eb-formplugin"));
        }
        return reportProcess;
    }

    /**
     * 获取当前已分解且下发组织是当前组织或其子级的任务和组织的关系
     * @param executeSubTaskIds 待执行的任务id集合
     * @param decomposeLongNumbers 需要处理的当前组织或组织包含的子集的longNumber集合
     * @param modelId 模型
     */
    public Map<Long, Set<Long>> getTaskDecomposeDispatchedOrgIds(Set<Long> executeSubTaskIds, Set<String> decomposeLongNumbers, Long modelId) {
        // Gives the same task to org id map that checkBeforeCancelDecomposeDispatch builds,
        // without producing report requests; tasks with no matching record are absent.
        Map<Long, Set<Long>> taskDecomposeDispatchedOrgIds = new HashMap<>();
        QFilter qFilter = new QFilter("task", "in", executeSubTaskIds);
        qFilter.and("status", "=", TaskDecomposeStatus.DECOMPOSED.getValue());
        // getInstance here just builds another stateless instance; calling getTaskDecomposeRecord
        // on this one would behave the same.
        List<TaskDecomposeRecord> taskDecomposeRecord = getInstance().getTaskDecomposeRecord(qFilter, modelId);
        for (TaskDecomposeRecord decomposeRecord : taskDecomposeRecord) {
            Long subTaskId = decomposeRecord.getSubTaskId();
            String decomposeOrgLongNumber = decomposeRecord.getDecomposeOrgLongNumber();
            if (isParentInRange(decomposeLongNumbers, decomposeOrgLongNumber, "|")) {
                Set<Long> decomposeDispatchOrgIds = taskDecomposeDispatchedOrgIds.computeIfAbsent(subTaskId, e -> new HashSet<>());
                decomposeDispatchOrgIds.add(decomposeRecord.getOrgId());
            }
        }
        return taskDecomposeDispatchedOrgIds;
    }

    /**
     * 删除指定任务和指定组织的任务分配记录
     * @param subTaskIds                   任务id集合
     * @param taskDecomposeDispatchedOrgIds 任务id与已下发组织id集合的对应关系
     */
    public void deleteTaskProcess(Set<Long> subTaskIds, Map<Long, Set<Long>> taskDecomposeDispatchedOrgIds) {
        // Removes process rows for the task and org pairs in the map, but only those not yet
        // underway or completed, as the state filter excludes both.
        QFilter qFilter = new QFilter("task", "in", subTaskIds);
        qFilter.and("state", "not in", Sets.newHashSet(BgTaskStateEnum.UNDERWAY.getNumber(), BgTaskStateEnum.COMPLETED.getNumber()));
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("unDistOrg", "eb_taskprocess", "id,task,org", qFilter.toArray(), null)) {
        // The dataset is closed when this method leaves the try block.
        if (dataSet != null && dataSet.hasNext()) {
            // Collects ids first so that deletion happens after the dataset is fully read.
            Set<Long> needDeleteProcessIds = new HashSet<>(16);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long taskId = row.getLong("task");
                Long orgId = row.getLong("org");

                // Rows whose task is missing from the map, or whose org is not in that task's set,
                // are kept.
                Set<Long> dispatchedOrgIds = taskDecomposeDispatchedOrgIds.get(taskId);
                if (dispatchedOrgIds != null && dispatchedOrgIds.contains(orgId)) {
                    needDeleteProcessIds.add(row.getLong("id"));
                }
            }
            if (needDeleteProcessIds.size() > 0) {
                List<Long> needDeleteProcessIdList = new ArrayList<>(needDeleteProcessIds);
                // Deletes in batches no larger than the platform's maximum "in" size. Example:
                // with a limit of 1000, 2500 ids go out as batches of 1000, 1000 and 500.
                int inMaxSize = HugeInConfig.inMaxSize();
                if (needDeleteProcessIdList.size()>inMaxSize) {
                    List<List<Long>> partition = Lists.partition(needDeleteProcessIdList, inMaxSize);
                    for (List<Long> ids : partition) {
                        deleteTaskProcess(ids);
                    }
                } else {
                    deleteTaskProcess(needDeleteProcessIdList);
                }
            }
        }
        }
    }

    /**
     * 删除任务进度，同时删除附件
     * @param needDeleteProcessIdList
     */
    private void deleteTaskProcess(List<Long> needDeleteProcessIdList) {
        // Guards against an empty batch so no delete with an empty "in" list is issued.
        if (CollectionUtils.isEmpty(needDeleteProcessIdList)) {
            return;
        }
        // Process rows are deleted before their attachments; both deletes use the same id list.
        DeleteServiceHelper.delete("eb_taskprocess", new QFilter("id", "in", needDeleteProcessIdList).toArray());

        // Only attachments of the template type linked to these processes are removed; other
        // attachment types stay.
        QFilter delAttachmentQFilter = new QFilter("taskproid", "in", needDeleteProcessIdList);
        delAttachmentQFilter.and("type", "=", AttachementTypeEnum.TEMPLATE.getValue());
        DeleteServiceHelper.delete("eb_reportattachment", delAttachmentQFilter.toArray());
    }

    /**
     * Expands a task to org ids map into one report process request whose entries are every
     * template of each task crossed with that task's orgs. Example: task 7 with templates {10, 11}
     * and orgs {5, 6} yields four entries. Tasks without templates or orgs add nothing, so the
     * request can carry an empty entry list.
     */
    public List<BaseRptProcessRequest> createReportProcess(Map<Long, Set<Long>> taskDispatchOrgIds) {
        Set<Long> subTaskIds = taskDispatchOrgIds.keySet();
        DynamicObjectCollection query = QueryServiceHelper.query("eb_task", "model,tasklist.id,tasklist.year,tasklist.version,tasklist.datatype,tasklist.orgview", new QFilter("id", "in", subTaskIds).toArray());
        // No matching task at all throws a business exception instead of returning an empty list.
        if (CollectionUtils.isEmpty(query)) {
            throw new KDBizException(ResManager.loadKDString("所选择的子任务所属任务包不存在，请检查。", "TaskDecomposeService_1", "epm-eb-common"));
        }
        Set<Long> taskListIds = query.stream().map(e -> e.getLong("tasklist.id")).collect(Collectors.toSet());
        // Every task must come from the same task list, because year, version, data type and org
        // view are read once for the whole request.
        if (taskListIds.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("所选择的子任务不属于一个任务包，请检查", "TaskDecomposeService_2", "epm-eb-common"));
        }
        // Model and task list dimensions are taken from the first row, which the one-task-list
        // check above makes representative.
        Long modelId = query.get(0).getLong("model");
        Long year = query.get(0).getLong("tasklist.year");
        Long datatype = query.get(0).getLong("tasklist.datatype");
        Long version = query.get(0).getLong("tasklist.version");
        Long orgViewId = query.get(0).getLong("tasklist.orgview");

        // Tasks with no template link are absent from this map and are therefore skipped.
        Map<Long, Set<Long>> taskTemplateIdMap = getTemplateIdSet(subTaskIds); //每个任务关联的模板id集合
        List<TemplateEntityDto> templateEntityDtoList = new ArrayList<>(16);
        for (Map.Entry<Long, Set<Long>> entry : taskTemplateIdMap.entrySet()) {
            Long subTaskId = entry.getKey();
            Set<Long> templateIds = entry.getValue();
            if (CollectionUtils.isEmpty(templateIds)) {
                continue;
            }
            Set<Long> orgIds = taskDispatchOrgIds.get(subTaskId);
            if (CollectionUtils.isEmpty(orgIds)) {
                continue;
            }
            for (Long templateId : templateIds) {
                for (Long orgId : orgIds) {
                    TemplateEntityDto templateEntityDto = new TemplateEntityDto(templateId, orgId, 10);
                    templateEntityDtoList.add(templateEntityDto);
                }
            }
        }
        // Returns an immutable single-element list; callers cannot add to it.
        return Collections.singletonList(new BaseRptProcessRequest(modelId, orgViewId, year, datatype, version, templateEntityDtoList));
    }

    /**
     * 查询指定任务关联的模板id集合
     *
     * @param taskIds 任务id集合
     */
    private Map<Long, Set<Long>> getTemplateIdSet(Set<Long> taskIds) {
        // Maps each task id to the template ids it references; tasks without any template link get
        // no entry.
        Map<Long,Set<Long>> taskTemplateIdMap=new HashMap<>(16);
        SqlBuilder sqlBuilder=new SqlBuilder();
        // Joins the task to template link table with the task table on their shared fid; the "and"
        // at the end is completed by the appendIn condition below.
        sqlBuilder.append("select a.ftemplateid as templateId,b.fid as taskId from t_eb_taskreftemplate a, t_eb_task b where a.fid = b.fid and ");
        // appendIn adds the "in" list as bound values from the task id set.
        sqlBuilder.appendIn("b.fid",taskIds.toArray());
        // Runs on the epm route and closes the dataset when the try block ends, even if reading
        // fails.
        try (DataSet ds = DB.queryDataSet("getTemplateIdSetByTaskIds", DBRoute.of("epm"), sqlBuilder)) {
            while (ds.hasNext()) {
                Row next = ds.next();
                // Repeated rows for the same pair collapse in the set.
                Set<Long> templateIdSet = taskTemplateIdMap.computeIfAbsent(next.getLong("taskId"), e -> new HashSet<>(16));
                templateIdSet.add(next.getLong("templateId"));
            }
        }
        return taskTemplateIdMap;
    }

    /**
     * 任务分派
     *
     * @param modelId
     * @param taskIds 具体的子任务
     * @param selOrgs
     */
    public void distributionTaskProcess(Long modelId, List<Long> taskIds, List<Long> selOrgs, Map<String, TaskDecomposeRecord> taskOrgDecomposeMap) {
        // Returns without changes when there is no model, no task, or no decomposition record map,
        // since every created process needs a record for its executors and supervisors.
        if (IDUtils.isNull(modelId) || CollectionUtils.isEmpty(taskIds) || taskOrgDecomposeMap==null||taskOrgDecomposeMap.size()==0) {
            return;
        }
        DynamicObjectCollection taskProcesses = new DynamicObjectCollection();
        DynamicObject taskProcess = null;
        String key = null;
        Map<String, DynamicObject> processMap = new HashMap<>();
        // 通过任务ID集合批量查询任务信息
        QFBuilder builderTask = new QFBuilder();
        // Task rows include template entry fields, so each row is matched to processes by its
        // template id through the key built below.
        DynamicObjectCollection tasks = QueryServiceHelper.query("eb_task",
                "id, tasklist, number, name, description, begintime, time, deadline, entryentity.templateid, entryentity.templatetype, entryentity.seq",
                builderTask.add(new QFilter("id", "in", taskIds)).toArrays());
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        QFBuilder builderProcess = new QFBuilder();
        builderProcess.add(new QFilter("task", "in", taskIds));
        // 通过任务ID集合批量查询，获取有关联的任务处理数据对象
        DynamicObject[] exists = BusinessDataServiceHelper.load("eb_taskprocess",
                "id, task, org,templatetype, template, executor, assigner, state, creater, createdate, modifier, modifydate", builderProcess.toArrays());
        // Indexes existing processes by task_org_template so each task, org and template is either
        // created or updated, never duplicated. Rows missing any of the three references are not
        // indexed.
        if (exists != null && exists.length > 0) {
            for (DynamicObject exist : exists) {
                taskProcess = exist;
                if (taskProcess.get("task") != null && taskProcess.get("org") != null
                        && taskProcess.get("template") != null) {
                    key = taskProcess.getLong("task.id") + "_" + taskProcess.getLong("org.id")
                            + "_" + taskProcess.getLong("template.id");
                    processMap.put(key, taskProcess);
                }
            }
        }
        // One timestamp and user id are shared by every row created or modified in this call.
        Date date = new Date();
        Long userId = UserUtils.getUserId();
        for (DynamicObject task : tasks) {
            // selOrgs gives the target orgs, but a pair is processed only when taskOrgDecomposeMap
            // has a record under "taskId_orgId".
            for (Long orgId : selOrgs) {
                //key 由任务id_组织id_模板id组成，task和processMap的key计算方式一样
                key = task.getLong("id") + "_" + orgId
                        + "_" + task.getLong("entryentity.templateid");
                String mapKey=task.getLong("id") + "_" + orgId;
                TaskDecomposeRecord taskDecomposeRecord = taskOrgDecomposeMap.get(mapKey);
                if(taskDecomposeRecord==null){
                    continue;
                }
                // No process exists for this task, org and template, so a new unstarted process is
                // built from the decomposition record's executors, supervisors and org view.
                if (!processMap.containsKey(key)) {
                    // 没有数据，使用新增的方式
                    taskProcess = new DynamicObject(MetadataServiceHelper.getDataEntityType("eb_taskprocess"));
                    taskProcess.set("task", task.getLong("id"));
                    taskProcess.set("org", orgId);
                    // Template type codes "1" and "4" map to the eb template entity; every other
                    // code maps to the bcm template entity.
                    String templateType = task.getString("entryentity.templatetype").equals("1")
                            || task.getString("entryentity.templatetype").equals("4") ? "eb_templateentity"
                            : "bcm_templateentity";
                    taskProcess.set("templatetype", templateType);
                    taskProcess.set("template", task.getLong("entryentity.templateid"));
                    taskProcess.set("tempseq", task.getInt("entryentity.seq"));
                    // 责任人，上级人
                    DynamicObjectCollection executors = taskProcess.getDynamicObjectCollection("executors");
                    // Executors go into a multi-select base data collection through its
                    // fbasedataid_id column.
                    for (Long executor : taskDecomposeRecord.getExecutors()) {
                        DynamicObject object = new DynamicObject(executors.getDynamicObjectType());
                        object.set("fbasedataid_id", executor);
                        executors.add(object);
                    }
                    taskProcess.set("orgview",taskDecomposeRecord.getOrgViewId());
                    DynamicObjectCollection dynamicObjects = taskProcess.getDynamicObjectCollection("entryentity");
                    Set<Long> supervisors = taskDecomposeRecord.getSupervisors();
                    // Supervisors are stored as rows of the entry entity, one per supervisor id.
                    for(Long supervisor:supervisors){
                        DynamicObject object = new DynamicObject(dynamicObjects.getDynamicObjectType());
                        object.set("supervisor", supervisor);
                        dynamicObjects.add(object);
                    }
                    taskProcess.set("state", BgTaskStateEnum.UNSTARTED.getNumber());
                    taskProcess.set("creater", userId);
                    taskProcess.set("createdate", date);
                    taskProcess.set("modifier", userId);
                    taskProcess.set("modifydate", date);
                    taskProcesses.add(taskProcess);
                } else {
                    // An existing process was found; its ids are fetched again by task, org and
                    // template so the full objects can be loaded for editing.
                    QFBuilder qfBuilder=new QFBuilder();
                    qfBuilder.add(new QFilter("task", "=", task.getLong("id")));
                    qfBuilder.add(new QFilter("org", "=", orgId));
                    qfBuilder.add(new QFilter("template", "=", task.getLong("entryentity.templateid")));
                    DynamicObjectCollection ds = QueryServiceHelper.query("eb_taskprocess", "id", qfBuilder.toArrays());
                    if (ds == null) {
                        continue;
                    }
                    Long[] idsArr = new Long[ds.size()];
                    for (int i = 0; i < ds.size(); i++) {
                        idsArr[i] = ds.get(i).getLong("id");
                    }
                    // 修改责任人，上级人数据
                    DynamicObject[] processArr = BusinessDataServiceHelper.load(idsArr, MetadataServiceHelper.getDataEntityType("eb_taskprocess"));
                    if (processArr == null || processArr.length == 0) {
                        continue;
                    }
                    for (DynamicObject process : processArr) {
                        process.set("modifier", userId);
                        process.set("modifydate", date);
                        // 责任人
                        DynamicObjectCollection executors = process.getDynamicObjectCollection("executors");
                        // Clearing before refilling replaces the executor list instead of merging
                        // it, so executors not on the decomposition record are dropped.
                        executors.clear();
                        for (Long executor : taskDecomposeRecord.getExecutors()) {
                            DynamicObject object = new DynamicObject(executors.getDynamicObjectType());
                            object.set("fbasedataid_id", executor);
                            executors.add(object);
                        }
                        // 上级人
                        DynamicObjectCollection dynamicObjects = process.getDynamicObjectCollection("entryentity");
                        // Supervisors are replaced the same way as executors.
                        dynamicObjects.clear();
                        Set<Long> supervisors = taskDecomposeRecord.getSupervisors();
                        for(Long supervisor:supervisors){
                            DynamicObject object = new DynamicObject(dynamicObjects.getDynamicObjectType());
                            object.set("supervisor", supervisor);
                            dynamicObjects.add(object);
                        }
                        taskProcesses.add(process);
                    }
                }
            }
        }
        // New and updated processes are saved together in one call, and only when something was
        // collected.
        if (!taskProcesses.isEmpty()) {
            SaveServiceHelper.save(taskProcesses.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Copies a loaded decomposition object into a TaskDecomposeRecord and resolves the root org of
     * its path through the model cache.
     */
    public TaskDecomposeRecord buildTaskDecomposeRecord(DynamicObject object, IModelCacheHelper modelCacheHelper) {
        TaskDecomposeRecord taskDecomposeRecord = new TaskDecomposeRecord();
        taskDecomposeRecord.setId(object.getLong("id"));
        taskDecomposeRecord.setModelId(object.getLong("model.id"));
        taskDecomposeRecord.setSubTaskId(object.getLong("task.id"));
        taskDecomposeRecord.setOrgId(object.getLong("org.id"));
        taskDecomposeRecord.setOrgViewId(object.getLong("orgview.id"));
        taskDecomposeRecord.setParentDecomposeId(object.getLong("parentdecompose.id"));
        taskDecomposeRecord.setStatus(TaskDecomposeStatus.getEnumByValue(object.getString("status")));
        taskDecomposeRecord.setManagerId(object.getLong("manager.id"));

        // Executors and supervisors are only set when present; otherwise the record keeps whatever
        // TaskDecomposeRecord holds by default.
        DynamicObjectCollection executors = object.getDynamicObjectCollection("executors");
        if (CollectionUtils.isNotEmpty(executors)) {
            taskDecomposeRecord.setExecutors(executors.stream().map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toSet()));
        }
        DynamicObjectCollection supervisors = object.getDynamicObjectCollection("supervisors");
        if (CollectionUtils.isNotEmpty(supervisors)) {
            taskDecomposeRecord.setSupervisors(supervisors.stream().map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toSet()));
        }

        // The long number must be non-null, as split is called on it directly.
        String decomposeOrgLongNumber = object.getString("longnumber");
        taskDecomposeRecord.setDecomposeOrgLongNumber(decomposeOrgLongNumber);
        // The second path segment is taken as the root entity number. Example: "a|b|c" splits into
        // [a, b, c] and "b" is looked up as an Entity member in the record's org view.
        String[] split = decomposeOrgLongNumber.split(SIGN);
        if (split.length >= 2) {
            String rootEntityNumber = split[1];
            Member member = modelCacheHelper.getMember("Entity", object.getLong("orgview.id"), rootEntityNumber);
            // A segment with no matching member leaves the root org id and number unset instead of
            // failing.
            if (member != null) {
                taskDecomposeRecord.setDecomposeRootOrgId(member.getId());
                taskDecomposeRecord.setDecomposeRootOrgNumber(member.getNumber());
            }
        }

        taskDecomposeRecord.setModifier(object.getLong("modifier.id"));
        taskDecomposeRecord.setModifyDate(object.getDate("modifydate"));

        return taskDecomposeRecord;
    }

    /**
     * 根据传入的分解记录id集合和待转入人批量更新分解记录的责任人，同时更新下级分解记录的负责人，返回被更新的分解记录id集合
     * @param oldExecutors 待转出人列表
     * @param receiverId 待转入人id
     * @param decomposeIds 任务分解记录id集合
     */
    public List<Long> updateDecompose(Set<Long> oldExecutors, Long receiverId, List<Long> decomposeIds) {
        // Moves responsibility from the old executors to the receiver on the given records and
        // makes the receiver manager of their direct children.
        DynamicObject[] taskDecomposes = BusinessDataServiceHelper.load(decomposeIds.toArray(), EntityMetadataCache.getDataEntityType("eb_taskdecompose_entity"));
        List<DynamicObject> needUpdates=new ArrayList<>(10);
        List<Long> needUpdateManagerIds=new ArrayList<>(10);
        for (DynamicObject taskDecompose : taskDecomposes) {
            DynamicObjectCollection executors = taskDecompose.getDynamicObjectCollection("executors");
            Set<Long> executorIdSet = executors.stream().map(executor -> executor.getLong("fbasedataid_id")).collect(Collectors.toSet());
            // removeAll returns true only when at least one old executor was present, so records
            // without any of them are left unchanged. Example: executors {1, 2, 3}, old {2, 9},
            // receiver 7 gives {1, 3, 7}.
            boolean remove = executorIdSet.removeAll(oldExecutors);
            if(remove){
                executorIdSet.add(receiverId);
                // The collection is rebuilt from the set, so the receiver appears once even if
                // already an executor.
                executors.clear();
                for(Long userId:executorIdSet){
                    DynamicObject dynamicObject = executors.addNew();
                    dynamicObject.set("fbasedataid_id",userId);
                }
                taskDecompose.set("modifier",UserUtils.getUserId());
                taskDecompose.set("modifydate",new Date());
                needUpdates.add(taskDecompose);
                needUpdateManagerIds.add(taskDecompose.getLong("id"));
            }
        }
        // Only direct children (parentdecompose in the updated ids) get the receiver as manager;
        // deeper levels are not touched here.
        DynamicObject[] load = BusinessDataServiceHelper.load("eb_taskdecompose_entity", "id,manager", new QFilter("parentdecompose", "in", needUpdateManagerIds).toArray());
        for (DynamicObject dynamicObject : load) {
            dynamicObject.set("manager",receiverId);
        }
        // Children are saved before the updated parents.
        SaveServiceHelper.save(load);
        SaveServiceHelper.save(needUpdates.toArray(new DynamicObject[0]));
        // Returns the ids of the records whose executors changed, which updateApproveBill takes as
        // input.
        return needUpdateManagerIds;
    }

    /**
     * 根据任务id和组织id获取已分解的任务分解记录id集合
     * @param taskOrgSet 中间符： _ ,，前面部分代表任务id后面部分代表组织id
     * @return
     */
    public List<Long> queryDecomposeByTaskAndOrg(Set<String> taskOrgSet) {
        // Each entry must be "taskId_orgId"; empty entries and entries that do not split into
        // exactly two parts are skipped.
        Set<Long> taskIds=new HashSet<>(taskOrgSet.size());
        Set<Long> orgIds=new HashSet<>(taskOrgSet.size());
        for (String string : taskOrgSet) {
            if(StringUtils.isEmpty(string)){
                continue;
            }
            String[] split = string.split("_");
            if(split.length !=2){
                continue;
            }
            taskIds.add(IDUtils.toLong(split[0]));
            orgIds.add(IDUtils.toLong(split[1]));
        }
        // Filtering on task in T and org in O returns every combination, a superset of the wanted
        // pairs, which is narrowed below.
        QFilter qFilter = new QFilter("task", "in", taskIds);
        qFilter.and("org", "in",orgIds);
        qFilter.and("status","=",TaskDecomposeStatus.DECOMPOSED.getValue());

        DynamicObjectCollection taskDecomposes = QueryServiceHelper.query("eb_taskdecompose_entity", "id,task,org", qFilter.toArray());
        List<Long> decomposeIds=new ArrayList<>(taskDecomposes.size());
        for (DynamicObject dynamicObject : taskDecomposes) {
            // Rebuilds the "task_org" key from the row and keeps only exact pairs from the input.
            // Example: input {"1_10", "2_20"} may return a row for task 1 with org 20, which is
            // dropped.
            String taskOrg=dynamicObject.getString("task")+"_"+dynamicObject.getString("org");
            if(taskOrgSet.contains(taskOrg)){
                decomposeIds.add(dynamicObject.getLong("id"));
            }
        }
        return decomposeIds;
    }

    /**
     * 更新任务进度的上级人
     * @param suaTaskIds 任务id集合
     * @param orgToSupervisors key：组织id value:新的上级人集合
     */
    public int updateTaskProcessSupervisors(Set<Long> suaTaskIds, Map<Long, Set<Long>> orgToSupervisors) {
        // Limited to the orgs present as map keys, so processes for other orgs are never loaded.
        QFilter qFilter = new QFilter("task", "in", suaTaskIds);
        qFilter.and("org","in",orgToSupervisors.keySet());
        DynamicObject[] objects = BusinessDataServiceHelper.load("eb_taskprocess", "entryentity.supervisor,org", qFilter.toArray());
        if(objects==null || objects.length ==0){
            return 0;
        }
        int i=0;
        for (DynamicObject object : objects) {
            Long orgId = object.getLong("org.id");
            DynamicObjectCollection supervisors = object.getDynamicObjectCollection("entryentity");
            // Supervisor entries are always cleared; an org mapped to an empty set ends up with no
            // supervisors.
            supervisors.clear();
            Set<Long> supervisorIds = orgToSupervisors.get(orgId);
            if(CollectionUtils.isNotEmpty(supervisorIds)){
                for(Long supervisorId:supervisorIds){
                    DynamicObject _row = supervisors.addNew();
                    _row.set("supervisor", supervisorId);
                }
            }
            // Counts every loaded process, since each one has its supervisors rewritten.
            i++;
        }
        if(i>0){
            SaveServiceHelper.save(objects);
        }
        return i;
    }

    /**
     * 获取用户关联的管理组织
     * @param modelId 模型ID
     * @param userId  用户ID
     * @return
     */
    public Map<Long,Set<String>> getUserManageTaskOrg(Long modelId,Long userId){
        // Finds decomposed records whose manager is the user, then gathers every decomposed record
        // in the same tasks whose path lies under one of those records' paths.
        QFilter qFilter = new QFilter("model", "=", modelId).and("manager", "=", userId);
        qFilter.and("status","=",TaskDecomposeStatus.DECOMPOSED.getValue());
        DynamicObjectCollection taskDecomposes = QueryServiceHelper.query("eb_taskdecompose_entity", "task,longnumber", qFilter.toArray());
        if(CollectionUtils.isEmpty(taskDecomposes)){
            // Returns null rather than an empty map when the user manages no decomposed record;
            // callers must check for it.
            return null;
        }
        Set<Long> taskIds=new HashSet<>(16);
        Map<Long,Set<String>> taskOrgDecomposePathMap=new HashMap<>(16);
        for (DynamicObject taskDecompose : taskDecomposes) {
            Long task = taskDecompose.getLong("task");
            taskIds.add(task);
            // Collects the managed path prefixes per task; a task can have several when the user
            // manages more than one org in it.
            taskOrgDecomposePathMap.computeIfAbsent(task,e->new HashSet<>()).add(taskDecompose.getString("longnumber"));
        }

        Map<Long, Set<String>> manageTaskOrg=new HashMap<>(16);
        QFilter qFilter1 = new QFilter("model", "=", modelId).and("task", "in", taskIds);
        qFilter1.and("status","=",TaskDecomposeStatus.DECOMPOSED.getValue());
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "task.tasklist,task,org,longnumber", qFilter1.toArray());
        if(CollectionUtils.isNotEmpty(query)){
            for (DynamicObject taskDecompose : query) {
                Long subTskId = taskDecompose.getLong("task");
                String orgDecomposePath = taskDecompose.getString("longnumber");
                Set<String> taskOrgDecomposePaths = taskOrgDecomposePathMap.get(subTskId);
                // A record matches when its path starts with a managed path, so the managed record
                // itself also matches. Example: managed path "R|A|" matches "R|A|" and "R|A|B|".
                if(taskOrgDecomposePaths!=null && taskOrgDecomposePaths.stream().anyMatch(orgDecomposePath::startsWith)){
                    // Results are grouped by task list id, each entry holding "subTaskId_orgId"
                    // strings.
                    Set<String> taskOrgSet = manageTaskOrg.computeIfAbsent(taskDecompose.getLong("task.tasklist"), e -> new HashSet<>());
                    taskOrgSet.add(subTskId+"_"+taskDecompose.getString("org"));
                }
            }
        }

        return manageTaskOrg;

    }

    /**
     * 查询任务下发的组织number
     * @param taskIds 任务id集合
     * @return
     */
    public Set<String> getTaskDecomposeDispatchOrgNumbers(Set<Long> taskIds) {
        QFilter qFilter = new QFilter("task", "in", taskIds);
        qFilter.and("status","=",TaskDecomposeStatus.DECOMPOSED.getValue());
        // Records whose parent is 0 are excluded, so only orgs reached by dispatch from a parent
        // record are returned.
        qFilter.and("parentdecompose","!=",0L);
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "org.number", qFilter.toArray());
        if(CollectionUtils.isNotEmpty(query)){
            return query.stream().map(e->e.getString("org.number")).collect(Collectors.toSet());
        }
        return new HashSet<>(0);
    }

    /**
     *
     * @param updateDecomposeIds 需要修改的分解记录
     * @param receiverId 待转入责任人id
     * @param oldExecutors 待转出责任人集合
     */
    public void updateApproveBill(List<Long> updateDecomposeIds, Long receiverId, Set<Long> oldExecutors) {
        // For each updated decomposition record, finds one approve bill created by an old executor
        // and hands it over to the receiver.
        DynamicObject[] decomposes = BusinessDataServiceHelper.load(updateDecomposeIds.toArray(),EntityMetadataCache.getDataEntityType("eb_taskdecompose_entity"));
        Set<Long> approveIds=new HashSet<>(decomposes.length);
        for (DynamicObject decompose : decomposes) {
            // A record with no matching approve bill yields null and is skipped.
            Long approveBill = queryApproveBill(decompose, oldExecutors);
            if(IDUtils.isNotNull(approveBill)){
                approveIds.add(approveBill);
            }
        }
        if(CollectionUtils.isNotEmpty(approveIds)){

            // The receiver's user data supplies company, department and position, which are
            // written onto every collected bill along with the creator.
            DynamicObject user = BusinessDataServiceHelper.loadSingle(receiverId, "bos_user");
            Map<String, Object> userInfoData = BasicInfoHelper.getUserInfoData(user, true);
            DynamicObject[] approvebills = BusinessDataServiceHelper.load(approveIds.toArray(), EntityMetadataCache.getDataEntityType("eb_approvebill"));
            for (DynamicObject approvebill : approvebills) {
                approvebill.set("createrid", receiverId);
                approvebill.set("createorgid", userInfoData.get("company"));
                approvebill.set("department", userInfoData.get("department"));
                approvebill.set("position", userInfoData.get("position"));
            }
            SaveServiceHelper.save(approvebills);
        }
    }

    private Long queryApproveBill(DynamicObject decompose, Set<Long> oldExecutors) {
        // Loads the whole task for each record, so this is one task load and one bill query per
        // decomposition record.
        DynamicObject task = BusinessDataServiceHelper.loadSingle(decompose.getLong("task.id"), "eb_task");
        DynamicObjectCollection entryentity = task.getDynamicObjectCollection("entryentity");
        Set<Long> templateid = entryentity.stream().map(dyObj -> dyObj.getLong("templateid")).collect(Collectors.toSet());
        long orgId = decompose.getLong("org.id");

        QFilter qFilter = new QFilter("modelid", "=", decompose.getLong("model.id"));
        qFilter.and("dim_period","=",task.getLong("tasklist.year.id"));
        qFilter.and("dim_version","=",task.getLong("tasklist.version.id"));
        qFilter.and("dim_datatype","=",task.getLong("tasklist.datatype.id"));
        qFilter.and("entryentity.tempid","in",templateid);
        qFilter.and("eborgid","=",orgId);
        // Besides model, period, version, data type, template and org, the bill must have process
        // type "1", come from this task's list and be created by one of the old executors.
        qFilter.and("rptprocesstype","=","1");
        qFilter.and("source","=",task.getLong("tasklist.id"));
        qFilter.and("createrid","in", oldExecutors);

        // queryOne returns a single row; if several bills match, only one id is used.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_approvebill", "id", qFilter.toArray());
        if (dynamicObject!=null){
            return dynamicObject.getLong("id");
        }
        return null;
    }

    /**
     * 查询根据过滤条件查询是否有记录
     * @param parentDecomposeId
     * @param taskId
     * @param orgId
     * @return
     */
    public boolean existDecomposeRecord(Long parentDecomposeId, Long taskId, Long orgId) {
        // Each null argument drops its condition. With all three null, the check is true as soon
        // as any decomposition record exists.
        List<QFilter> qFilters=new ArrayList<>(3);
        if(parentDecomposeId!=null){
            qFilters.add(new QFilter("parentdecompose","=",parentDecomposeId));
        }
        if(taskId!=null){
            qFilters.add(new QFilter("task","=",taskId));
        }
        if(orgId!=null){
            qFilters.add(new QFilter("org","=",orgId));
        }
        return QueryServiceHelper.exists("eb_taskdecompose_entity",qFilters.toArray(new QFilter[0]));
    }

    /**
     * 获取任务下发的组织number
     * @param taskId
     * @return
     */
    public Set<String> getCurTaskDecomposeOrgNumber(Long taskId) {
        // No status filter, so orgs of records in every status are included.
        QFilter qFilter=new QFilter("task","=",taskId);
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "org.number", qFilter.toArray());
        if(CollectionUtils.isNotEmpty(query)){
            Set<String> decomposeOrgNumbers=new HashSet<>(query.size());
            for (DynamicObject object : query) {
                String orgNumber = object.getString("org.number");
                // Blank org numbers are skipped so the set never holds empty strings.
                if (StringUtils.isNotEmpty(orgNumber)) {
                    decomposeOrgNumbers.add(orgNumber);
                }
            }
            return decomposeOrgNumbers;
        }
        return new HashSet<>(0);
    }

    /**
     * 根据任务和组织的分解下级重新产生新的上级、责任人
     * @param taskId 任务id
     * @param orgId 组织id
     * @param updateExecutor 是否需要更新责任人
     * @param updateSuperVisor 是否需要更新上级
     */
    public void updateProcessRelUserOfLeafDeSelf(Long taskId, Long orgId, boolean updateExecutor, boolean updateSuperVisor) {
        // Rebuilds a process's executors and/or supervisors from the decomposed records of the
        // same task and org; a flag that is false leaves that list untouched.
        Set<Long> supervisorIds = new HashSet<>(5);
        Set<Long> executorIds = new HashSet<>(5);
        QFilter taskQFilter=new QFilter("task","=",taskId);
        QFilter orgQFilter=new QFilter("org","=",orgId);
        QFilter decomposedFilter = new QFilter("status", "=", TaskDecomposeStatus.DECOMPOSED.getValue());
        // Each row of this query carries at most one executor and one supervisor id, so ids from
        // all rows are merged into the sets, which drop repeats.
        DynamicObjectCollection taskDecomposes = QueryServiceHelper.query("eb_taskdecompose_entity", "supervisors.fbasedataid_id,executors.fbasedataid_id", new QFilter[]{decomposedFilter,taskQFilter,orgQFilter});
        if (CollectionUtils.isNotEmpty(taskDecomposes)){
            for (DynamicObject taskDecompose : taskDecomposes) {
                if(updateExecutor){
                    Long id = taskDecompose.getLong("executors.fbasedataid_id");
                    // Empty ids are skipped so no blank user row is written.
                    if(IDUtils.isNotEmptyLong(id)){
                        executorIds.add(id);
                    }
                }
                if(updateSuperVisor){
                    Long id = taskDecompose.getLong("supervisors.fbasedataid_id");
                    if(IDUtils.isNotEmptyLong(id)){
                        supervisorIds.add(id);
                    }
                }
            }
        }
        // Processes are matched by task and org only, across all templates and states.
        DynamicObject[] objects = BusinessDataServiceHelper.load("eb_taskprocess", "executors,entryentity.supervisor", new QFilter[]{taskQFilter,orgQFilter});
        if(objects!=null && objects.length>0){
            for (DynamicObject object : objects) {
                if(updateExecutor){
                    DynamicObjectCollection proExecutors = object.getDynamicObjectCollection("executors");
                    // If no decomposed record was found, the sets are empty and this clears the
                    // list completely.
                    proExecutors.clear();
                    executorIds.forEach(e->{
                        proExecutors.addNew().set("fbasedataid_id", e);
                    });
                }
                if(updateSuperVisor){
                    DynamicObjectCollection  proSupervisors= object.getDynamicObjectCollection("entryentity");
                    proSupervisors.clear();
                    supervisorIds.forEach(e->{
                        proSupervisors.addNew().set("supervisor", e);
                    });
                }
            }
            // Saved only when processes were found.
            SaveServiceHelper.save(objects);
        }
    }

    /**
     * 判断curLongNumber的上级路径是否在parentLongNumbers中，可用于id结构也可用于number结构
     * @param parentLongNumbers 待查询的父组织集合
     * @param curLongNumber 当前组织结构路径
     * @param splitSign 路径分隔符
     * @return 当前组织结构路径的某一级上级路径在parentLongNumbers集合中存在返回true，否则返回false
     */
    private static boolean isParentInRange(Set<String> parentLongNumbers, String curLongNumber,String splitSign) {
        // Walks the path upward one segment at a time and checks each ancestor prefix with the
        // separator appended. Example: "A|B|C" with "|" checks "A|B|", then "A|". A path with no
        // separator returns false at once.
        String pLongNumber = curLongNumber;
        int lastIndexOf = pLongNumber.lastIndexOf(splitSign);
        while (lastIndexOf!=-1){
             pLongNumber=pLongNumber.substring(0,lastIndexOf);
             // Entries in parentLongNumbers must end with the separator to match. The full
             // curLongNumber is compared only if it already ends with the separator, since its
             // last segment is cut first.
             if(parentLongNumbers.contains(pLongNumber + splitSign)){
                 return true;
             }
            lastIndexOf = pLongNumber.lastIndexOf(splitSign);
        }
        return false;
    }

    /**
     * 根据任务分解记录生成报表处理请求
     * @param taskDecomposeIdsMap 当前组织关联任务 id| 分解记录id
     * @param toOrgId             目标组织id
     * @param modelId             模型id
     * @param needCheck           是否需要检查
     */
    public List<BaseRptProcessRequest> getBaseRptProcessRequest(Map<Long, Set<Long>> taskDecomposeIdsMap, Long toOrgId, Long modelId, boolean needCheck) {
        // Passes a null collector, so records whose org equals toOrgId are not set aside and stay
        // in the org sets.
        Map<Long, Set<Long>> taskDecomposeDispatchedOrgIds = getTaskDecomposedOrgIds(taskDecomposeIdsMap, toOrgId, null);

        // An empty map returns early, so createReportProcess is never called with no tasks.
        if (taskDecomposeDispatchedOrgIds.size() == 0) {
            return new ArrayList<>(0);
        }
        List<BaseRptProcessRequest> reportProcess = createReportProcess(taskDecomposeDispatchedOrgIds);
        // Same approve bill check as checkBeforeCancelDecomposeDispatch, raising the same message.
        if (needCheck && ReportProcessAggService.getInstance().checkRequestHasApproveBill(reportProcess, modelId)) {
            throw new KDBizException(ResManager.loadKDString("选中的任务含有已生成报表记录任务。", "BgTaskDispatchPlugin_63", "epm-eb-formplugin"));
        }
        return reportProcess;
    }

    /**
     * 查询任务的分解关联的组织id
     * 当前组织关联任务 id| 分解记录id
     * @param taskDecomposeIdsMap 当前组织关联任务id集合
     * @param toOrgId 目标组织id
     * @param toOrgEqualsOrgDecomposeIds 用于收集组织为toOrgId的分解记录id
     * @return
     */
    public Map<Long, Set<Long>> getTaskDecomposedOrgIds(Map<Long, Set<Long>> taskDecomposeIdsMap, Long toOrgId, Set<Long> toOrgEqualsOrgDecomposeIds) {
        // An empty input returns at once without querying.
        if (taskDecomposeIdsMap.isEmpty()) {
            return new HashMap<>(0);
        }
        DynamicObjectCollection decomposeRecords = QueryServiceHelper.query("eb_taskdecompose_entity", "id,task,org,parentdecompose",
                new QFilter("task", "in", taskDecomposeIdsMap.keySet())
                        .and("status", "=", TaskDecomposeStatus.DECOMPOSED.getValue()).toArray());
        // Only decomposed records take part, so children in other statuses are neither listed nor
        // walked through.
        Map<Long, List<DynamicObject>> taskDecomposeRecordGroup = decomposeRecords.stream().collect(Collectors.groupingBy(e -> e.getLong("task")));
        //当前组织关联任务 id| 分解组织
        Map<Long, Set<Long>> taskDispatchOrgIds = new HashMap<>(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : taskDecomposeRecordGroup.entrySet()) {
            Long taskId = entry.getKey();
            List<DynamicObject> taskDecomposeRecords = entry.getValue();
            // Start ids for this task; the walk below reaches these records and all their
            // decomposed descendants.
            Set<Long> decomposeIds = taskDecomposeIdsMap.get(taskId);//当前组织分解的任务详情 分解记录id
            if (decomposeIds.isEmpty()) {
                continue;
            }
            //整理当前任务的所有分解记录
            Map<Long, DynamicObject> decomposeRecordMap = taskDecomposeRecords.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e));

            //整理 分解记录id 关联的下级分解记录 ids 集合
            Map<Long, Set<Long>> decomposeIdMap = new HashMap<>(16);
            for (DynamicObject object : taskDecomposeRecords) {
                decomposeIdMap.computeIfAbsent(object.getLong("parentdecompose"), e -> new HashSet<>(16)).add(object.getLong("id"));
            }
            // 获取当前组织已分解的任务以及其下发的所有下级的分解任务记录
            Set<Long> relAllDecomposeIds = new HashSet<>(decomposeIds);
            Deque<Long> deque = new ArrayDeque<>(decomposeIds);
            while (!deque.isEmpty()) {
                // poll takes from the head and addAll appends, giving a level-by-level walk that
                // ends only if parent links contain no cycle.
                Long pollId = deque.poll();
                Set<Long> childDecomposeIds = decomposeIdMap.get(pollId);
                if (childDecomposeIds != null) {
                    relAllDecomposeIds.addAll(childDecomposeIds);
                    deque.addAll(childDecomposeIds);
                }
            }

            //筛选掉组织为toOrgId的分解记录
            Set<Long> decomposeOrgIds = new HashSet<>(relAllDecomposeIds.size());
            for (Long decomposeId : relAllDecomposeIds) {
                DynamicObject decomposeRecord = decomposeRecordMap.get(decomposeId);//当前组织分解的任务详情
                // A start id that is not a decomposed record of this task has no entry and is
                // skipped.
                if (decomposeRecord == null) {
                    continue;
                }
                long orgId = decomposeRecord.getLong("org");
                // When both toOrgId and a collector are given, records for toOrgId go into the
                // collector and their org is left out of the task's set.
                if (toOrgId != null && toOrgEqualsOrgDecomposeIds != null && IDUtils.equals(toOrgId, orgId)) {
                    toOrgEqualsOrgDecomposeIds.add(decomposeId);
                    continue;
                }
                decomposeOrgIds.add(orgId);
            }
            // Every task with decomposed records gets an entry, even if its org set ends up empty.
            taskDispatchOrgIds.put(taskId, decomposeOrgIds);
        }
        return taskDispatchOrgIds;

    }



    /**
     * 查询指定任务在指定组织下的分解记录id
     * @param subTaskIds
     * @param orgIds
     * @return
     */
    public Map<Long,Set<Long>> getDispatchRelDecomposeIds( Set<Long> subTaskIds, Set<Long> orgIds){
        // No status filter: records of every status for the given tasks and orgs are returned,
        // grouped by task id.
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "id,task",
                new QFilter("task", "in", subTaskIds).and("org","in",orgIds).toArray());
        if (CollectionUtils.isNotEmpty(query)) {
            Map<Long,Set<Long>> dispatchRelDecomposeIdMap=new HashMap<>(16);
            for (DynamicObject object : query) {
                dispatchRelDecomposeIdMap.computeIfAbsent(object.getLong("task"),e->new HashSet<>(16)).add(object.getLong("id"));
            }
            return dispatchRelDecomposeIdMap;
        }
        // Returns an empty map, not null, when nothing matches.
        return new HashMap<>(0);
    }
}
