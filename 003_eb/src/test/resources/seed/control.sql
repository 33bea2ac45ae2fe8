-- Seed of the budget-control tests: an EB model (report type 5) with the dimensions a control record keeps
-- (Entity, Account, Year, Period, Version, Currency, ChangeType, Metric, user-defined Project as fuserdefinedid1) plus
-- DataType; the bill type er_dailyapplybill with control settings (booked per expense entry as Occupation) and control
-- parameters (every org controlled, over budget refused, except org C12 which is not controlled); three bills.
-- The budget cells live in the cube (written by the tests' setup / the runner's calls), not here.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1003, 'CUBE_CTL', 'Control model', 'CTL', '5', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, ffieldmapped, fmembermodel, fissysdimension, fversion) VALUES
 (2301, 1003, 'Entity', 'Entity', 'ENT', 1, NULL, 'epm_entitymembertree', TRUE, 1),
 (2302, 1003, 'Account', 'Account', 'ACC', 2, NULL, 'epm_accountmembertree', TRUE, 1),
 (2303, 1003, 'Year', 'Year', 'YEA', 3, NULL, 'epm_yearmembertree', TRUE, 1),
 (2304, 1003, 'Period', 'Period', 'PER', 4, NULL, 'epm_periodmembertree', TRUE, 1),
 (2305, 1003, 'Version', 'Version', 'VER', 5, NULL, 'epm_versionmembertree', TRUE, 1),
 (2306, 1003, 'Currency', 'Currency', 'CUR', 6, NULL, 'epm_currencymembertree', TRUE, 1),
 (2307, 1003, 'ChangeType', 'Change type', 'CT', 7, NULL, 'epm_changetypemembertree', TRUE, 1),
 (2308, 1003, 'DataType', 'Data type', 'DT', 8, NULL, 'epm_datatypemembertree', TRUE, 1),
 (2309, 1003, 'Metric', 'Metric', 'MET', 9, NULL, 'epm_metricmembertree', TRUE, 1),
 (2310, 1003, 'Project', 'Project', 'PRJ', 10, 'userdefinedid.1', 'epm_userdefinedmembertree', FALSE, 1);

INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable, fisexchangerate) VALUES
 (3300, 1003, 2301, 'Entity', 'All entities', 0, 1, 1, FALSE, TRUE, FALSE),
 (3301, 1003, 2301, 'C1', 'Company', 3300, 2, 1, FALSE, TRUE, FALSE),
 (3311, 1003, 2301, 'C11', 'Branch one', 3301, 3, 1, FALSE, TRUE, FALSE),
 (3312, 1003, 2301, 'C12', 'Branch two', 3301, 3, 2, FALSE, TRUE, FALSE);
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect) VALUES
 (4300, 1003, 2302, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1'),
 (4301, 1003, 2302, 'X1', 'Expenses', 4300, '+', 2, 1, FALSE, TRUE, '1'),
 (4311, 1003, 2302, 'X11', 'Travel', 4301, '+', 3, 1, FALSE, TRUE, '1'),
 (4312, 1003, 2302, 'X12', 'Office', 4301, '+', 3, 2, FALSE, TRUE, '1');
INSERT INTO t_eb_structofyear (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (4400, 1003, 2303, 'Year', 'Years', 0, 1, 1, FALSE, TRUE),
 (4401, 1003, 2303, 'FY2024', '2024', 4400, 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (4500, 1003, 2304, 'Period', 'Periods', 0, 1, 1, FALSE, TRUE),
 (4501, 1003, 2304, 'M_M01', 'January', 4500, 2, 1, FALSE, TRUE),
 (4502, 1003, 2304, 'M_M02', 'February', 4500, 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (4600, 1003, 2305, 'Version', 'Versions', 0, 1, 1, FALSE, TRUE),
 (4601, 1003, 2305, 'Budget1', 'Budget version', 4600, 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofcurrency (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (4700, 1003, 2306, 'Currency', 'Currencies', 0, 1, 1, FALSE, TRUE),
 (4701, 1003, 2306, 'CNY', 'Yuan', 4700, 2, 1, FALSE, TRUE);
INSERT INTO t_eb_structofchangetype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (4800, 1003, 2307, 'ChangeType', 'Change types', 0, 1, 1, FALSE, TRUE),
 (4801, 1003, 2307, 'EBChanges', 'Budget', 4800, 2, 1, FALSE, TRUE),
 (4802, 1003, 2307, 'Occupation', 'Occupation', 4800, 2, 2, FALSE, TRUE),
 (4803, 1003, 2307, 'Execute', 'Execute', 4800, 2, 3, FALSE, TRUE);
INSERT INTO t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (4900, 1003, 2308, 'DataType', 'Data types', 0, 1, 1, FALSE, TRUE),
 (4901, 1003, 2308, 'Budget', 'Budget', 4900, 2, 1, FALSE, TRUE),
 (4902, 1003, 2308, 'Actual', 'Actual', 4900, 2, 2, FALSE, TRUE);
INSERT INTO t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable, fdatatype, fisagg, fstoragenodetail) VALUES
 (5000, 1003, 2309, 'Metric', 'Metrics', 0, 1, 1, FALSE, TRUE, '1', FALSE, FALSE),
 (5001, 1003, 2309, 'Money', 'Amount', 5000, 2, 1, FALSE, TRUE, '1', TRUE, FALSE);
INSERT INTO t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (5300, 1003, 2310, 'Project', 'Projects', 0, 1, 1, FALSE, TRUE),
 (5301, 1003, 2310, 'PJ1', 'Project one', 5300, 2, 1, FALSE, TRUE);

-- Business units: C11 and C12 are Entity members, C13 is not.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (9001, 'C11', 'Branch one'), (9002, 'C12', 'Branch two'), (9003, 'C13', 'Branch three');

-- Control settings of er_dailyapplybill: one record per expense entry row (account from the row's expense item), fixed
-- members for version, currency, data type, metric and project, booked as Occupation.
INSERT INTO t_eb_bgcontrolsetting (fid, fentitynumber, fmodelid, fenable, fbillnofield, forgfield, fdatefield, fentryfield,
  famountfield, fchangetype, frequestop, freturnop, fcloseop, fmessage) VALUES
 (9101, 'er_dailyapplybill', 1003, '1', 'billno', 'org', 'bizdate', 'expenseentryentity', 'expenseentryentity.amount',
  'Occupation', 'submit', 'unsubmit', 'close', NULL);
INSERT INTO t_eb_bgcontrolsettingmap (fentryid, fid, fseq, fdimnumber, ffield, fmember) VALUES
 (9111, 9101, 1, 'Account', 'expenseentryentity.expenseitem', NULL),
 (9112, 9101, 2, 'Version', NULL, 'Budget1'),
 (9113, 9101, 3, 'Currency', NULL, 'CNY'),
 (9114, 9101, 4, 'DataType', NULL, 'Budget'),
 (9115, 9101, 5, 'Metric', NULL, 'Money'),
 (9116, 9101, 6, 'Project', NULL, 'PJ1');
INSERT INTO t_eb_bgcontrolparam (fid, fentitynumber, forgid, fiscontrol, fshowbalance, fshowcheckmemperm, fshowbeyondmsg, fcanbeyond) VALUES
 (9121, 'er_dailyapplybill', 0, '1', '1', '0', '1', '0'),
 (9122, 'er_dailyapplybill', 9002, '0', '0', '0', '0', '0');

-- Bills: DA-001 (C11, January: Travel 300, Office 200), DA-002 (C11, January: Travel 800), DA-003 (C12, not controlled).
INSERT INTO t_er_dailyapplybill (fid, fbillno, forgid, fbizdate, famount) VALUES
 (9201, 'DA-001', 9001, TIMESTAMP '2024-01-15 10:00:00', 500),
 (9202, 'DA-002', 9001, TIMESTAMP '2024-01-20 10:00:00', 800),
 (9203, 'DA-003', 9002, TIMESTAMP '2024-01-22 10:00:00', 100);
INSERT INTO t_er_dailyapplyentry (fentryid, fid, fseq, fexpenseitem, famount) VALUES
 (9211, 9201, 1, 'X11', 300),
 (9212, 9201, 2, 'X12', 200),
 (9221, 9202, 1, 'X11', 800),
 (9231, 9203, 1, 'X11', 100);

-- User 1 (the runner's user) administers model CTL, so the open API's data service (ShrekService saveData) may
-- write the budget cells from the runner
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (9951, 1003);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (9952, 9951, 1);
