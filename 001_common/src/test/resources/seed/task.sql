-- Seed of the report-process and task tests, on top of seed/models.sql: model 1001 (M1) whose Entity tree holds
-- the three organisations E1 (3101) > E11 (3111), E12 (3112) in the default view (0).
-- Users: 11 executor, 12 supervisor, 13 the user who submits.
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (11, 'u11', 'Executor'), (12, 'u12', 'Supervisor'), (13, 'u13', 'Submitter');
-- Two report templates of the model.
INSERT INTO t_eb_templateentity (fid, fmodelid, fnumber, fname, fisreadonly, frptreadonly) VALUES
 (9501, 1001, 'T1', 'Income sheet', FALSE, FALSE),
 (9502, 1001, 'T2', 'Cost sheet', FALSE, FALSE);
-- A task list (task package) for year 9101, data type 9201, version 9301 in the default entity view, and its task 9701 with
-- both templates (template type "1" = eb_templateentity).
INSERT INTO t_eb_tasklist (fid, fmodelid, fnumber, fname, fyearid, fdatatypeid, fversionid, forgviewid) VALUES
 (9601, 1001, 'TL1', 'Budget 2025', 9101, 9201, 9301, 0);
INSERT INTO t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname) VALUES (9701, 1001, 9601, 'TK1', 'Fill the budget');
INSERT INTO t_eb_taskreftemplate (fentryid, fid, fseq, ftemplateid, ftemplatetype) VALUES
 (9711, 9701, 1, 9501, '1'),
 (9712, 9701, 2, 9502, '1');
-- The task dispatched to E1 (source task, dispatched) with executor 11 and supervisor 12.
INSERT INTO t_eb_taskdispatchsave (fid, ftask, ftaskid, fdistorg, fsourcetype, ftaskstatus, forgviewid) VALUES
 (9801, 9601, 9701, 3101, '1', '1', 0);
INSERT INTO t_eb_taskdispatchsaveexe (fpkid, fid, fbasedataid) VALUES (9811, 9801, 11);
INSERT INTO t_eb_taskdispatchsaveentry (fentryid, fid, fseq, fsupervisor) VALUES (9821, 9801, 1, 12);
