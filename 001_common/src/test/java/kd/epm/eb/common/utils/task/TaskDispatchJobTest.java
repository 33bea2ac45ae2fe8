package kd.epm.eb.common.utils.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.entity.request.UpdateRptProcessStatusRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.task.TaskDecomposeRecord;
import kd.epm.eb.common.TestDb;

/**
 * Task 9701 (two templates) of seed/task.sql, dispatched to E1: the dispatch becomes the decomposition root, E1 decomposes
 * it to E11 and E12, the task processes and the report processes of the three organisations appear; a cancel is refused
 * once one of them is under an approval bill.
 */
class TaskDispatchJobTest {

    /**
     * These are the seeded ids: the model, the task, and organisations E1, E11 and E12.
     */
    private static final long MODEL = 1001L, TASK = 9701L, E1 = 3101L, E11 = 3111L, E12 = 3112L;
    private static final Set<Long> TASKS = Collections.singleton(TASK);

    @BeforeAll
    static void seed() {
        TestDb.open("taskjob", "models.sql", "task.sql");
        // The services read the current user from RequestContext. It is set once for every test.
        RequestContext.get().setUserId("13");
    }

    @BeforeEach
    void clean() {
        // Each test starts without decompositions, processes or bills, so counts like 3 and 6 do
        // not include rows from another test.
        for (String table : new String[]{"t_eb_taskdecompose", "t_eb_taskdecomposesup", "t_eb_taskdecomposeexe", "t_eb_taskprocess",
                "t_eb_taskprocessexecutor", "t_eb_taskprocessentry", "t_eb_reportprocess", "t_eb_approvebill"}) {
            DB.execute(DBRoute.of("epm"), "delete from " + table);
        }
        // Only the seeded task 9701 is kept. Tasks added by a test, such as 9702, go.
        DB.execute(DBRoute.of("epm"), "delete from t_eb_task where fid <> 9701");
    }

    /** A decomposition by E1 to one of its children, as the decompose form saves it. */
    private static void decompose(long parentId, long org, String longNumber) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("eb_taskdecompose_entity");
        record.set("model", MODEL);
        record.set("task", TASK);
        record.set("org", org);
        record.set("orgview", 0L);
        // Executor 11 and supervisor 12 are the values the task-process checks expect.
        record.set("status", "1");
        record.set("manager", 11L);
        // The parent is the root record's id. Both children share it, which makes E1 their
        // decomposition root.
        record.set("parentdecompose", parentId);
        record.set("longnumber", longNumber);
        record.getDynamicObjectCollection("executors").addNew().set("fbasedataid_id", 11L);
        record.getDynamicObjectCollection("supervisors").addNew().set("fbasedataid_id", 12L);
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    @Test
    void decomposeDispatchAndRefuseCancel() {
        TaskDispatchService dispatch = TaskDispatchService.getInstance();
        TaskDecomposeService decomposeService = TaskDecomposeService.getInstance();
        // 1. the dispatch save of E1 becomes the root decomposition record "|E1|" with its executor and supervisor.
        dispatch.saveTaskDecomposeRootRecord(MODEL, TASKS, Collections.singleton(E1));
        List<TaskDecomposeRecord> roots = decomposeService.getTaskDecomposeRecord(new QFilter("task", "=", TASK), MODEL);
        assertEquals(1, roots.size());
        TaskDecomposeRecord root = roots.get(0);
        assertEquals("|E1|", root.getDecomposeOrgLongNumber());
        assertEquals(E1, (long) root.getDecomposeRootOrgId());
        assertEquals(Collections.singleton(11L), root.getExecutors());
        assertEquals(Collections.singleton(12L), root.getSupervisors());

        // 2. E1 decomposes to E11 and E12; all three records have E1 as decomposition root.
        decompose(root.getId(), E11, "|E1|E11|");
        decompose(root.getId(), E12, "|E1|E12|");
        List<TaskDecomposeRecord> records = decomposeService.getTaskDecomposeRecord(new QFilter("task", "=", TASK), MODEL);
        assertEquals(3, records.size());
        assertTrue(records.stream().allMatch(r -> r.getDecomposeRootOrgId() == E1));
        // The map runs from task to child organisation to the organisation that dispatched it.
        assertEquals(Collections.singletonMap(TASK, new HashMap<Long, Long>() {{ put(E11, E1); put(E12, E1); }}),
                dispatch.getTaskDecomposeDispatchedRootOrg(TASKS, Collections.singleton(E1), MODEL));

        // 3. task processes: one per organisation and template, not started, with the record's executor and supervisor.
        Map<String, TaskDecomposeRecord> byTaskOrg = records.stream().collect(Collectors.toMap(r -> r.getSubTaskId() + "_" + r.getOrgId(), r -> r));
        decomposeService.distributionTaskProcess(MODEL, Collections.singletonList(TASK), Arrays.asList(E1, E11, E12), byTaskOrg);
        List<DynamicObject> processes = QueryServiceHelper.query("eb_taskprocess", "org, template, state, executors.fbasedataid_id, entryentity.supervisor",
                new QFilter("task", "=", TASK).toArray());
        // 3 organisations × 2 templates = 6 processes.
        assertEquals(6, processes.size());
        assertTrue(processes.stream().allMatch(p -> "1".equals(p.getString("state")) && p.getLong("executors.fbasedataid_id") == 11L
                && p.getLong("entryentity.supervisor") == 12L), processes.toString());
        assertEquals(new HashSet<>(Arrays.asList(E1, E11, E12)), dispatch.getTaskDispatchOrgIds(TASK));

        // 4. report processes of the dispatched organisations.
        List<BaseRptProcessRequest> requests = dispatch.createReportProcess(TASKS, Collections.singleton(E1));
        ReportProcessAggService.getInstance().saveReportProcess(requests, MODEL, null);
        Map<String, String> states = new TreeMap<>();
        for (ReportProcess p : ReportProcessAggService.getInstance().getReportProcessList(requests)) {
            states.put(p.getTemplateId() + "/" + p.getEntityId(), p.getStatus());
        }
        // Again 3 organisations × 2 templates. Every report process starts in status "0".
        assertEquals(6, states.size());
        assertTrue(states.values().stream().allMatch("0"::equals));

        // 5. cancelling is allowed while nothing is submitted, refused once E12 is under an approval bill.
        assertEquals(1, dispatch.checkExistRelApproveBill(TASKS, Collections.singleton(E1), MODEL).size());
        // The bill is for E12 (3112), with the same period, data type and version as the status
        // update below.
        DB.execute(DBRoute.of("epm"), "insert into t_eb_approvebill (fid, fbillno, fmodelid, fdimperiodnew, fdimdatatype, fdimversionnew, feborgid, fbillstatus)"
                + " values (9951, 'AB-9951', 1001, 9101, 9201, 9301, 3112, 'B')");
        ReportProcessAggService.getInstance().updateReportProcessStatus(new UpdateRptProcessStatusRequest(MODEL, 0L,
                new HashSet<>(Arrays.asList(9501L, 9502L)), E12, 9101L, 9201L, 9301L, 9951L, BgTaskStateEnum.UNDERWAY));
        KDBizException refused = assertThrows(KDBizException.class,
                () -> dispatch.checkExistRelApproveBill(TASKS, Collections.singleton(E1), MODEL));
        assertEquals("选中的任务含有已生成报表记录任务。", refused.getMessage());
        // E11 alone has nothing submitted: its cancel passes the check.
        assertEquals(1, dispatch.checkExistRelApproveBill(TASKS, Collections.singleton(E11), MODEL).size());
    }

