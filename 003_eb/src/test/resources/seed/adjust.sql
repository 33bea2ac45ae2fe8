-- Seed of the budget adjustment bill tests, loaded after seed/models.sql: model ADJ (1009, report type 5: an
-- EB model, its cube built from its members' tree, adjust bills take the expense path) and model ADJB (1010, report
-- type 7: budget management, the overall path), each with Entity, Account, the period dimensions (ADJ: Year + Period,
-- ADJB: BudgetPeriod), Version, Currency, ChangeType, DataType, Metric, AuditTrail (ATTotal > EntityInput,
-- BudgetOccupation) and the user-defined Project; ADJB keeps its cells in the cube of its dataset ADJB_DS. Parameters:
-- adjust and show audit trail EntityInput (BG001/BG004), reductions take part in the balance (BGC001/BGC002), ADJB
-- refuses a negative budget after adjustment (BG003 off).
-- Function permissions: user 1 may submit, unsubmit and delete adjust and regulate bills of both models; user 2 has no
-- grant. The budget cells live in the cube (written by the tests / the runner's calls).

-- model ADJ
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1009, 'CUBE_ADJ', 'Adjust model', 'ADJ', '5', 1, 0, 1);
INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, ffieldmapped, fmembermodel, fissysdimension, fversion) VALUES
 (2901, 1009, 'Entity', 'Entity', 'ENT', 1, NULL, 'epm_entitymembertree', TRUE, 1),
 (2902, 1009, 'Account', 'Account', 'ACC', 2, NULL, 'epm_accountmembertree', TRUE, 1),
 (2903, 1009, 'Year', 'Year', 'YEA', 3, NULL, 'epm_yearmembertree', TRUE, 1),
 (2904, 1009, 'Period', 'Period', 'PER', 4, NULL, 'epm_periodmembertree', TRUE, 1),
 (2905, 1009, 'Version', 'Version', 'VER', 5, NULL, 'epm_versionmembertree', TRUE, 1),
 (2906, 1009, 'Currency', 'Currency', 'CUR', 6, NULL, 'epm_currencymembertree', TRUE, 1),
 (2907, 1009, 'ChangeType', 'ChangeType', 'CT', 7, NULL, 'epm_changetypemembertree', TRUE, 1),
 (2908, 1009, 'DataType', 'DataType', 'DT', 8, NULL, 'epm_datatypemembertree', TRUE, 1),
 (2909, 1009, 'Metric', 'Metric', 'MET', 9, NULL, 'epm_metricmembertree', TRUE, 1),
 (2910, 1009, 'AuditTrail', 'AuditTrail', 'AT', 10, NULL, 'epm_audittrialmembertree', TRUE, 1),
 (2911, 1009, 'Project', 'Project', 'PRJ', 11, 'userdefinedid.1', 'epm_userdefinedmembertree', FALSE, 1);
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fisexchangerate) VALUES
 (90001, 1009, 2901, 'Entity', 'Entity', 0, '+', 1, 1, FALSE, TRUE, FALSE),
 (90002, 1009, 2901, 'D1', 'D1', 90001, '+', 2, 2, FALSE, TRUE, FALSE),
 (90003, 1009, 2901, 'D11', 'D11', 90002, '+', 3, 3, FALSE, TRUE, FALSE),
 (90004, 1009, 2901, 'D12', 'D12', 90002, '+', 3, 4, FALSE, TRUE, FALSE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90005, 1009, 2902, 'Account', 'Account', 0, '+', 1, 1, FALSE, TRUE),
 (90006, 1009, 2902, 'K1', 'K1', 90005, '+', 2, 2, FALSE, TRUE),
 (90007, 1009, 2902, 'K11', 'K11', 90006, '+', 3, 3, FALSE, TRUE),
 (90008, 1009, 2902, 'K12', 'K12', 90006, '+', 3, 4, FALSE, TRUE);
