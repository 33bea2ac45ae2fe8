-- Seed of the language upgrade tests: two models (101, 102); base rows of each table the
-- upgrade copies, one view member that already has its zh_CN row, blank (' ') task list and approval
-- type language rows. Re-runnable: it empties the tables first.
DELETE FROM t_eb_viewmember_l; DELETE FROM t_eb_viewmember;
DELETE FROM t_eb_dimensionview_l; DELETE FROM t_eb_dimensionview;
DELETE FROM t_eb_analysereport_l; DELETE FROM t_eb_analysereport;
DELETE FROM t_eb_tasklist_l; DELETE FROM t_eb_tasklist;
DELETE FROM t_eb_weavedescentity_l; DELETE FROM t_eb_weavedescentity;
DELETE FROM t_eb_centralappplan_l; DELETE FROM t_eb_centralappplan;
DELETE FROM t_eb_adjustdimension_l; DELETE FROM t_eb_adjustdimension;
DELETE FROM t_eb_adjustrule_l; DELETE FROM t_eb_adjustrule;
DELETE FROM t_eb_adjustbill_l; DELETE FROM t_eb_adjustbill;
DELETE FROM t_eb_decompose_scheme_l; DELETE FROM t_eb_decompose_scheme;
DELETE FROM t_eb_approvaltypeentity_l; DELETE FROM t_eb_approvaltypeentity;
DELETE FROM t_eb_rulebatch_l; DELETE FROM t_eb_rulebatch;
DELETE FROM t_eb_model WHERE fid IN (101, 102);

INSERT INTO t_eb_model (fid, fversion) VALUES (101, 0), (102, 0);

INSERT INTO t_eb_viewmember (fid, fmodelid, fname, fsimplename) VALUES (1101, 101, '华东', 'HD'), (1102, 101, '华南', 'HN'), (1103, 102, '总部', 'ZB'), (1104, 101, '华北', 'HB');
INSERT INTO t_eb_viewmember_l (fpkid, fid, flocaleid, fname, fsimplename) VALUES ('pre-1104', 1104, 'zh_CN', '华北(已有)', 'HB');
INSERT INTO t_eb_dimensionview (fid, fmodelid, fname, fdescription) VALUES (1201, 101, 'V1', '视图一'), (1202, 102, '组织视图-管理口径', '视图二');
INSERT INTO t_eb_analysereport (fid, fname) VALUES (1301, '分析报告一'), (1302, '分析报告二');
INSERT INTO t_eb_tasklist (fid, fcatalog) VALUES (1401, '年度任务'), (1402, '月度任务');
INSERT INTO t_eb_tasklist_l (fpkid, fid, flocaleid, fcatalog) VALUES ('tl-1401', 1401, 'zh_CN', ' '), ('tl-1402', 1402, 'zh_CN', '月度(已译)');
INSERT INTO t_eb_weavedescentity (fid, fdesc) VALUES (1501, '编制说明');
INSERT INTO t_eb_centralappplan (fid, fmodelid, fname, fexplain) VALUES (1601, 101, '集中计划A', '说明A'), (1602, 102, '集中计划B', '说明B');
INSERT INTO t_eb_adjustdimension (fid, fmodelid, fname, fillustrate) VALUES (1701, 101, '调整维度', '维度说明');
INSERT INTO t_eb_adjustrule (fid, fmodelid, frulename, fremark) VALUES (1801, 101, '调整规则一', '备注一'), (1802, 102, '调整规则二-长名称规则', '备注二');
INSERT INTO t_eb_adjustbill (fid, fmodel, fadjustreason) VALUES (1901, 101, '追加预算'), (1902, 102, '削减预算');
INSERT INTO t_eb_decompose_scheme (fid, fmodel, fname) VALUES (2001, 102, '分解方案');
INSERT INTO t_eb_approvaltypeentity (fid, fdesc) VALUES (2101, '审批类型说明');
INSERT INTO t_eb_approvaltypeentity_l (fpkid, fid, flocaleid, fdesc) VALUES ('at-2101', 2101, 'zh_CN', ' ');
INSERT INTO t_eb_rulebatch (fid, fmodel, fname) VALUES (2201, 101, '批量规则');
