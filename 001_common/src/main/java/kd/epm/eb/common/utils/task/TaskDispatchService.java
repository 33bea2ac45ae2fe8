/*
 * Keeps task dispatch records (eb_taskdispatchsave, eb_taskorg) in step with task decomposition
 * records (eb_taskdecompose_entity) and task processes (eb_taskprocess). Most methods load rows
 * filtered by sets of task ids and org ids, clear and refill multi-valued fields such as executors
 * or supervisors, then save the changed rows in one batch. Rows from different entities are
 * matched on a "taskId_orgId" string key. Deletion and report-process methods first ask
 * TaskDecomposeService for the decompose ids tied to the dispatch, then act on the orgs derived
 * from those ids.
 */
package kd.epm.eb.common.utils.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.enums.task.TaskDispatchSaveSourceEnum;
import kd.epm.eb.common.enums.task.TaskDispatchStatusEnum;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.task.TaskDecomposeRecord;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 任务下发服务
 */
public class TaskDispatchService {

    /**
     * Builds a new instance on every call rather than sharing one; each instance gets its own
     * decomposeService field.
     */
    public static TaskDispatchService getInstance() {
        return new TaskDispatchService();
    }

    /**
     * 任务分解记录表服务类
     */
    private final TaskDecomposeService decomposeService = TaskDecomposeService.getInstance();

    /**
     * @return Map<子任务id, Map<组织id, 分解根组织id>>
     */
    public Map<Long, Map<Long, Long>> getTaskDecomposeDispatchedRootOrg(Set<Long> executeSubTaskIds, Set<Long> orgIds, Long modelId) {
        Map<Long, Map<Long, Long>> taskDecomposeDispatchOrgIds = new HashMap<>();
        // Selects only non-root decomposition rows (parentdecompose not 0) with status "1" under
        // the given subtasks.
        QFilter qFilter = new QFilter("task", "in", executeSubTaskIds);
        qFilter.and("parentdecompose", "!=", 0L);
        qFilter.and("status", "=", "1");
        List<TaskDecomposeRecord> taskDecomposeRecord = TaskDecomposeService.getInstance().getTaskDecomposeRecord(qFilter, modelId);
        for (TaskDecomposeRecord decomposeRecord : taskDecomposeRecord) {
            Long subTaskId = decomposeRecord.getSubTaskId();
            // Filters on the root org, but keys the inner map by the row's own org. Example:
            // subtask 10 has rows org 5 → root 3 and org 6 → root 3, and orgIds is {3}; the result
            // is {10: {5: 3, 6: 3}}. A second row with the same org under one subtask overwrites
            // the first.
            if (orgIds.contains(decomposeRecord.getDecomposeRootOrgId())) {
                Map<Long, Long> decomposeOrgToRootOrgMap = taskDecomposeDispatchOrgIds.computeIfAbsent(subTaskId, e -> new HashMap<>());
                decomposeOrgToRootOrgMap.put(decomposeRecord.getOrgId(), decomposeRecord.getDecomposeRootOrgId());
            }
        }
        return taskDecomposeDispatchOrgIds;
    }

