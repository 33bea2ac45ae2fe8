package kd.epm.eb.common.reportprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.entity.request.UpdateRptProcessStatusRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.TestDb;

/**
 * Report processes of model 1001 (seed/models.sql + seed/task.sql): saved for two templates on E1 and its subtree, their
 * status updated through UpdateRptProcessStatusRequest, read back, and deleted except where an approval bill holds them.
 */
class ReportProcessJobTest {

    private static final long MODEL = 1001L, PERIOD = 9101L, DATATYPE = 9201L, VERSION = 9301L;
    private static final long T1 = 9501L, T2 = 9502L, E1 = 3101L, E11 = 3111L, E12 = 3112L;
    private static final ReportProcessAggService SERVICE = ReportProcessAggService.getInstance();

    @BeforeAll
    static void seed() {
        TestDb.open("rpjob", "models.sql", "task.sql");
        RequestContext.get().setUserId("13");
    }

    @BeforeEach
    void clean() {
        DB.execute(DBRoute.of("epm"), "delete from t_eb_reportprocess");
        DB.execute(DBRoute.of("epm"), "delete from t_eb_approvebill");
        DB.execute(DBRoute.of("epm"), "delete from t_eb_approvebillentry");
        DB.execute(DBRoute.of("epm"), "update t_eb_templateentity set fisreadonly = false");
        for (String table : Arrays.asList("t_eb_rptscheme", "t_eb_templateorg", "t_eb_schemeassign")) {
            DB.execute(DBRoute.of("epm"), "delete from " + table);
        }
    }

    /**
     * Schemes on view V1 (6101): SA has T1 on E11 alone, assigned to VERSION; SB has T2 on E21 alone, assigned to version
     * 9302. Both records carry the blank default template type.
     */
    private static void schemes() {
        DB.execute(DBRoute.of("epm"), "insert into t_eb_rptscheme (fid, fname, forgviewid) values (9851, 'SA', 6101), (9852, 'SB', 6101)");
        DB.execute(DBRoute.of("epm"), "insert into t_eb_templateorg (fid, fschemeid, ftemplateid, forgid, forgrange, ftemplatetype)"
                + " values (9861, 9851, ?, ?, 10, ' '), (9862, 9852, ?, 3121, 10, ' ')", new Object[]{T1, E11, T2});
        DB.execute(DBRoute.of("epm"), "insert into t_eb_schemeassign (fid, fmodelid, fyearid, fdatatypeid, fversionid, fschemeid)"
                + " values (9871, ?, ?, ?, ?, 9851), (9872, ?, ?, ?, 9302, 9852)", new Object[]{MODEL, PERIOD, DATATYPE, VERSION, MODEL, PERIOD, DATATYPE});
    }

    /** E1 with all its children for both templates. */
    private static BaseRptProcessRequest request() {
        return new BaseRptProcessRequest(MODEL, 0L, PERIOD, DATATYPE, VERSION, Arrays.asList(
                new TemplateEntityDto(T1, E1, RangeEnum.ALL.getIndex()), new TemplateEntityDto(T2, E1, RangeEnum.ALL.getIndex())));
    }

    /** "template/entity" -> status of every report process of the model. */
    private static Map<String, String> statuses() {
        Map<String, String> result = new TreeMap<>();
        for (ReportProcess p : SERVICE.getReportProcessList(MODEL)) {
            result.put(p.getTemplateId() + "/" + p.getEntityId(), p.getStatus());
        }
        return result;
    }

    private static void bill(long id, String status, long org, long template) {
        DB.execute(DBRoute.of("epm"), "insert into t_eb_approvebill (fid, fbillno, fmodelid, fdimperiodnew, fdimdatatype, fdimversionnew, feborgid,"
                + " forgviewid, fbillstatus) values (?, ?, ?, ?, ?, ?, ?, 0, ?)", new Object[]{id, "AB-" + id, MODEL, PERIOD, DATATYPE, VERSION, org, status});
        DB.execute(DBRoute.of("epm"), "insert into t_eb_approvebillentry (fentryid, fid, fseq, ftempid) values (?, ?, 1, ?)",
                new Object[]{id + 1, id, template});
    }

    private static UpdateRptProcessStatusRequest update(long entity, Long bill, BgTaskStateEnum state) {
        return new UpdateRptProcessStatusRequest(MODEL, 0L, new HashSet<>(Arrays.asList(T1, T2)), entity, PERIOD, DATATYPE, VERSION, bill, state);
    }

