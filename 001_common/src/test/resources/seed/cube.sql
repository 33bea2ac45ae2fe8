-- Seed of the cube data tests (CubeDataTest after models.sql, 003_eb's ShrekServiceImplTest alone): model 3 (BGMD)
-- with the dimensions a budget cube needs, member trees of three levels where it matters, one business model BM3 and its
-- dataset DS3 (cube CUBEDS39301) and an entity view EV3 for data lock cases.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1003, 'CUBE_M3', 'Model three', 'M3', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (2301, 1003, 'Entity',       'Entity',        'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (2302, 1003, 'Account',      'Account',       'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (2303, 1003, 'BudgetPeriod', 'Budget period', 'BP',  3, 'epm_bperiodmembertree', TRUE, 1),
 (2304, 1003, 'Version',      'Version',       'VER', 4, 'epm_versionmembertree', TRUE, 1),
 (2305, 1003, 'DataType',     'Data type',     'DT',  5, 'epm_datatypemembertree', TRUE, 1),
 (2306, 1003, 'AuditTrail',   'Audit trail',   'AT',  6, 'epm_audittrialmembertree', TRUE, 1),
 (2307, 1003, 'Metric',       'Metric',        'MET', 7, 'epm_metricmembertree', TRUE, 1);

-- Entity: Entity > C1 > (C11, C12)
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (3300, 1003, 2301, 'Entity', 'All entities', 0, '+', 1, 1, FALSE, TRUE),
 (3301, 1003, 2301, 'C1', 'Group', 3300, '+', 2, 1, FALSE, TRUE),
 (3311, 1003, 2301, 'C11', 'Company one', 3301, '+', 3, 1, FALSE, TRUE),
 (3312, 1003, 2301, 'C12', 'Company two', 3301, '+', 3, 2, FALSE, TRUE);
-- Account (of dataset DS3): Account > S1 > (S11 +, S12 -)
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid) VALUES
 (4300, 1003, 2302, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', 9301),
 (4301, 1003, 2302, 'S1', 'Profit', 4300, '+', 2, 1, FALSE, TRUE, '1', 9301),
 (4311, 1003, 2302, 'S11', 'Sales', 4301, '+', 3, 1, FALSE, TRUE, '1', 9301),
 (4312, 1003, 2302, 'S12', 'Cost', 4301, '-', 3, 2, FALSE, TRUE, '1', 9301);
-- BudgetPeriod: BudgetPeriod > FY2024 > (FY2024.M01 .. FY2024.M04)
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4400, 1003, 2303, 'BudgetPeriod', 'All periods', 0, '+', 1, 1, FALSE, TRUE),
 (4401, 1003, 2303, 'FY2024', '2024', 4400, '+', 2, 1, FALSE, TRUE),
 (4411, 1003, 2303, 'FY2024.M01', 'January', 4401, '+', 3, 1, FALSE, TRUE),
 (4412, 1003, 2303, 'FY2024.M02', 'February', 4401, '+', 3, 2, FALSE, TRUE),
 (4413, 1003, 2303, 'FY2024.M03', 'March', 4401, '+', 3, 3, FALSE, TRUE),
 (4414, 1003, 2303, 'FY2024.M04', 'April', 4401, '+', 3, 4, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4500, 1003, 2304, 'Version', 'All versions', 0, '+', 1, 1, FALSE, TRUE),
 (4501, 1003, 2304, 'V1', 'Plan', 4500, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4600, 1003, 2305, 'DataType', 'All data types', 0, '+', 1, 1, FALSE, TRUE),
 (4601, 1003, 2305, 'Budget', 'Budget', 4600, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (4700, 1003, 2306, 'AuditTrail', 'All audit trails', 0, '+', 1, 1, FALSE, TRUE),
 (4701, 1003, 2306, 'EntityInput', 'Entity input', 4700, '+', 2, 1, FALSE, TRUE);
-- Metric: Amount (a currency amount, aggregated)
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (4800, 1003, 2307, 'Metric', 'All metrics', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (4801, 1003, 2307, 'Amount', 'Amount', 4800, '+', 2, 1, FALSE, TRUE, '1', TRUE, FALSE);

-- Entity view EV3 (the view of data lock cases): Entity_EV3 > C1 > (C11, C12)
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (6301, 1003, 2301, 'EV3', 'Entity view three', '2', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (7300, 1003, 2301, 6301, 3300, 'Entity_EV3', 'Entities by view', 0, 1, 1, FALSE, TRUE),
 (7301, 1003, 2301, 6301, 3301, 'C1', 'Group', 7300, 2, 1, FALSE, TRUE),
 (7311, 1003, 2301, 6301, 3311, 'C11', 'Company one', 7301, 3, 1, FALSE, TRUE),
 (7312, 1003, 2301, 6301, 3312, 'C12', 'Company two', 7301, 3, 2, FALSE, TRUE);

-- Business model BM3 (no views) and its dataset DS3 over all seven dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (9201, 1003, 'BM3', 'Business model three');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (9211, 9201, 2301, 0, 0), (9212, 9201, 2302, 0, 0), (9213, 9201, 2303, 0, 0), (9214, 9201, 2304, 0, 0),
 (9215, 9201, 2305, 0, 0), (9216, 9201, 2306, 0, 0), (9217, 9201, 2307, 0, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (9301, 1003, 9201, 'DS3', 'Dataset three');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (9311, 9301, 2301), (9312, 9301, 2302), (9313, 9301, 2303), (9314, 9301, 2304),
 (9315, 9301, 2305), (9316, 9301, 2306), (9317, 9301, 2307);

-- The dataset's dimensions besides Account, as AbstractImpl.verifyDimensions reads them (t_eb_datasetdim)
INSERT INTO t_eb_datasetdim (fentryid, fid, fdatasetdim) VALUES
 (9321, 9301, 2301), (9323, 9301, 2303), (9324, 9301, 2304), (9325, 9301, 2305), (9326, 9301, 2306), (9327, 9301, 2307);
-- User 1 administers model 3 (so the open API's member permission checks let it read and write)
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (9401, 1003);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (9411, 9401, 1);
