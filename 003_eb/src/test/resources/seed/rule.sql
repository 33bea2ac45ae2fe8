-- Seed of the rule execution tests, run after models.sql: model RM (1013) with the dimensions of a budget cube,
-- business model RBM and its dataset RDS (cube CUBERDS13901), two released rules where the second uses the first's
-- result (Profit = Children(Account, Income) - Cost; Tax = Profit * 0.25), and the case RC1 holding both (the second
-- first, so the order comes from the rules' relation) with two member conditions (Entity: the details of R1,
-- BudgetPeriod: the details of FY2024).
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1013, 'RULE_M', 'Rule model', 'RM', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (13101, 1013, 'Entity',       'Entity',        'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (13102, 1013, 'Account',      'Account',       'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (13103, 1013, 'BudgetPeriod', 'Budget period', 'BP',  3, 'epm_bperiodmembertree', TRUE, 1),
 (13104, 1013, 'Version',      'Version',       'VER', 4, 'epm_versionmembertree', TRUE, 1),
 (13105, 1013, 'DataType',     'Data type',     'DT',  5, 'epm_datatypemembertree', TRUE, 1),
 (13106, 1013, 'AuditTrail',   'Audit trail',   'AT',  6, 'epm_audittrialmembertree', TRUE, 1),
 (13107, 1013, 'Metric',       'Metric',        'MET', 7, 'epm_metricmembertree', TRUE, 1);

-- Entity: Entity > R1 > (R11, R12)
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13200, 1013, 13101, 'Entity', 'All entities', 0, '+', 1, 1, FALSE, TRUE),
 (13201, 1013, 13101, 'R1', 'Region', 13200, '+', 2, 1, FALSE, TRUE),
 (13211, 1013, 13101, 'R11', 'Shop one', 13201, '+', 3, 1, FALSE, TRUE),
 (13212, 1013, 13101, 'R12', 'Shop two', 13201, '+', 3, 2, FALSE, TRUE);
-- Entity: Entity > (SHOP_A, SHOP_B, SHOP_C), the shops of the XRange rules
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13221, 1013, 13101, 'SHOP_A', 'Shop A', 13200, '+', 2, 2, FALSE, TRUE),
 (13222, 1013, 13101, 'SHOP_B', 'Shop B', 13200, '+', 2, 3, FALSE, TRUE),
 (13223, 1013, 13101, 'SHOP_C', 'Shop C', 13200, '+', 2, 4, FALSE, TRUE);
-- Account (of dataset RDS): Account > Income > (Sales, Service); Account > Cost; Account > Result > (Profit, Tax)
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid) VALUES
 (13300, 1013, 13102, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', 13901),
 (13301, 1013, 13102, 'Income', 'Income', 13300, '+', 2, 1, FALSE, TRUE, '1', 13901),
 (13311, 1013, 13102, 'Sales', 'Sales', 13301, '+', 3, 1, FALSE, TRUE, '1', 13901),
 (13312, 1013, 13102, 'Service', 'Service income', 13301, '+', 3, 2, FALSE, TRUE, '1', 13901),
 (13302, 1013, 13102, 'Cost', 'Cost', 13300, '+', 2, 2, FALSE, TRUE, '1', 13901),
 (13303, 1013, 13102, 'Result', 'Result', 13300, '+', 2, 3, FALSE, TRUE, '1', 13901),
 (13321, 1013, 13102, 'Profit', 'Profit', 13303, '+', 3, 1, FALSE, TRUE, '1', 13901),
 (13322, 1013, 13102, 'Tax', 'Tax', 13303, '+', 3, 2, FALSE, TRUE, '1', 13901);
-- Account, for the XRange rules: Account > Revenue > (Goods, Fees); Account > Share
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid) VALUES
 (13304, 1013, 13102, 'Revenue', 'Revenue', 13300, '+', 2, 4, FALSE, TRUE, '1', 13901),
 (13341, 1013, 13102, 'Goods', 'Goods', 13304, '+', 3, 1, FALSE, TRUE, '1', 13901),
 (13342, 1013, 13102, 'Fees', 'Fees', 13304, '+', 3, 2, FALSE, TRUE, '1', 13901),
 (13305, 1013, 13102, 'Share', 'Share', 13300, '+', 2, 5, FALSE, TRUE, '1', 13901);
