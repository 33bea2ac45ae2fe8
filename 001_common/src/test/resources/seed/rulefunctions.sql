-- Seed of the rule function tests, run after models.sql: a BudgetPeriod dimension for model 1 (two years of two
-- months each) and the custom property Region of its Entity dimension (E11 and E21 North, E12 South).
INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (2104, 1001, 'BudgetPeriod', 'Budget period', 'BP', 4, 'epm_bperiodmembertree', TRUE, 1);
INSERT INTO t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable) VALUES
 (13040, 1001, 2104, 'BudgetPeriod', 'All periods', 0, '+', 1, 1, FALSE, TRUE),
 (13041, 1001, 2104, 'FY2023', '2023', 13040, '+', 2, 1, FALSE, TRUE),
 (13042, 1001, 2104, 'FY2024', '2024', 13040, '+', 2, 2, FALSE, TRUE),
 (13043, 1001, 2104, 'FY2023.M01', '2023-01', 13041, '+', 3, 1, FALSE, TRUE),
 (13044, 1001, 2104, 'FY2023.M02', '2023-02', 13041, '+', 3, 2, FALSE, TRUE),
 (13045, 1001, 2104, 'FY2024.M01', '2024-01', 13042, '+', 3, 1, FALSE, TRUE),
 (13046, 1001, 2104, 'FY2024.M02', '2024-02', 13042, '+', 3, 2, FALSE, TRUE);
INSERT INTO t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) VALUES (13050, 1001, 2101, 'Region', 'Region');
INSERT INTO t_eb_custompropertyvalue (fid, fmodelid, fdimensionid, fpropertyid, fnumber, fname, flongnumber) VALUES
 (13051, 1001, 2101, 13050, 'North', 'North', 'Region!North'),
 (13052, 1001, 2101, 13050, 'South', 'South', 'Region!South');
INSERT INTO t_eb_custompropertyrel (fid, fmodelid, fdimensionid, fmemberid, fpropertyid, fpropertyvalueid) VALUES
 (13061, 1001, 2101, 3111, 13050, 13051),
 (13062, 1001, 2101, 3112, 13050, 13052),
 (13063, 1001, 2101, 3121, 13050, 13051);
