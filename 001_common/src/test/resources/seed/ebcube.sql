-- Seed of the EB cube case of CubeDataTest (after cube.sql): model EB4 (1004, report type 5, an EB model whose data lives in
-- its own cube CUBE_EB4) with Entity > (E1 > E11, E12), (E2 > E21), Account > A1 > A11 and Metric > Money.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1004, 'CUBE_EB4', 'Model four', 'EB4', '5', 1, 0, 1);
INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (2401, 1004, 'Entity',  'Entity',  'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (2402, 1004, 'Account', 'Account', 'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (2403, 1004, 'Metric',  'Metric',  'MET', 3, 'epm_metricmembertree', TRUE, 1);
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fisexchangerate, flongnumber, fisleaf) VALUES
 (3400, 1004, 2401, 'Entity', 'All entities', 0, '+', 1, 1, FALSE, TRUE, FALSE, 'Entity', FALSE),
 (3401, 1004, 2401, 'E1', 'East', 3400, '+', 2, 1, FALSE, TRUE, FALSE, 'Entity!E1', FALSE),
 (3411, 1004, 2401, 'E11', 'East one', 3401, '+', 3, 1, FALSE, TRUE, FALSE, 'Entity!E1!E11', TRUE),
 (3412, 1004, 2401, 'E12', 'East two', 3401, '+', 3, 2, FALSE, TRUE, FALSE, 'Entity!E1!E12', TRUE),
 (3402, 1004, 2401, 'E2', 'West', 3400, '+', 2, 2, FALSE, TRUE, FALSE, 'Entity!E2', FALSE),
 (3421, 1004, 2401, 'E21', 'West one', 3402, '+', 3, 1, FALSE, TRUE, FALSE, 'Entity!E2!E21', TRUE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, flongnumber, fisleaf) VALUES
 (4450, 1004, 2402, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', 'Account', FALSE),
 (4451, 1004, 2402, 'A1', 'Income', 4450, '+', 2, 1, FALSE, TRUE, '1', 'Account!A1', FALSE),
 (4452, 1004, 2402, 'A11', 'Sales', 4451, '+', 3, 1, FALSE, TRUE, '1', 'Account!A1!A11', TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (4460, 1004, 2403, 'Metric', 'All metrics', 0, '+', 1, 1, FALSE, TRUE, '1', TRUE, FALSE),
 (4461, 1004, 2403, 'Money', 'Money', 4460, '+', 2, 1, FALSE, TRUE, '1', TRUE, FALSE);