    @Test
    void theDispatchRootIsFoundAsARecordWithoutParent() {
        TaskDispatchService.getInstance().saveTaskDecomposeRootRecord(MODEL, TASKS, Collections.singleton(E1));
        // the root's unset parent is saved as 0, as the host saves an unset reference
        assertTrue(TaskDecomposeService.getInstance().existDecomposeRecord(0L, TASK, E1));
    }

    @Test
    void cancelRemovesOpenProcessesAndChildRecordsOnly() {
        TaskDecomposeService decomposeService = TaskDecomposeService.getInstance();
        TaskDispatchService dispatch = TaskDispatchService.getInstance();
        dispatch.saveTaskDecomposeRootRecord(MODEL, TASKS, Collections.singleton(E1));
        // The extra org filter picks E1's root record out of the task's records.
        long rootId = decomposeService.getTaskDecomposeRecord(new QFilter("task", "=", TASK).and("org", "=", E1), MODEL).get(0).getId();
        decompose(rootId, E11, "|E1|E11|");
        decompose(rootId, E12, "|E1|E12|");
        assertTrue(decomposeService.existDecomposeRecord(rootId, TASK, E11));
        List<TaskDecomposeRecord> records = decomposeService.getTaskDecomposeRecord(new QFilter("task", "=", TASK), MODEL);
        Map<String, TaskDecomposeRecord> byTaskOrg = records.stream().collect(Collectors.toMap(r -> r.getSubTaskId() + "_" + r.getOrgId(), r -> r));
        decomposeService.distributionTaskProcess(MODEL, Collections.singletonList(TASK), Arrays.asList(E1, E11, E12), byTaskOrg);
        // The E11 processes are under way: they survive the removal of E1's dispatch, the others go.
        DB.execute(DBRoute.of("epm"), "update t_eb_taskprocess set fstate = '3' where forgid = 3111");
        dispatch.deleteTaskProcess(TASKS, Collections.singleton(E1));
        // Only the under-way E11 processes are left, so E11 is the only dispatched organisation.
        assertEquals(Collections.singleton(E11), dispatch.getTaskDispatchOrgIds(TASK));
        // Records whose path lies in "|E1|E11|" go (a path counts as its own range); E1 and E12 stay.
        decomposeService.deleteTaskDecomposeDispatchRecord(TASKS, Collections.singleton("|E1|E11|"), MODEL);
        assertEquals(new HashSet<>(Arrays.asList("E1", "E12")), decomposeService.getCurTaskDecomposeOrgNumber(TASK));
        // Subtasks of two task lists cannot make one report-process request.
        DB.execute(DBRoute.of("epm"), "merge into t_eb_task (fid, fmodelid, ftasklistid) key (fid) values (9702, 1001, 9602)");
        Map<Long, Set<Long>> twoLists = new HashMap<>();
        twoLists.put(TASK, Collections.singleton(E1));
        twoLists.put(9702L, Collections.singleton(E1));
        KDBizException e = assertThrows(KDBizException.class, () -> decomposeService.createReportProcess(twoLists));
        assertEquals("所选择的子任务不属于一个任务包，请检查", e.getMessage());
    }
}
