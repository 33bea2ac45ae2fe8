-- Seed of the version copy tests, run after models.sql: model VC (BGMD) with the dimensions of a budget cube,
-- versions V1 and V2, two entities and two periods; one business model VBM and its dataset VDS (cube CUBEVDS15901), an
-- entity view VEV for data lock cases. The cube cells are written by
-- the tests (or the runner's first call).
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1501, 'VC_M', 'Version copy model', 'VC', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (15101, 1501, 'Entity',       'Entity',        'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (15102, 1501, 'Account',      'Account',       'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (15103, 1501, 'BudgetPeriod', 'Budget period', 'BP',  3, 'epm_bperiodmembertree', TRUE, 1),
 (15104, 1501, 'Version',      'Version',       'VER', 4, 'epm_versionmembertree', TRUE, 1),
 (15105, 1501, 'DataType',     'Data type',     'DT',  5, 'epm_datatypemembertree', TRUE, 1),
 (15106, 1501, 'AuditTrail',   'Audit trail',   'AT',  6, 'epm_audittrialmembertree', TRUE, 1),
 (15107, 1501, 'Metric',       'Metric',        'MET', 7, 'epm_metricmembertree', TRUE, 1);

-- Entity > (VE1, VE2); Account > (VA1, VA2) of dataset VDS; BudgetPeriod > FY2025 > (FY2025.M01, FY2025.M02)
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (15200, 1501, 15101, 'Entity', 'All entities', 0, '+', 1, 1, FALSE, TRUE),
 (15201, 1501, 15101, 'VE1', 'Company one', 15200, '+', 2, 1, FALSE, TRUE),
 (15202, 1501, 15101, 'VE2', 'Company two', 15200, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid) VALUES
 (15300, 1501, 15102, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', 15901),
 (15301, 1501, 15102, 'VA1', 'Sales', 15300, '+', 2, 1, FALSE, TRUE, '1', 15901),
 (15302, 1501, 15102, 'VA2', 'Cost', 15300, '+', 2, 2, FALSE, TRUE, '1', 15901);
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (15400, 1501, 15103, 'BudgetPeriod', 'All periods', 0, '+', 1, 1, FALSE, TRUE),
 (15401, 1501, 15103, 'FY2025', '2025', 15400, '+', 2, 1, FALSE, TRUE),
 (15411, 1501, 15103, 'FY2025.M01', 'January', 15401, '+', 3, 1, FALSE, TRUE),
 (15412, 1501, 15103, 'FY2025.M02', 'February', 15401, '+', 3, 2, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (15500, 1501, 15104, 'Version', 'All versions', 0, '+', 1, 1, FALSE, TRUE),
 (15501, 1501, 15104, 'V1', 'Plan', 15500, '+', 2, 1, FALSE, TRUE),
 (15502, 1501, 15104, 'V2', 'Forecast', 15500, '+', 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (15600, 1501, 15105, 'DataType', 'All data types', 0, '+', 1, 1, FALSE, TRUE),
 (15601, 1501, 15105, 'Budget', 'Budget', 15600, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (15700, 1501, 15106, 'AuditTrail', 'All audit trails', 0, '+', 1, 1, FALSE, TRUE),
 (15701, 1501, 15106, 'EntityInput', 'Entity input', 15700, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (15800, 1501, 15107, 'Metric', 'All metrics', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (15801, 1501, 15107, 'Amount', 'Amount', 15800, '+', 2, 1, FALSE, TRUE, '1', TRUE, FALSE);

-- Entity view VEV (the view of data lock cases): Entity_VEV > (VE1, VE2)
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (15150, 1501, 15101, 'VEV', 'Entity view', '2', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (15160, 1501, 15101, 15150, 15200, 'Entity_VEV', 'Entities by view', 0, 1, 1, FALSE, TRUE),
 (15161, 1501, 15101, 15150, 15201, 'VE1', 'Company one', 15160, 2, 1, FALSE, TRUE),
 (15162, 1501, 15101, 15150, 15202, 'VE2', 'Company two', 15160, 2, 2, FALSE, TRUE);

-- Business model VBM (no views) and its dataset VDS over all seven dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (15851, 1501, 'VBM', 'Version copy business model');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (15811, 15851, 15101, 0, 0), (15812, 15851, 15102, 0, 0), (15813, 15851, 15103, 0, 0), (15814, 15851, 15104, 0, 0),
 (15815, 15851, 15105, 0, 0), (15816, 15851, 15106, 0, 0), (15817, 15851, 15107, 0, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (15901, 1501, 15851, 'VDS', 'Version copy dataset');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (15911, 15901, 15101), (15912, 15901, 15102), (15913, 15901, 15103), (15914, 15901, 15104),
 (15915, 15901, 15105), (15916, 15901, 15106), (15917, 15901, 15107);

-- The dataset's dimensions as the open API's data service counts them (t_eb_datasetdim holds all but one, Account here)
INSERT INTO t_eb_datasetdim (fentryid, fid, fdatasetdim) VALUES
 (15921, 15901, 15101), (15923, 15901, 15103), (15924, 15901, 15104), (15925, 15901, 15105), (15926, 15901, 15106),
 (15927, 15901, 15107);

-- User 1 (the runner's and the tests' user) administers model VC: the data service lets it write every member
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (15931, 1501);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (15932, 15931, 1);

-- Long numbers and leaf flags of model VC's member trees
UPDATE t_eb_structofentity SET flongnumber = fnumber WHERE fmodelid = 1501 AND flevel = 1;
UPDATE t_eb_structofentity SET flongnumber = 'Entity!' || fnumber WHERE fmodelid = 1501 AND flevel = 2;
UPDATE t_eb_structofentity c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofentity k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
UPDATE t_eb_structofaccount SET flongnumber = fnumber WHERE fmodelid = 1501 AND flevel = 1;
UPDATE t_eb_structofaccount SET flongnumber = 'Account!' || fnumber WHERE fmodelid = 1501 AND flevel = 2;
UPDATE t_eb_structofaccount c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofaccount k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
UPDATE t_eb_structofbperiod SET flongnumber = fnumber WHERE fmodelid = 1501 AND flevel = 1;
UPDATE t_eb_structofbperiod SET flongnumber = 'BudgetPeriod!' || fnumber WHERE fmodelid = 1501 AND flevel = 2;
UPDATE t_eb_structofbperiod SET flongnumber = 'BudgetPeriod!FY2025!' || fnumber WHERE fmodelid = 1501 AND flevel = 3;
UPDATE t_eb_structofbperiod c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofbperiod k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
UPDATE t_eb_structofversion SET flongnumber = CASE flevel WHEN 1 THEN fnumber ELSE 'Version!' || fnumber END WHERE fmodelid = 1501;
UPDATE t_eb_structofversion c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofversion k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
UPDATE t_eb_structofdatatype SET flongnumber = CASE flevel WHEN 1 THEN fnumber ELSE 'DataType!' || fnumber END WHERE fmodelid = 1501;
UPDATE t_eb_structofdatatype c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofdatatype k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
UPDATE t_eb_structofaudittrial SET flongnumber = CASE flevel WHEN 1 THEN fnumber ELSE 'AuditTrail!' || fnumber END WHERE fmodelid = 1501;
UPDATE t_eb_structofaudittrial c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofaudittrial k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
UPDATE t_eb_structofmetric SET flongnumber = CASE flevel WHEN 1 THEN fnumber ELSE 'Metric!' || fnumber END WHERE fmodelid = 1501;
UPDATE t_eb_structofmetric c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofmetric k WHERE k.fparentid = c.fid) WHERE fmodelid = 1501;