    @Test
    void saveUpdateQueryAndDelete() {
        SERVICE.saveReportProcess(Collections.singletonList(request()), MODEL, null);
        Map<String, String> saved = statuses();
        assertEquals(6, saved.size());
        assertTrue(saved.values().stream().allMatch(BgTaskStateEnum.UNPREPARED.getNumber()::equals), saved.toString());

        // E1 submits with approval bill 9901: its whole subtree goes to UNDERWAY with the bill, submitted by E1 and user 13.
        bill(9901L, "B", E1, T1);
        SERVICE.updateReportProcessStatus(update(E1, 9901L, BgTaskStateEnum.UNDERWAY));
        List<ReportProcess> back = SERVICE.getReportProcessListWithOtherMsg(Collections.singletonList(request()));
        assertEquals(6, back.size());
        for (ReportProcess p : back) {
            assertEquals(BgTaskStateEnum.UNDERWAY.getNumber(), p.getStatus());
            assertEquals("AB-9901", p.getBillno());
            assertEquals("East", p.getSubmitEntityName());
            assertEquals("Submitter", p.getSubmitUserName());
        }

        // The bill is withdrawn (status A): the processes were never edited, so they go back to UNPREPARED without the bill.
        DB.execute(DBRoute.of("epm"), "update t_eb_approvebill set fbillstatus = 'A'");
        SERVICE.updateReportProcessStatus(new UpdateRptProcessStatusRequest(MODEL, 0L, new HashSet<>(Arrays.asList(T1, T2)), E1, PERIOD,
                DATATYPE, VERSION, BgTaskStateEnum.TEMPSAVE, false));
        assertTrue(statuses().values().stream().allMatch(BgTaskStateEnum.UNPREPARED.getNumber()::equals), statuses().toString());
        assertTrue(SERVICE.getReportProcessList(MODEL).stream().allMatch(p -> p.getApproveBillId() == 0L));

        // Delete everything: the process of T1 on E11 is held by the submitted bill 9902 and stays.
        bill(9902L, "B", E11, T1);
        SERVICE.deleteReportProcess(Collections.singletonList(request()), MODEL);
        assertEquals(Collections.singletonMap(T1 + "/" + E11, "0"), statuses());
    }

    @Test
    void schemeAssignmentsCreateTheirOwnRowsWhichKeepTheSchemeFromSubmit() {
        schemes();
        SERVICE.createReportProcessBySchemeAssign(MODEL, new HashSet<>(Arrays.asList(9871L, 9872L)));
        assertEquals(new HashSet<>(Arrays.asList(T1 + "/" + E11 + "/" + VERSION, T2 + "/3121/9302")), SERVICE.getReportProcessList(MODEL)
                .stream().map(p -> p.getTemplateId() + "/" + p.getEntityId() + "/" + p.getVersionId()).collect(Collectors.toSet()));
        // SA's process on E11 is still unprepared
        assertFalse(SERVICE.checkCurrentSchemeCanOperation(6101L, PERIOD, DATATYPE, VERSION, MODEL, 9851L,
                Collections.singletonMap(E11, Collections.singleton(E11)), true));
    }

    @Test
    void deleteTakesTheRowsOfTemplatesThatNoSchemeHolds() {
        schemes();
        BaseRptProcessRequest t2 = new BaseRptProcessRequest(MODEL, 0L, PERIOD, DATATYPE, VERSION,
                Collections.singletonList(new TemplateEntityDto(T2, E1, RangeEnum.ALL.getIndex())));
        SERVICE.saveReportProcess(Collections.singletonList(t2), MODEL, null);
        assertEquals(3, statuses().size());
        SERVICE.deleteReportProcess(Collections.singletonList(t2), MODEL);
        assertEquals(Collections.emptyMap(), statuses());
    }

    @Test
    void submitSkipsProcessesHeldByAnotherBillAndCompletesOnlyItsOwn() {
        SERVICE.saveReportProcess(Collections.singletonList(request()), MODEL, null);
        bill(9911L, "B", E11, T1);
        bill(9921L, "B", E1, T1);
        // E11 submits first, then E1: the E11 processes stay with bill 9911.
        SERVICE.updateReportProcessStatus(update(E11, 9911L, BgTaskStateEnum.UNDERWAY));
        SERVICE.updateReportProcessStatus(update(E1, 9921L, BgTaskStateEnum.UNDERWAY));
        for (ReportProcess p : SERVICE.getReportProcessList(MODEL)) {
            assertEquals(p.getEntityId() == E11 ? 9911L : 9921L, (long) p.getApproveBillId());
        }
        // Completing bill 9911 (audited) completes only the processes it holds.
        SERVICE.updateReportProcessStatus(update(E11, 9911L, BgTaskStateEnum.COMPLETED));
        Map<String, String> s = statuses();
        assertEquals("5", s.get(T1 + "/" + E11));
        assertEquals("5", s.get(T2 + "/" + E11));
        assertEquals("3", s.get(T1 + "/" + E1));
        assertEquals("3", s.get(T2 + "/" + E12));
        // Submitted and completed processes cannot be deleted (only states 0, 7 and 9 are).
        SERVICE.deleteReportProcess(Collections.singletonList(request()), MODEL);
        assertEquals(6, statuses().size());
    }

