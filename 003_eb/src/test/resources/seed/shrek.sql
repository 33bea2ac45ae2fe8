-- Seed of the ShrekService tests (issue 7; the model of 001_common seed/cube.sql as model 7003, dataset 7301): model 3 (BGMD) with the
-- dimensions a budget cube needs, one business model BM3 and its dataset DS3 (cube CUBEDS37301), an entity view EV3, and
-- the platform parameter BG078 (cube query limit).
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (7003, 'CUBE_M3', 'Model three', 'M3', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (2301, 7003, 'Entity',       'Entity',        'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (2302, 7003, 'Account',      'Account',       'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (2303, 7003, 'BudgetPeriod', 'Budget period', 'BP',  3, 'epm_bperiodmembertree', TRUE, 1),
 (2304, 7003, 'Version',      'Version',       'VER', 4, 'epm_versionmembertree', TRUE, 1),
 (2305, 7003, 'DataType',     'Data type',     'DT',  5, 'epm_datatypemembertree', TRUE, 1),
 (2306, 7003, 'AuditTrail',   'Audit trail',   'AT',  6, 'epm_audittrialmembertree', TRUE, 1),
 (2307, 7003, 'Metric',       'Metric',        'MET', 7, 'epm_metricmembertree', TRUE, 1);

-- Entity: Entity > C1 > (C11, C12)
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (3300, 7003, 2301, 'Entity', 'All entities', 0, '+', 1, 1, FALSE, TRUE),
 (3301, 7003, 2301, 'C1', 'Group', 3300, '+', 2, 1, FALSE, TRUE),
 (3311, 7003, 2301, 'C11', 'Company one', 3301, '+', 3, 1, FALSE, TRUE),
 (3312, 7003, 2301, 'C12', 'Company two', 3301, '+', 3, 2, FALSE, TRUE);
-- Account (of dataset DS3): Account > S1 > (S11 +, S12 -)
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid) VALUES
 (4300, 7003, 2302, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', 7301),
 (4301, 7003, 2302, 'S1', 'Profit', 4300, '+', 2, 1, FALSE, TRUE, '1', 7301),
 (4311, 7003, 2302, 'S11', 'Sales', 4301, '+', 3, 1, FALSE, TRUE, '1', 7301),
 (4312, 7003, 2302, 'S12', 'Cost', 4301, '-', 3, 2, FALSE, TRUE, '1', 7301);
-- BudgetPeriod: BudgetPeriod > FY2024 > (FY2024.M01 .. FY2024.M04)
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4400, 7003, 2303, 'BudgetPeriod', 'All periods', 0, '+', 1, 1, FALSE, TRUE),
 (4401, 7003, 2303, 'FY2024', '2024', 4400, '+', 2, 1, FALSE, TRUE),
 (4411, 7003, 2303, 'FY2024.M01', 'January', 4401, '+', 3, 1, FALSE, TRUE),
 (4412, 7003, 2303, 'FY2024.M02', 'February', 4401, '+', 3, 2, FALSE, TRUE),
 (4413, 7003, 2303, 'FY2024.M03', 'March', 4401, '+', 3, 3, FALSE, TRUE),
 (4414, 7003, 2303, 'FY2024.M04', 'April', 4401, '+', 3, 4, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4500, 7003, 2304, 'Version', 'All versions', 0, '+', 1, 1, FALSE, TRUE),
 (4501, 7003, 2304, 'V1', 'Plan', 4500, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4600, 7003, 2305, 'DataType', 'All data types', 0, '+', 1, 1, FALSE, TRUE),
 (4601, 7003, 2305, 'Budget', 'Budget', 4600, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4700, 7003, 2306, 'AuditTrail', 'All audit trails', 0, '+', 1, 1, FALSE, TRUE),
 (4701, 7003, 2306, 'EntityInput', 'Entity input', 4700, '+', 2, 1, FALSE, TRUE);
-- Metric: Amount (a currency amount, aggregated)
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (4800, 7003, 2307, 'Metric', 'All metrics', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (4801, 7003, 2307, 'Amount', 'Amount', 4800, '+', 2, 1, FALSE, TRUE, '1', TRUE, FALSE);

-- Entity view EV3 (the view of data lock cases): Entity_EV3 > C1 > (C11, C12)
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (6301, 7003, 2301, 'EV3', 'Entity view three', '2', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (7300, 7003, 2301, 6301, 3300, 'Entity_EV3', 'Entities by view', 0, 1, 1, FALSE, TRUE),
 (7301, 7003, 2301, 6301, 3301, 'C1', 'Group', 7300, 2, 1, FALSE, TRUE),
 (7311, 7003, 2301, 6301, 3311, 'C11', 'Company one', 7301, 3, 1, FALSE, TRUE),
 (7312, 7003, 2301, 6301, 3312, 'C12', 'Company two', 7301, 3, 2, FALSE, TRUE);

-- Business model BM3 (no views) and its dataset DS3 over all seven dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (9201, 7003, 'BM3', 'Business model three');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (9211, 9201, 2301, 0, 0), (9212, 9201, 2302, 0, 0), (9213, 9201, 2303, 0, 0), (9214, 9201, 2304, 0, 0),
 (9215, 9201, 2305, 0, 0), (9216, 9201, 2306, 0, 0), (9217, 9201, 2307, 0, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (7301, 7003, 9201, 'DS3', 'Dataset three');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (9311, 7301, 2301), (9312, 7301, 2302), (9313, 7301, 2303), (9314, 7301, 2304),
 (9315, 7301, 2305), (9316, 7301, 2306), (9317, 7301, 2307);

-- Platform parameter BG078: at most 1000000 cells per cube query
INSERT INTO t_epbs_preset_param (fid, fnumber) VALUES (9901, 'BG078');
INSERT INTO t_epbs_param_set (fentryid, fid, fmodelid, fparams, fmodifytime) VALUES (9911, 9901, 0, '1000000', CURRENT_TIMESTAMP);
-- The dataset's dimensions besides Account, as AbstractImpl.verifyDimensions reads them (t_eb_datasetdim)
INSERT INTO t_eb_datasetdim (fentryid, fid, fdatasetdim) VALUES
 (9321, 7301, 2301), (9323, 7301, 2303), (9324, 7301, 2304), (9325, 7301, 2305), (9326, 7301, 2306), (9327, 7301, 2307);
-- User 1 administers model 3 (so the open API's member permission checks let it read and write)
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (9401, 7003);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (9411, 9401, 1);
