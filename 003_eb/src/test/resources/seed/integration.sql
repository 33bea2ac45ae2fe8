-- Seed of the data-integration tests, run after models.sql: model DI_M (1016, BGMD) with the dimensions of a
-- budget cube, business model DI_BM and its dataset DI_DS (cube CUBEDI_DS16901); an entity view EV16 (not the dataset's);
-- input scheme IN01 (enabled) and IN02 (disabled) reading table gl_balance of external system GL, output scheme OUT01
-- writing table budget_out of system BI; execute queries Q01 (IN01's default), Q02 (IN01, Entity in view EV16) and Q03
-- (OUT01's default); and the rows of gl_balance.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1016, 'DI_M', 'Integration model', 'DIM', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (16101, 1016, 'Entity',       'Entity',        'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (16102, 1016, 'Account',      'Account',       'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (16103, 1016, 'BudgetPeriod', 'Budget period', 'BP',  3, 'epm_bperiodmembertree', TRUE, 1),
 (16104, 1016, 'Version',      'Version',       'VER', 4, 'epm_versionmembertree', TRUE, 1),
 (16105, 1016, 'DataType',     'Data type',     'DT',  5, 'epm_datatypemembertree', TRUE, 1),
 (16106, 1016, 'AuditTrail',   'Audit trail',   'AT',  6, 'epm_audittrialmembertree', TRUE, 1),
 (16107, 1016, 'Metric',       'Metric',        'MET', 7, 'epm_metricmembertree', TRUE, 1);

-- Entity > C1 > (C11, C12); Account > S1 > (S11 +, S12 -); BudgetPeriod > FY2024 > M01..M04
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (16200, 1016, 16101, 'Entity', 'All entities', 0, '+', 1, 1, FALSE, TRUE),
 (16201, 1016, 16101, 'C1', 'Group', 16200, '+', 2, 1, FALSE, TRUE),
 (16211, 1016, 16101, 'C11', 'Company one', 16201, '+', 3, 1, FALSE, TRUE),
 (16212, 1016, 16101, 'C12', 'Company two', 16201, '+', 3, 2, FALSE, TRUE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid) VALUES
 (16300, 1016, 16102, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', 16901),
 (16301, 1016, 16102, 'S1', 'Profit', 16300, '+', 2, 1, FALSE, TRUE, '1', 16901),
 (16311, 1016, 16102, 'S11', 'Sales', 16301, '+', 3, 1, FALSE, TRUE, '1', 16901),
 (16312, 1016, 16102, 'S12', 'Cost', 16301, '-', 3, 2, FALSE, TRUE, '1', 16901);
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (16400, 1016, 16103, 'BudgetPeriod', 'All periods', 0, '+', 1, 1, FALSE, TRUE),
 (16401, 1016, 16103, 'FY2024', '2024', 16400, '+', 2, 1, FALSE, TRUE),
 (16411, 1016, 16103, 'FY2024.M01', 'January', 16401, '+', 3, 1, FALSE, TRUE),
 (16412, 1016, 16103, 'FY2024.M02', 'February', 16401, '+', 3, 2, FALSE, TRUE),
 (16413, 1016, 16103, 'FY2024.M03', 'March', 16401, '+', 3, 3, FALSE, TRUE),
 (16414, 1016, 16103, 'FY2024.M04', 'April', 16401, '+', 3, 4, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (16500, 1016, 16104, 'Version', 'All versions', 0, '+', 1, 1, FALSE, TRUE),
 (16501, 1016, 16104, 'V1', 'Plan', 16500, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (16510, 1016, 16105, 'DataType', 'All data types', 0, '+', 1, 1, FALSE, TRUE),
 (16511, 1016, 16105, 'Budget', 'Budget', 16510, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (16520, 1016, 16106, 'AuditTrail', 'All audit trails', 0, '+', 1, 1, FALSE, TRUE),
 (16521, 1016, 16106, 'EntityInput', 'Entity input', 16520, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (16530, 1016, 16107, 'Metric', 'All metrics', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (16531, 1016, 16107, 'Amount', 'Amount', 16530, '+', 2, 1, FALSE, TRUE, '1', TRUE, FALSE);

-- Entity view EV16: Entity_EV16 > C1 > (C11, C12)
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (16601, 1016, 16101, 'EV16', 'Entity view sixteen', '2', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (16700, 1016, 16101, 16601, 16200, 'Entity_EV16', 'Entities by view', 0, 1, 1, FALSE, TRUE),
 (16701, 1016, 16101, 16601, 16201, 'C1', 'Group', 16700, 2, 1, FALSE, TRUE),
 (16711, 1016, 16101, 16601, 16211, 'C11', 'Company one', 16701, 3, 1, FALSE, TRUE),
 (16712, 1016, 16101, 16601, 16212, 'C12', 'Company two', 16701, 3, 2, FALSE, TRUE);

-- Business model DI_BM (no views) and its dataset DI_DS over all seven dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (16801, 1016, 'DI_BM', 'Integration business model');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (16811, 16801, 16101, 0, 0), (16812, 16801, 16102, 0, 0), (16813, 16801, 16103, 0, 0), (16814, 16801, 16104, 0, 0),
 (16815, 16801, 16105, 0, 0), (16816, 16801, 16106, 0, 0), (16817, 16801, 16107, 0, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (16901, 1016, 16801, 'DI_DS', 'Integration dataset');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (16911, 16901, 16101), (16912, 16901, 16102), (16913, 16901, 16103), (16914, 16901, 16104),
 (16915, 16901, 16105), (16916, 16901, 16106), (16917, 16901, 16107);

-- Schemes: Entity, Account and BudgetPeriod come from fields of the external table, the other dimensions are fixed.
INSERT INTO t_eb_integration (fid, fmodelid, fnumber, fname, ftype, fstatus, ftriggerid, fdatasetid, fextsystem, fexttable, fvaluefield) VALUES
 (16401, 1016, 'IN01', 'GL balances in', 'input', '1', 0, 16901, 'GL', 'gl_balance', 'amount'),
 (16402, 1016, 'IN02', 'Old GL balances in', 'input', '0', 0, 16901, 'GL', 'gl_balance', 'amount'),
 (16403, 1016, 'OUT01', 'Budget to BI', 'output', '1', 0, 16901, 'BI', 'budget_out', 'value');
INSERT INTO t_eb_integrationmap (fentryid, fid, fseq, fdimensionid, fviewid, fextfield, ffixmember) VALUES
 (16421, 16401, 1, 16101, 0, 'org', NULL), (16422, 16401, 2, 16102, 0, 'acct', NULL), (16423, 16401, 3, 16103, 0, 'period', NULL),
 (16424, 16401, 4, 16104, 0, NULL, 'V1'), (16425, 16401, 5, 16105, 0, NULL, 'Budget'), (16426, 16401, 6, 16106, 0, NULL, 'EntityInput'),
 (16427, 16401, 7, 16107, 0, NULL, 'Amount'),
 (16431, 16402, 1, 16101, 0, 'org', NULL), (16432, 16402, 2, 16102, 0, 'acct', NULL), (16433, 16402, 3, 16103, 0, 'period', NULL),
 (16434, 16402, 4, 16104, 0, NULL, 'V1'), (16435, 16402, 5, 16105, 0, NULL, 'Budget'), (16436, 16402, 6, 16106, 0, NULL, 'EntityInput'),
 (16437, 16402, 7, 16107, 0, NULL, 'Amount'),
 (16441, 16403, 1, 16101, 0, 'entity', NULL), (16442, 16403, 2, 16102, 0, 'account', NULL), (16443, 16403, 3, 16103, 0, 'period', NULL),
 (16444, 16403, 4, 16104, 0, NULL, 'V1'), (16445, 16403, 5, 16105, 0, NULL, 'Budget'), (16446, 16403, 6, 16106, 0, NULL, 'EntityInput'),
 (16447, 16403, 7, 16107, 0, NULL, 'Amount');

-- Execute queries. Q01: C1 and all below it (range 50), January. Q02: the same in view EV16. Q03: C1 and S1 with all
-- below them, January.
INSERT INTO t_eb_integrationquery (fid, fmodelid, fnumber, fname, fqueryjson, fdatasetid, fisdeletedata, fdefaultshowstatus) VALUES
 (16501, 1016, 'Q01', 'Group, January',
  '[{"dimension":"Entity","members":[{"number":"C1","range":50}]},{"dimension":"BudgetPeriod","members":[{"number":"FY2024.M01"}]}]',
  16901, '0', '1'),
 (16502, 1016, 'Q02', 'Group by view EV16, January',
  '[{"dimension":"Entity","view":16601,"members":[{"number":"C1","range":50}]},{"dimension":"BudgetPeriod","members":[{"number":"FY2024.M01"}]}]',
  16901, '0', '0'),
 (16503, 1016, 'Q03', 'Group and profit, January',
  '[{"dimension":"Entity","members":[{"number":"C1","range":50}]},{"dimension":"Account","members":[{"number":"S1","range":50}]},{"dimension":"BudgetPeriod","members":[{"number":"FY2024.M01"}]}]',
  16901, '0', '1');
INSERT INTO t_eb_integrationqueryscheme (fentryid, fid, fseq, fschemeid) VALUES
 (16511, 16501, 1, 16401), (16512, 16502, 1, 16401), (16513, 16503, 1, 16403);

-- Table gl_balance of external system GL (two January lines of C11/S11 add up; C99 is no member of the model)
INSERT INTO t_ext_systemrow (fsystem, ftable, fdata) VALUES
 ('GL', 'gl_balance', '{"org":"C11","acct":"S11","period":"FY2024.M01","amount":100}'),
 ('GL', 'gl_balance', '{"org":"C12","acct":"S11","period":"FY2024.M01","amount":50}'),
 ('GL', 'gl_balance', '{"org":"C11","acct":"S12","period":"FY2024.M01","amount":30}'),
 ('GL', 'gl_balance', '{"org":"C11","acct":"S11","period":"FY2024.M02","amount":70}'),
 ('GL', 'gl_balance', '{"org":"C11","acct":"S11","period":"FY2024.M01","amount":5}'),
 ('GL', 'gl_balance', '{"org":"C12","acct":"S12","period":"FY2024.M03","amount":"12.5"}'),
 ('GL', 'gl_balance', '{"org":"C99","acct":"S11","period":"FY2024.M04","amount":1}');