    @Test
    void forwardTempSaveTouchesOnlyTheEntityAndOpenStates() {
        SERVICE.saveReportProcess(Collections.singletonList(request()), MODEL, null);
        bill(9931L, "B", E12, T1);
        SERVICE.updateReportProcessStatus(update(E12, 9931L, BgTaskStateEnum.UNDERWAY));
        // Editing (temporary save) on E1 and on the submitted E12.
        SERVICE.updateReportProcessStatus(new UpdateRptProcessStatusRequest(MODEL, 0L, new HashSet<>(Arrays.asList(T1, T2)), E1, PERIOD,
                DATATYPE, VERSION, BgTaskStateEnum.TEMPSAVE, true));
        SERVICE.updateReportProcessStatus(new UpdateRptProcessStatusRequest(MODEL, 0L, new HashSet<>(Arrays.asList(T1, T2)), E12, PERIOD,
                DATATYPE, VERSION, BgTaskStateEnum.TEMPSAVE, true));
        Map<String, String> s = statuses();
        assertEquals("7", s.get(T1 + "/" + E1));
        assertEquals("7", s.get(T2 + "/" + E1));
        assertEquals("0", s.get(T1 + "/" + E11));
        assertEquals("3", s.get(T1 + "/" + E12));
        // A later re-save keeps the edited state as TEMPSAVE with its modifier, the untouched ones as UNPREPARED.
        SERVICE.saveReportProcess(Collections.singletonList(request()), MODEL, null);
        assertEquals(s, statuses());
        // E1 submits, then its bill is withdrawn: edited processes go back to TEMPSAVE, unedited ones to UNPREPARED (two
        // statements in one batch); E12 stays with its own live bill.
        bill(9932L, "B", E1, T1);
        SERVICE.updateReportProcessStatus(update(E1, 9932L, BgTaskStateEnum.UNDERWAY));
        assertEquals("3", statuses().get(T1 + "/" + E11));
        DB.execute(DBRoute.of("epm"), "update t_eb_approvebill set fbillstatus = 'A' where fid = 9932");
        SERVICE.updateReportProcessStatus(new UpdateRptProcessStatusRequest(MODEL, 0L, new HashSet<>(Arrays.asList(T1, T2)), E1, PERIOD,
                DATATYPE, VERSION, BgTaskStateEnum.TEMPSAVE, false));
        assertEquals(s, statuses());
    }

    @Test
    void readOnlyTemplatesAndUnknownStatesAreRefused() {
        DB.execute(DBRoute.of("epm"), "update t_eb_templateentity set fisreadonly = true where fid = 9502");
        SERVICE.saveReportProcess(Collections.singletonList(request()), MODEL, null);
        Map<String, String> s = statuses();
        assertEquals("0", s.get(T1 + "/" + E11));
        assertEquals(BgTaskStateEnum.READONLY.getNumber(), s.get(T2 + "/" + E11));
        KDBizException e = assertThrows(KDBizException.class,
                () -> SERVICE.updateReportProcessStatus(update(E1, 0L, BgTaskStateEnum.READONLY)));
        assertEquals("更新的状态不能为空。", e.getMessage());
        // A submit with nothing open in range (all processes of T2 are read-only and never change) leaves T2 as it is.
        bill(9941L, "B", E1, T1);
        SERVICE.updateReportProcessStatus(update(E1, 9941L, BgTaskStateEnum.UNDERWAY));
        assertEquals("3", statuses().get(T1 + "/" + E1));
        assertEquals("9", statuses().get(T2 + "/" + E1));
    }

    @Test
    void backwardTempSaveLeavesReadOnlyProcessesInEveryStatement() {
        // Edited read-only processes (T2) and unedited open ones (T1) are updated by two statements: neither touches status 9.
        DB.execute(DBRoute.of("epm"), "update t_eb_templateentity set fisreadonly = true where fid = 9502");
        SERVICE.saveReportProcess(Collections.singletonList(request()), MODEL, null);
        DB.execute(DBRoute.of("epm"), "update t_eb_reportprocess set fmodifier = 13, fmodifydate = current_timestamp where ftemplate = 9502");
        SERVICE.updateReportProcessStatus(new UpdateRptProcessStatusRequest(MODEL, 0L, new HashSet<>(Arrays.asList(T1, T2)), E1, PERIOD,
                DATATYPE, VERSION, BgTaskStateEnum.TEMPSAVE, false));
        assertEquals("9", statuses().get(T2 + "/" + E1));
        assertEquals("0", statuses().get(T1 + "/" + E1));
    }
}