INSERT INTO t_eb_structofyear (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90009, 1009, 2903, 'Year', 'Year', 0, '+', 1, 1, FALSE, TRUE),
 (90010, 1009, 2903, 'FY2025', 'FY2025', 90009, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90011, 1009, 2904, 'Period', 'Period', 0, '+', 1, 1, FALSE, TRUE),
 (90012, 1009, 2904, 'M_M01', 'M_M01', 90011, '+', 2, 2, FALSE, TRUE),
 (90013, 1009, 2904, 'M_M02', 'M_M02', 90011, '+', 2, 3, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90014, 1009, 2905, 'Version', 'Version', 0, '+', 1, 1, FALSE, TRUE),
 (90015, 1009, 2905, 'Budget1', 'Budget1', 90014, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofcurrency (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90016, 1009, 2906, 'Currency', 'Currency', 0, '+', 1, 1, FALSE, TRUE),
 (90017, 1009, 2906, 'CNY', 'CNY', 90016, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofchangetype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90018, 1009, 2907, 'ChangeType', 'ChangeType', 0, '+', 1, 1, FALSE, TRUE),
 (90019, 1009, 2907, 'EBChanges', 'EBChanges', 90018, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90020, 1009, 2908, 'DataType', 'DataType', 0, '+', 1, 1, FALSE, TRUE),
 (90021, 1009, 2908, 'Budget', 'Budget', 90020, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (90022, 1009, 2909, 'Metric', 'Metric', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (90023, 1009, 2909, 'Money', 'Money', 90022, '+', 2, 2, FALSE, TRUE, '1', TRUE, FALSE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90024, 1009, 2910, 'ATTotal', 'ATTotal', 0, '+', 1, 1, FALSE, TRUE),
 (90025, 1009, 2910, 'EntityInput', 'EntityInput', 90024, '+', 2, 2, FALSE, TRUE),
 (90026, 1009, 2910, 'BudgetOccupation', 'BudgetOccupation', 90024, '+', 2, 3, FALSE, TRUE);
INSERT INTO t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (90027, 1009, 2911, 'Project', 'Project', 0, '+', 1, 1, FALSE, TRUE),
 (90028, 1009, 2911, 'PJ1', 'PJ1', 90027, '+', 2, 2, FALSE, TRUE),
 (90029, 1009, 2911, 'PJ2', 'PJ2', 90027, '+', 2, 3, FALSE, TRUE);

-- model ADJB
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1010, 'CUBE_ADJB', 'Adjust model BGM', 'ADJB', '7', 1, 0, 1);
INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, ffieldmapped, fmembermodel, fissysdimension, fversion) VALUES
 (2951, 1010, 'Entity', 'Entity', 'ENT', 1, NULL, 'epm_entitymembertree', TRUE, 1),
 (2952, 1010, 'Account', 'Account', 'ACC', 2, NULL, 'epm_accountmembertree', TRUE, 1),
 (2953, 1010, 'BudgetPeriod', 'BudgetPeriod', 'BP', 3, NULL, 'epm_bperiodmembertree', TRUE, 1),
 (2954, 1010, 'Version', 'Version', 'VER', 4, NULL, 'epm_versionmembertree', TRUE, 1),
 (2955, 1010, 'Currency', 'Currency', 'CUR', 5, NULL, 'epm_currencymembertree', TRUE, 1),
 (2956, 1010, 'ChangeType', 'ChangeType', 'CT', 6, NULL, 'epm_changetypemembertree', TRUE, 1),
 (2957, 1010, 'DataType', 'DataType', 'DT', 7, NULL, 'epm_datatypemembertree', TRUE, 1),
 (2958, 1010, 'Metric', 'Metric', 'MET', 8, NULL, 'epm_metricmembertree', TRUE, 1),
 (2959, 1010, 'AuditTrail', 'AuditTrail', 'AT', 9, NULL, 'epm_audittrialmembertree', TRUE, 1),
 (2960, 1010, 'Project', 'Project', 'PRJ', 10, 'userdefinedid.1', 'epm_userdefinedmembertree', FALSE, 1);
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95001, 1010, 2951, 'Entity', 'Entity', 0, '+', 1, 1, FALSE, TRUE),
 (95002, 1010, 2951, 'D1', 'D1', 95001, '+', 2, 2, FALSE, TRUE),
 (95003, 1010, 2951, 'D11', 'D11', 95002, '+', 3, 3, FALSE, TRUE),
 (95004, 1010, 2951, 'D12', 'D12', 95002, '+', 3, 4, FALSE, TRUE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatasetid) VALUES
 (95005, 1010, 2952, 'Account', 'Account', 0, '+', 1, 1, FALSE, TRUE, 95201),
 (95006, 1010, 2952, 'K1', 'K1', 95005, '+', 2, 2, FALSE, TRUE, 95201),
 (95007, 1010, 2952, 'K11', 'K11', 95006, '+', 3, 3, FALSE, TRUE, 95201),
 (95008, 1010, 2952, 'K12', 'K12', 95006, '+', 3, 4, FALSE, TRUE, 95201);
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95009, 1010, 2953, 'BudgetPeriod', 'BudgetPeriod', 0, '+', 1, 1, FALSE, TRUE),
 (95010, 1010, 2953, 'FY2025', 'FY2025', 95009, '+', 2, 2, FALSE, TRUE),
 (95011, 1010, 2953, 'FY2025.M01', 'FY2025.M01', 95010, '+', 3, 3, FALSE, TRUE),
 (95012, 1010, 2953, 'FY2025.M02', 'FY2025.M02', 95010, '+', 3, 4, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95013, 1010, 2954, 'Version', 'Version', 0, '+', 1, 1, FALSE, TRUE),
 (95014, 1010, 2954, 'Budget1', 'Budget1', 95013, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofcurrency (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95015, 1010, 2955, 'Currency', 'Currency', 0, '+', 1, 1, FALSE, TRUE),
 (95016, 1010, 2955, 'CNY', 'CNY', 95015, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofchangetype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95017, 1010, 2956, 'ChangeType', 'ChangeType', 0, '+', 1, 1, FALSE, TRUE),
 (95018, 1010, 2956, 'EBChanges', 'EBChanges', 95017, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95019, 1010, 2957, 'DataType', 'DataType', 0, '+', 1, 1, FALSE, TRUE),
 (95020, 1010, 2957, 'Budget', 'Budget', 95019, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (95021, 1010, 2958, 'Metric', 'Metric', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (95022, 1010, 2958, 'Money', 'Money', 95021, '+', 2, 2, FALSE, TRUE, '1', TRUE, FALSE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95023, 1010, 2959, 'ATTotal', 'ATTotal', 0, '+', 1, 1, FALSE, TRUE),
 (95024, 1010, 2959, 'EntityInput', 'EntityInput', 95023, '+', 2, 2, FALSE, TRUE),
 (95025, 1010, 2959, 'BudgetOccupation', 'BudgetOccupation', 95023, '+', 2, 3, FALSE, TRUE);
INSERT INTO t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (95026, 1010, 2960, 'Project', 'Project', 0, '+', 1, 1, FALSE, TRUE),
 (95027, 1010, 2960, 'PJ1', 'PJ1', 95026, '+', 2, 2, FALSE, TRUE),
 (95028, 1010, 2960, 'PJ2', 'PJ2', 95026, '+', 2, 3, FALSE, TRUE);

-- ADJB's business model ADJB_BM (no views) and its dataset ADJB_DS (cube CUBEADJB_DS95201) over all ten dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (95101, 1010, 'ADJB_BM', 'Adjust business model');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (95111, 95101, 2951, 0, 0), (95112, 95101, 2952, 0, 0), (95113, 95101, 2953, 0, 0), (95114, 95101, 2954, 0, 0), (95115, 95101, 2955, 0, 0),
 (95116, 95101, 2956, 0, 0), (95117, 95101, 2957, 0, 0), (95118, 95101, 2958, 0, 0), (95119, 95101, 2959, 0, 0), (95120, 95101, 2960, 0, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (95201, 1010, 95101, 'ADJB_DS', 'Adjust dataset');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (95211, 95201, 2951), (95212, 95201, 2952), (95213, 95201, 2953), (95214, 95201, 2954), (95215, 95201, 2955),
 (95216, 95201, 2956), (95217, 95201, 2957), (95218, 95201, 2958), (95219, 95201, 2959), (95220, 95201, 2960);
INSERT INTO t_eb_datasetdim (fentryid, fid, fdatasetdim) VALUES
 (95221, 95201, 2951), (95223, 95201, 2953), (95224, 95201, 2954), (95225, 95201, 2955), (95226, 95201, 2956),
 (95227, 95201, 2957), (95228, 95201, 2958), (95229, 95201, 2959), (95230, 95201, 2960);

-- Parameters (ParamQueryServiceHelper): preset parameters and the values of both models
MERGE INTO t_epbs_preset_param (fid, fnumber) KEY (fid) VALUES (99001, 'BG001'), (99003, 'BG003'), (99004, 'BG004'), (99006, 'BG006'), (99011, 'BGC001'), (99012, 'BGC002');
INSERT INTO t_epbs_param_set (fentryid, fid, fmodelid, fmodifytime, fparams) VALUES
 (99101, 99001, 1009, TIMESTAMP '2025-01-01 00:00:00', '{"adjust_small":90025,"adjust_show":90025}'),
 (99102, 99003, 1009, TIMESTAMP '2025-01-01 00:00:00', '0'),
 (99103, 99004, 1009, TIMESTAMP '2025-01-01 00:00:00', '{"adjust_small":90025,"adjust_show":90025}'),
 (99104, 99006, 1009, TIMESTAMP '2025-01-01 00:00:00', '0'),
 (99105, 99011, 1009, TIMESTAMP '2025-01-01 00:00:00', '1'),
 (99106, 99012, 1009, TIMESTAMP '2025-01-01 00:00:00', '1'),
 (99107, 99001, 1010, TIMESTAMP '2025-01-01 00:00:00', '{"adjust_small":95024,"adjust_show":95024}'),
 (99108, 99003, 1010, TIMESTAMP '2025-01-01 00:00:00', '0'),
 (99109, 99004, 1010, TIMESTAMP '2025-01-01 00:00:00', '{"adjust_small":95024,"adjust_show":95024}'),
 (99110, 99006, 1010, TIMESTAMP '2025-01-01 00:00:00', '0'),
 (99111, 99011, 1010, TIMESTAMP '2025-01-01 00:00:00', '1'),
 (99112, 99012, 1010, TIMESTAMP '2025-01-01 00:00:00', '1');

-- Function permissions: the operations' permission items and user 1's grants on the adjust and regulate bill pages of both models
MERGE INTO t_perm_permitem (fid, fnumber) KEY (fid) VALUES ('804f6478000000ac', 'submit'), ('80513207000000ac', 'unsubmit'),
 ('4715e1f1000000ac', 'delete');
INSERT INTO t_perm_userpermdetail(fentryid, fid, fseq, fcontrolmode, fpermitemid, fentitytypeid, fuserid, fdimtype, fdimid, fisincludesub) VALUES
 ('adj-1', 'adj-up-1009', 1, '10', '804f6478000000ac', 'bgm_adjustbill', 1, 'epm_model', 1009, '0'),
 ('adj-2', 'adj-up-1009', 2, '10', '80513207000000ac', 'bgm_adjustbill', 1, 'epm_model', 1009, '0'),
 ('adj-3', 'adj-up-1009', 3, '10', '4715e1f1000000ac', 'bgm_adjustbill', 1, 'epm_model', 1009, '0'),
 ('adj-4', 'adj-up-1010', 4, '10', '804f6478000000ac', 'bgm_adjustbill', 1, 'epm_model', 1010, '0'),
 ('adj-5', 'adj-up-1010', 5, '10', '80513207000000ac', 'bgm_adjustbill', 1, 'epm_model', 1010, '0'),
 ('adj-6', 'adj-up-1010', 6, '10', '4715e1f1000000ac', 'bgm_adjustbill', 1, 'epm_model', 1010, '0'),
 ('adj-101', 'adj-up-1009', 1, '10', '804f6478000000ac', 'bgm_adjpstbill', 1, 'epm_model', 1009, '0'),
 ('adj-102', 'adj-up-1009', 2, '10', '80513207000000ac', 'bgm_adjpstbill', 1, 'epm_model', 1009, '0'),
 ('adj-103', 'adj-up-1009', 3, '10', '4715e1f1000000ac', 'bgm_adjpstbill', 1, 'epm_model', 1009, '0'),
 ('adj-104', 'adj-up-1010', 4, '10', '804f6478000000ac', 'bgm_adjpstbill', 1, 'epm_model', 1010, '0'),
 ('adj-105', 'adj-up-1010', 5, '10', '80513207000000ac', 'bgm_adjpstbill', 1, 'epm_model', 1010, '0'),
 ('adj-106', 'adj-up-1010', 6, '10', '4715e1f1000000ac', 'bgm_adjpstbill', 1, 'epm_model', 1010, '0');
