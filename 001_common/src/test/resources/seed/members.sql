-- Seed of the dimension and member tests, on top of seed/models.sql.
-- View groups of model 1: group 9101 (type 1, default view V1) with sub-group 9102 (type 2) holding view V2 of Entity.
INSERT INTO t_eb_dimensionview_group (fid, fmodelid, fnumber, fname, ftype, fparentid, fdefaultviewid) VALUES
 (9101, 1001, 'G1', 'Entity views', '1', 0, 6101),
 (9102, 1001, 'G1A', 'Entity views, more', '2', 9101, 0);
UPDATE t_eb_dimensionview SET fviewgroupid = 9101 WHERE fid = 6101;
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion, fviewgroupid) VALUES
 (6102, 1001, 2101, 'V2', 'Entity view two', '2', '1', 1, 9102);
-- A dimension variable of model 1: VarEnt of Entity stands for E1.
INSERT INTO t_eb_variable (fid, fmodelid, fnumber, fname, fdimensionid, fvalue) VALUES
 (9201, 1001, 'VarEnt', 'Entity variable', 2101, 'E1');
-- Parameters of model 1 (a BGMD model, so BG062 rules member names): member names unique (BG062 on), F7 tree dimensions (BG029: Entity and Product).
INSERT INTO t_epbs_preset_param (fid, fnumber) VALUES (9301, 'BG062'), (9302, 'BG029');
INSERT INTO t_epbs_param_set (fentryid, fid, fmodelid, fmodifytime, fparams) VALUES
 (9311, 9301, 1001, CURRENT_TIMESTAMP, '1'),
 (9312, 9302, 1001, CURRENT_TIMESTAMP, '{"selecteddims":[2101,2103]}');
