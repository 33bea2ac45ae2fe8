-- Seed of the member quote tests, run after 001_common's seed/models.sql: model Q (report type 7, views used)
-- with Entity > (Q1 > Q11, Q12), (Q2 > Q21) and Account > (AQ1 > AQ11, AQ12), (AQ2 > AQ21, AQ22); view QV of Entity: QV > Q2 > Q21, Q11;
-- business model QBM (Entity in view QV, Account without view); a variable CurEnt of Entity; two business rules quoting
-- members: R1 quotes Q11 (no view) and AQ11, R2 quotes Q2 in view QV and AQ1.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (12001, 'CUBE_Q', 'Quote model', 'Q', '7', 1, 0, 1);
INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (12101, 12001, 'Entity',  'Entity',  'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (12102, 12001, 'Account', 'Account', 'ACC', 2, 'epm_accountmembertree', TRUE, 1);
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (12200, 12001, 12101, 'Entity', 'All entities', 0, 1, 1, FALSE, TRUE),
 (12201, 12001, 12101, 'Q1', 'East', 12200, 2, 1, FALSE, TRUE),
 (12202, 12001, 12101, 'Q2', 'West', 12200, 2, 2, FALSE, TRUE),
 (12211, 12001, 12101, 'Q11', 'East one', 12201, 3, 1, FALSE, TRUE),
 (12212, 12001, 12101, 'Q12', 'East two', 12201, 3, 2, FALSE, TRUE),
 (12221, 12001, 12101, 'Q21', 'West one', 12202, 3, 1, FALSE, TRUE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect) VALUES
 (12250, 12001, 12102, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1'),
 (12251, 12001, 12102, 'AQ1', 'Income', 12250, '+', 2, 1, FALSE, TRUE, '1'),
 (12261, 12001, 12102, 'AQ11', 'Sales', 12251, '+', 3, 1, FALSE, TRUE, '1'),
 (12262, 12001, 12102, 'AQ12', 'Returns', 12251, '-', 3, 2, FALSE, TRUE, '1'),
 (12252, 12001, 12102, 'AQ2', 'Cost', 12250, '+', 2, 2, FALSE, TRUE, '1'),
 (12271, 12001, 12102, 'AQ21', 'Material', 12252, '+', 3, 1, FALSE, TRUE, '1'),
 (12272, 12001, 12102, 'AQ22', 'Labour', 12252, '+', 3, 2, FALSE, TRUE, '1');
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (12301, 12001, 12101, 'QV', 'Entity view Q', '2', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (12400, 12001, 12101, 12301, 12200, 'Entity_QV', 'Entities by view', 0, 1, 1, FALSE, TRUE),
 (12401, 12001, 12101, 12301, 12202, 'Q2', 'West', 12400, 2, 1, FALSE, TRUE),
 (12402, 12001, 12101, 12301, 12221, 'Q21', 'West one', 12401, 3, 1, FALSE, TRUE),
 (12403, 12001, 12101, 12301, 12211, 'Q11', 'East one', 12401, 3, 2, FALSE, TRUE);
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (12501, 12001, 'QBM', 'Quote business model');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (12511, 12501, 12101, 12301, 0),
 (12512, 12501, 12102, 0, 0);
INSERT INTO t_eb_variable (fid, fmodelid, fnumber, fname, fdimensionid, fvalue) VALUES
 (12901, 12001, 'CurEnt', 'Current entity', 12101, 'Q11');
INSERT INTO t_eb_bizrule (fid, fmodelid, fbizmodelid, fnumber, fname, fstatus) VALUES
 (12601, 12001, 12501, 'R1', 'Rule one', TRUE),
 (12602, 12001, 12501, 'R2', 'Rule two', TRUE);
-- fresourcetype 1 = MemberQuoteResourceEnum.BizRule; fviewid 0 = no view
INSERT INTO t_eb_memberquote (fid, fmodelid, fbizrangeid, fdimensionid, fmemberid, fviewid, fresourcetype, fresourceid) VALUES
 (12701, 12001, 12501, 12101, 12211, 0, 1, 12601),
 (12702, 12001, 12501, 12102, 12261, 0, 1, 12601),
 (12703, 12001, 12501, 12101, 12202, 12301, 1, 12602),
 (12704, 12001, 12501, 12102, 12251, 0, 1, 12602);