    /**
     * 将eb_taskdispatchsave中的下发保存记录转为任务分解记录（eb_taskdecompose_entity），
     * 直接将下发组织作为分解的根组织
     */
    public void saveTaskDecomposeRootRecord(Long modelId, Set<Long> subTaskIds, Set<Long> executeOrgIds) {
        //加载已分解状态的任务分解记录
        QFilter qFilter1 = new QFilter("org", "in", executeOrgIds).and("task", "in", subTaskIds);
        // Only decomposition rows already in DECOMPOSED status count as existing; rows in any
        // other status are not loaded, so a dispatch pair that has one gets a second, new record.
        qFilter1.and("status", "=", TaskDecomposeStatus.DECOMPOSED.getValue());
        DynamicObject[] existTaskDecomposeRecord = BusinessDataServiceHelper.load("eb_taskdecompose_entity", "org,task,modifydate", qFilter1.toArray());
        Map<String, DynamicObject> taskDecomposeRecordMap = new HashMap<>(16);
        if (existTaskDecomposeRecord != null && existTaskDecomposeRecord.length > 0) {
            for (DynamicObject object : existTaskDecomposeRecord) {
                // The key joins task id and org id as "taskId_orgId", the same shape rebuilt from
                // each dispatch row below.
                taskDecomposeRecordMap.put(object.getString("task.id") + "_" + object.getString("org.id"), object);
            }
        }
        //加载老数据eb_taskdispatchsave
        QFilter qFilter2 = new QFilter("taskid", "in", subTaskIds).and("distorg", "in", executeOrgIds);
        DynamicObject[] taskDispatchSaveRecord = BusinessDataServiceHelper.load("eb_taskdispatchsave",
                "distorg,taskid,entryentity.supervisor,executors,orgview", qFilter2.toArray());
        Long userId = UserUtils.getUserId();
        Date date = new Date();
        List<DynamicObject> taskDecomposeRecord = new ArrayList<>(10);
        for (DynamicObject object : taskDispatchSaveRecord) {
            long taskId = object.getLong("taskid.id");
            long orgId = object.getLong("distorg.id");
            DynamicObject _decomposeRecord = taskDecomposeRecordMap.get(taskId + "_" + orgId);
            //任务分解中不存在此orgId,taskId则新建分解记录，存在则只更新修改时间
            if (_decomposeRecord == null) {
                _decomposeRecord = BusinessDataServiceHelper.newDynamicObject("eb_taskdecompose_entity");
                taskDecomposeRecord.add(_decomposeRecord);
                _decomposeRecord.set("org", orgId);
                _decomposeRecord.set("status", "1");
                _decomposeRecord.set("task", taskId);
                _decomposeRecord.set("manager", userId);
                DynamicObjectCollection supervisor = _decomposeRecord.getDynamicObjectCollection("supervisors");
                DynamicObjectCollection entries = object.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entries) {
                    DynamicObject _supervisor = supervisor.addNew();
                    _supervisor.set("fbasedataid_id", entry.getLong("supervisor.id"));
                }
                DynamicObjectCollection executors = _decomposeRecord.getDynamicObjectCollection("executors");
                DynamicObjectCollection dispExecutors = object.getDynamicObjectCollection("executors");
                for (DynamicObject dispExecutor : dispExecutors) {
                    DynamicObject _executor = executors.addNew();
                    _executor.set("fbasedataid_id", dispExecutor.getLong("fbasedataid_id"));
                }
                _decomposeRecord.set("model", modelId);
                _decomposeRecord.set("orgview", object.getLong("orgview.id"));
                //需要对longnumber进行编辑
                _decomposeRecord.set("longnumber", "|" + object.getString("distorg.number") + "|");
            }
            // Set on both new and existing records; an existing record gets no other field
            // changed.
            _decomposeRecord.set("modifydate", date);
        }
        // Saves every loaded DECOMPOSED record, including ones no dispatch row matched; those keep
        // their old modifydate.
        if (!taskDecomposeRecordMap.isEmpty())
            SaveServiceHelper.save(taskDecomposeRecordMap.values().toArray(new DynamicObject[0]));
        if (!taskDecomposeRecord.isEmpty())
            SaveServiceHelper.save(taskDecomposeRecord.toArray(new DynamicObject[0]));
    }

    /**
     * 更新eb_taskdispatchsave任务单中组织的状态
     *
     * @param updateToStatus  修改为何种状态
     * @param taskPackageId   任务包原始任务id
     * @param subTaskIds      任务包下级的任务id
     * @param executeOrgIds   组织id
     * @param taskDispatchRecord 任务包下发记录，key：taskId_orgId
     */
    public void updateTaskDispatchSaveRecord(TaskDispatchStatusEnum updateToStatus, Long taskPackageId, Set<Long> subTaskIds,
                                             Set<Long> executeOrgIds, Map<String, DynamicObject> taskDispatchRecord) {
        // Adds the package id to the caller's own set, so the caller sees the extra id afterwards;
        // an unmodifiable set makes this call throw.
        subTaskIds.add(taskPackageId);
        QFilter qFilter = new QFilter("taskid", "in", subTaskIds);
        qFilter.and("distorg", "in", executeOrgIds);
        DynamicObject[] taskDispatchSaveRecord = BusinessDataServiceHelper.load("eb_taskdispatchsave", "taskstatus,taskid,distorg,executors,sourcetype", qFilter.toArray());
        if (taskDispatchSaveRecord != null && taskDispatchSaveRecord.length > 0) {
            for (DynamicObject object : taskDispatchSaveRecord) {
                // Executors are copied only when a package record map is given, but every loaded
                // row gets the new status.
                if (taskDispatchRecord != null) {
                    if (object.getString("taskid.id") != null) {
                        updateSubTaskExecutors(taskDispatchRecord, object);
                    }
                }
                object.set("taskstatus", updateToStatus.getValue());
            }
            SaveServiceHelper.save(taskDispatchSaveRecord);
        }
    }

    private void updateSubTaskExecutors(Map<String, DynamicObject> taskDispatchRecord, DynamicObject object) {
        TaskDispatchSaveSourceEnum sourceType = TaskDispatchSaveSourceEnum.getEnumByValue(object.getString("sourcetype"));
        String task_org = object.getString("taskid.id") + "_" + object.getString("distorg.id");
        // Only rows that came from a task package and have a matching "taskId_orgId" entry are
        // touched; the others keep their executors.
        if (sourceType == TaskDispatchSaveSourceEnum.TASK_PACKAGE && taskDispatchRecord.containsKey(task_org)) {
            DynamicObjectCollection executors = object.getDynamicObjectCollection("executors");
            // Executors are replaced, not merged: if the package record has none, the row ends
            // with an empty executor list.
            executors.clear();
            DynamicObjectCollection taskPackExecutors = taskDispatchRecord.get(task_org).getDynamicObjectCollection("executors");
            if (CollectionUtils.isNotEmpty(taskPackExecutors)) {
                for (DynamicObject taskPackExecutor : taskPackExecutors) {
                    DynamicObject executor = executors.addNew();
                    executor.set("fbasedataid_id", taskPackExecutor.getLong("fbasedataid_id"));
                }
            }
        }
    }

    /**
     * 删除下发时解除关系的子任务和组织对应的任务流程及分解数据
     *
     * @param orgIds     下发时解除的组织id
     */
    public void deleteTaskProcess(Set<Long> subTaskIds, Set<Long> orgIds) {
        //查询出所有需要解除关系的下级的从根组织到自身组织的main体id
        Map<Long, Set<Long>> dispatchRelDecomposeIdMap = decomposeService.getDispatchRelDecomposeIds(subTaskIds, orgIds);
        //需要解除的历史分解记录
        Map<Long, Set<Long>> taskDecomposedOrgIds = decomposeService.getTaskDecomposedOrgIds(dispatchRelDecomposeIdMap, null, null);
        // The delete works on the orgs derived from the decompose ids found above, not on orgIds
        // directly, so the two lookups must run first.
        decomposeService.deleteTaskProcess(subTaskIds, taskDecomposedOrgIds);
    }

    /**
     * 删除任务分解下发时下级任务和执行组织对应的分解记录
     */
    public void deleteTaskDecomposeDispatchRecord(Set<Long> subTaskIds, Set<Long> orgIds) {
        //查询出所有需要解除关系的下级的从根组织到自身组织的main体id
        Map<Long, Set<Long>> dispatchRelDecomposeIdMap = TaskDecomposeService.getInstance().getDispatchRelDecomposeIds(subTaskIds, orgIds);
        //需要解除的历史分解记录
        decomposeService.deleteToLinkDecomposeRecord(dispatchRelDecomposeIdMap, true);
    }

    /**
     * 待解除关联关系的下级任务和组织的报表流程
     *
     * @param taskIds 下级任务
     * @param orgIds  执行组织
     */
    public List<BaseRptProcessRequest> createReportProcess(Set<Long> taskIds, Set<Long> orgIds) {
        //查询出所有需要解除关系的下级的从根组织到自身组织的main体id
        Map<Long, Set<Long>> dispatchRelDecomposeIdMap = decomposeService.getDispatchRelDecomposeIds(taskIds, orgIds);
        // Returns early with an empty list so no decomposed-org lookup runs when nothing is
        // linked.
        if (dispatchRelDecomposeIdMap.isEmpty()) {
            return new ArrayList<>(0);
        }
        //需要解除的历史分解记录
        Map<Long, Set<Long>> taskDecomposeDispatchedOrgIds = decomposeService.getTaskDecomposedOrgIds(dispatchRelDecomposeIdMap, null, null);
        return decomposeService.createReportProcess(taskDecomposeDispatchedOrgIds);
    }

    /**
     * 校验待关联和解除关联的上级组织和上级任务是否存在审批流
     *
     * @param subTaskIds 下级任务
     * @param orgIds     执行组织
     */
    public List<BaseRptProcessRequest> checkExistRelApproveBill(Set<Long> subTaskIds, Set<Long> orgIds, Long modelId) {
        // Unlike createReportProcess, there is no empty-result shortcut; the id map goes to the
        // decompose service as is.
        Map<Long, Set<Long>> dispatchRelDecomposeIdMap = TaskDecomposeService.getInstance().getDispatchRelDecomposeIds(subTaskIds, orgIds);
        //找到主体待终止已存在的审批流的单据
        return TaskDecomposeService.getInstance().getBaseRptProcessRequest(dispatchRelDecomposeIdMap, null, modelId, true);
    }

    /**
     * 删除eb_taskorg
     */
    public void deleteTaskDispatchData(Set<Long> subTaskIds, Set<Long> orgIds) {
        // The filter is a cross product: with tasks {1, 2} and orgs {A, B}, rows for all four
        // pairs are deleted, not just chosen pairs.
        QFilter qFilter = new QFilter("taskid", "in", subTaskIds);
        qFilter.and("distorg", "in", orgIds);
        DeleteServiceHelper.delete("eb_taskorg", qFilter.toArray());
    }

    /**
     * 更新任务流程的监督角色
     *
     * @param orgToSupervisors key：orgId;value-referenceId的集合
     */
    public int updateTaskProcessSupervisors(Set<Long> suaTaskIds, Map<Long, Set<Long>> orgToSupervisors) {
        // Pure delegation; the count returned is whatever TaskDecomposeService reports.
        return TaskDecomposeService.getInstance().updateTaskProcessSupervisors(suaTaskIds, orgToSupervisors);
    }

    /**
     * 更新任务分解的监督角色
     *
     * @param orgToSupervisors key：orgId;value-referenceId的集合
     * @return 更新的记录数
     */
    public int updateTaskDecomposeSupervisors(Set<Long> taskIds, Map<Long, Set<Long>> orgToSupervisors) {
        QFilter qFilter = new QFilter("task", "in", taskIds);
        // Only orgs that appear as map keys are loaded, so an org absent from the map keeps its
        // supervisors.
        qFilter.and("org", "in", orgToSupervisors.keySet());
        DynamicObject[] taskDecomposes = BusinessDataServiceHelper.load("eb_taskdecompose_entity", "id,task,org,supervisors", qFilter.toArray());
        if (taskDecomposes == null || taskDecomposes.length == 0) {
            return 0;
        }
        int i = 0;
        for (DynamicObject taskDecompose : taskDecomposes) {
            Long orgId = taskDecompose.getLong("org.id");
            DynamicObjectCollection supervisors = taskDecompose.getDynamicObjectCollection("supervisors");
            // Supervisors are replaced wholesale; an org mapped to a null or empty set ends with
            // no supervisors.
            supervisors.clear();
            Set<Long> supervisorIds = orgToSupervisors.get(orgId);
            if (CollectionUtils.isNotEmpty(supervisorIds)) {
                for (Long supervisorId : supervisorIds) {
                    DynamicObject _row = supervisors.addNew();
                    _row.set("fbasedataid_id", supervisorId);
                }
            }
            // Counts every loaded record, changed or not. Example: 2 tasks by 3 orgs load 6 rows
            // and the method returns 6.
            i++;
        }
        if (i > 0) {
            SaveServiceHelper.save(taskDecomposes);
        }
        return i;
    }

    /**
     * 更新任务下发（表体的监督角色）
     *
     * @return 更新的记录数
     */
    public int updateTaskDisOrgSupervisors(Set<Long> suaTaskIds, Map<Long, Set<Long>> orgToSupervisors) {
        QFilter qFilter = new QFilter("taskid", "in", suaTaskIds);
        qFilter.and("distorg", "in", orgToSupervisors.keySet());
        // Same replace-all pattern as the decomposition update, but on eb_taskorg entry rows,
        // whose column is named supervisor rather than fbasedataid_id.
        DynamicObject[] objects = BusinessDataServiceHelper.load("eb_taskorg", "entryentity.supervisor,distorg", qFilter.toArray());
        if (objects == null || objects.length == 0) {
            return 0;
        }
        int i = 0;
        for (DynamicObject object : objects) {
            Long orgId = object.getLong("distorg.id");
            DynamicObjectCollection supervisors = object.getDynamicObjectCollection("entryentity");
            supervisors.clear();
            Set<Long> supervisorIds = orgToSupervisors.get(orgId);
            if (CollectionUtils.isNotEmpty(supervisorIds)) {
                for (Long supervisorId : supervisorIds) {
                    DynamicObject _row = supervisors.addNew();
                    _row.set("supervisor", supervisorId);
                }
            }
            i++;
        }
        if (i > 0) {
            SaveServiceHelper.save(objects);
        }
        return i;
    }

    /**
     * 获取指定任务id下发保存记录中的所有组织编码集合
     */
    public Set<String> getTaskDispatchSaveOrgNumbers(Set<Long> taskIds) {
        QFilter qFilters = new QFilter("taskid", "in", taskIds);
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdispatchsave","distorg.number", qFilters.toArray());
        if (query != null && !query.isEmpty()) {
            // Collecting into a set merges equal org numbers that appear under several tasks.
            return query.stream().map(e -> e.getString("distorg.number")).collect(Collectors.toSet());
        } else {
            return new HashSet<>(0);
        }
    }

    /**
     * 将指定taskId,orgId下的执行角色替换为指定的替换对象
     * @param taskOrgSet 格式：taskId_orgId
     */
    public void updateTaskDispatchExecutors(Set<Long> oldExecutors, Long receiverId, Set<String> taskOrgSet) {
        // All three inputs must be present; otherwise a business exception stops the call before
        // any load.
        if (CollectionUtils.isEmpty(oldExecutors) || IDUtils.isEmptyLong(receiverId) || CollectionUtils.isEmpty(taskOrgSet)) {
            throw new KDBizException("There are illegal parameters.");
        }
        Set<Long> taskIds = new HashSet<>(16);
        Set<Long> orgIds = new HashSet<>(16);
        taskOrgSet.forEach(e -> {
            // Entries that do not split into exactly two parts on "_" are skipped.
            String[] split = e.split("_");
            if (split.length == 2) {
                taskIds.add(IDUtils.toLong(split[0]));
                orgIds.add(IDUtils.toLong(split[1]));
            }
        });
        // The same replacement runs on both dispatch entities, each with its own load and save.
        updateTaskDispatchExecutors(oldExecutors, receiverId, taskOrgSet, taskIds, orgIds, "eb_taskdispatchsave");
        updateTaskDispatchExecutors(oldExecutors, receiverId, taskOrgSet, taskIds, orgIds, "eb_taskorg");
    }

    private void updateTaskDispatchExecutors(Set<Long> oldExecutors, Long receiverId,
                                             Set<String> taskOrgSet, Set<Long> taskIds, Set<Long> orgIds, String entityKey) {
        // The filter loads every task and org combination, so rows are narrowed back to the exact
        // pairs in taskOrgSet below.
        QFilter qFilter = new QFilter("distorg", "in", orgIds).and("taskid", "in", taskIds);
        DynamicObject[] query = BusinessDataServiceHelper.load(entityKey, "distorg,taskid,executors", qFilter.toArray());
        if (query == null || query.length == 0) {
            return;
        }
        List<DynamicObject> needUpdate = new ArrayList<>(10);
        for (DynamicObject object : query) {
            String taskId_orgId = object.getString("taskid.id") + "_" + object.getString("distorg.id");
            DynamicObjectCollection executors = object.getDynamicObjectCollection("executors");
            if (!taskOrgSet.contains(taskId_orgId) || CollectionUtils.isEmpty(executors)) {
               continue;
            }
            // Using a set drops duplicate executor ids, and the rebuilt rows follow the set's
            // order, not the original row order.
            Set<Long> executorIds = executors.stream().map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toSet());
            // removeAll is true if at least one old executor was present. Example: executors {1,
            // 2, 3}, old {2, 9}, receiver 7 give {1, 3, 7}; if the receiver was already an
            // executor, the set keeps a single copy.
            boolean exist = executorIds.removeAll(oldExecutors);
            if (exist) {
                executorIds.add(receiverId);
                executors.clear();
                for (Long executorId : executorIds) {
                    DynamicObject executor = executors.addNew();
                    executor.set("fbasedataid_id", executorId);
                }
                needUpdate.add(object);
            }
        }
        // Only rows where an old executor was actually replaced are saved.
        if (!needUpdate.isEmpty())
            SaveServiceHelper.save(needUpdate.toArray(new DynamicObject[0]));
    }

    /**
     * 查询子任务在任务流程中的组织id
     */
    public Set<Long> getTaskDispatchOrgIds(Long subTaskId) {
        // Reads orgs from the task process entity for a single subtask; each query row carries the
        // org id in the "org" column.
        DynamicObjectCollection query = QueryServiceHelper.query("eb_taskprocess", "org",
                new QFilter("task", "=", subTaskId).toArray());
        if (CollectionUtils.isNotEmpty(query)) {
            // The set removes repeated orgs; when no process rows exist, an empty set is returned
            // instead of null.
            Set<Long> orgIds = new HashSet<>(query.size());
            for (DynamicObject object : query) {
                orgIds.add(object.getLong("org"));
            }
            return orgIds;
        } else {
            return new HashSet<>(0);
        }
    }

}