-- BudgetPeriod: BudgetPeriod > FY2024 > (FY2024.M01, FY2024.M02)
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13400, 1013, 13103, 'BudgetPeriod', 'All periods', 0, '+', 1, 1, FALSE, TRUE),
 (13401, 1013, 13103, 'FY2024', '2024', 13400, '+', 2, 1, FALSE, TRUE),
 (13411, 1013, 13103, 'FY2024.M01', 'January', 13401, '+', 3, 1, FALSE, TRUE),
 (13412, 1013, 13103, 'FY2024.M02', 'February', 13401, '+', 3, 2, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13450, 1013, 13104, 'Version', 'All versions', 0, '+', 1, 1, FALSE, TRUE),
 (13451, 1013, 13104, 'V1', 'Plan', 13450, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13460, 1013, 13105, 'DataType', 'All data types', 0, '+', 1, 1, FALSE, TRUE),
 (13461, 1013, 13105, 'Budget', 'Budget', 13460, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13470, 1013, 13106, 'AuditTrail', 'All audit trails', 0, '+', 1, 1, FALSE, TRUE),
 (13471, 1013, 13106, 'EntityInput', 'Entity input', 13470, '+', 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (13480, 1013, 13107, 'Metric', 'All metrics', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (13481, 1013, 13107, 'Amount', 'Amount', 13480, '+', 2, 1, FALSE, TRUE, '1', TRUE, FALSE);

-- Business model RBM (no views) and its dataset RDS over all seven dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (13801, 1013, 'RBM', 'Rule business model');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (13811, 13801, 13101, 0, 0), (13812, 13801, 13102, 0, 0), (13813, 13801, 13103, 0, 0), (13814, 13801, 13104, 0, 0),
 (13815, 13801, 13105, 0, 0), (13816, 13801, 13106, 0, 0), (13817, 13801, 13107, 0, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (13901, 1013, 13801, 'RDS', 'Rule dataset');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (13911, 13901, 13101), (13912, 13901, 13102), (13913, 13901, 13103), (13914, 13901, 13104),
 (13915, 13901, 13105), (13916, 13901, 13106), (13917, 13901, 13107);

-- Rules: PROFIT writes Profit from the children of Income less Cost; TAX writes Tax from Profit
INSERT INTO t_eb_bizrule (fid, fmodelid, fbizmodelid, fdatasetid, fnumber, fname, fstatus, fseq, fleftmembers, fformula, ffunctions) VALUES
 (13501, 1013, 13801, 13901, 'PROFIT', 'Profit', TRUE, 1, '{"Account":["Profit"]}', '[Account.@k1] - [Account.Cost]',
  '[{"functionName":"Children","functionKey":"k1","allVals":{"dimensionlist":"Account","dimmember":"Income"}}]'),
 (13502, 1013, 13801, 13901, 'TAX', 'Tax', TRUE, 2, '{"Account":["Tax"]}', '[Account.Profit] * 0.25', NULL);

-- Case RC1 (by rules): TAX listed before PROFIT; executes on the details of R1 and of FY2024
INSERT INTO t_eb_ruleexeccase (fid, fmodelid, fbizmodelid, fnumber, fname, ftype, fallowdisable) VALUES
 (13601, 1013, 13801, 'RC1', 'Profit and tax', '1', FALSE);
INSERT INTO t_eb_ruleexeccaseentry (fentryid, fid, fseq, fruleid) VALUES (13611, 13601, 1, 13502), (13612, 13601, 2, 13501);
INSERT INTO t_eb_ruleexeccaserange (fentryid, fid, fseq, fdimensionid, fmembercondition) VALUES
 (13621, 13601, 1, 13101, '[{"number":"R1","name":"Region","range":"80"}]'),
 (13622, 13601, 2, 13103, '[{"number":"FY2024","name":"2024","range":"80"}]');

-- Business model RBM2 on the same dataset, with two released XRange rules writing Share, each in a case of its own:
-- XSHARE: Share = Goods * 100 / XRange(Entity, SHOP_C, Account, Goods) (case RCX1);
-- XSHAREREV: Share = Goods * 100 / XRange(Entity, SHOP_C, Account, Children(Account, Revenue)) (case RCX2)
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (13802, 1013, 'RBM2', 'XRange business model');
INSERT INTO t_eb_bizrule (fid, fmodelid, fbizmodelid, fdatasetid, fnumber, fname, fstatus, fseq, fleftmembers, fformula, ffunctions) VALUES
 (13503, 1013, 13802, 13901, 'XSHARE', 'Share of shop C', TRUE, 1, '{"Account":["Share"]}', '[Account.Goods] * 100 / [Entity.@x1,Account.@x1]',
  '[{"functionName":"XRange","functionKey":"x1","allVals":{"dimensionlist":"Entity","dimmember":"SHOP_C","dimensionlist2":"Account","dimmember2":"Goods"}}]'),
 (13504, 1013, 13802, 13901, 'XSHAREREV', 'Share of shop C revenue', TRUE, 2, '{"Account":["Share"]}', '[Account.Goods] * 100 / [Entity.@x2,Account.@x2]',
  '[{"functionName":"XRange","functionKey":"x2","allVals":{"dimensionlist":"Entity","dimmember":"SHOP_C","dimensionlist2":"Account","childIsFun2":"1","dimmember2":"{\"functionName\":\"Children\",\"functionKey\":\"c1\",\"allVals\":{\"dimensionlist\":\"Account\",\"dimmember\":\"Revenue\"}}"}}]');
INSERT INTO t_eb_ruleexeccase (fid, fmodelid, fbizmodelid, fnumber, fname, ftype, fallowdisable) VALUES
 (13605, 1013, 13802, 'RCX1', 'Share of shop C', '1', FALSE),
 (13606, 1013, 13802, 'RCX2', 'Share of shop C revenue', '1', FALSE);
INSERT INTO t_eb_ruleexeccaseentry (fentryid, fid, fseq, fruleid) VALUES (13615, 13605, 1, 13503), (13616, 13606, 1, 13504);

-- For the open API's data service (ShrekService saveData/queryData from the runner): the dataset's dimensions as it
-- counts them (all but Account) and user 1 as the model's administrator
INSERT INTO t_eb_datasetdim (fentryid, fid, fdatasetdim) VALUES
 (13931, 13901, 13101), (13933, 13901, 13103), (13934, 13901, 13104), (13935, 13901, 13105), (13936, 13901, 13106),
 (13937, 13901, 13107);
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (13941, 1013);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (13942, 13941, 1);
