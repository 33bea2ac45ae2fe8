-- Seed of the member update tests (MemberUpdateImpl), on top of seed/models.sql: model 1021 "MU" of report
-- type 7 (BGMD: members are edited in dimension views) with the dimensions Entity, Account (members per dataset DS1),
-- Region (user-defined, custom property "climate") and Version; each dimension has a base view (source "1") whose view
-- rows mirror the member table, and business model BM1 names these views. User 1 administers the model; user 21981
-- ("clerk") has no rights on it.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1021, 'CUBE_MU', 'Member update model', 'MU', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (21101, 1021, 'Entity',  'Entity',  'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (21102, 1021, 'Account', 'Account', 'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (21103, 1021, 'Region',  'Region',  'REG', 3, 'epm_userdefinedmembertree', FALSE, 1),
 (21104, 1021, 'Version', 'Version', 'VER', 4, 'epm_versionmembertree', TRUE, 1);

-- Entity: Entity > (E1 > E11), E2
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable, flongnumber, fisleaf) VALUES
 (21200, 1021, 21101, 'Entity', 'All entities', 0, 1, 1, FALSE, TRUE, 'Entity', FALSE),
 (21201, 1021, 21101, 'E1', 'East', 21200, 2, 1, FALSE, TRUE, 'Entity!E1', FALSE),
 (21211, 1021, 21101, 'E11', 'East one', 21201, 3, 1, FALSE, TRUE, 'Entity!E1!E11', TRUE),
 (21202, 1021, 21101, 'E2', 'West', 21200, 2, 2, FALSE, TRUE, 'Entity!E2', TRUE);
-- Account: the root belongs to no dataset; Account > A1 > A11 in dataset DS1
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect, fdatasetid, flongnumber, fisleaf) VALUES
 (21300, 1021, 21102, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1', NULL, 'Account', FALSE),
 (21301, 1021, 21102, 'A1', 'Income', 21300, '+', 2, 1, FALSE, TRUE, '1', 21801, 'Account!A1', FALSE),
 (21311, 1021, 21102, 'A11', 'Sales', 21301, '+', 3, 1, FALSE, TRUE, '1', 21801, 'Account!A1!A11', TRUE);
-- Region: Region > R1, R2, R3
INSERT INTO t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable, flongnumber, fisleaf) VALUES
 (21400, 1021, 21103, 'Region', 'All regions', 0, 1, 1, FALSE, TRUE, 'Region', FALSE),
 (21401, 1021, 21103, 'R1', 'North', 21400, 2, 1, FALSE, TRUE, 'Region!R1', TRUE),
 (21402, 1021, 21103, 'R2', 'South', 21400, 2, 2, FALSE, TRUE, 'Region!R2', TRUE),
 (21403, 1021, 21103, 'R3', 'Central', 21400, 2, 3, FALSE, TRUE, 'Region!R3', TRUE);
-- Version: Version > BUDGET
INSERT INTO t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (21500, 1021, 21104, 'Version', 'All versions', 0, 1, 1, FALSE, TRUE),
 (21501, 1021, 21104, 'BUDGET', 'Budget', 21500, 2, 1, FALSE, TRUE);

-- Base views (source "1") and their rows (fparentid is a view-row id)
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (21601, 1021, 21101, 'ENT_BASE', 'Entity base view', '1', '1', 1),
 (21602, 1021, 21102, 'ACC_BASE', 'Account base view', '1', '1', 1),
 (21603, 1021, 21103, 'REG_BASE', 'Region base view', '1', '1', 1),
 (21604, 1021, 21104, 'VER_BASE', 'Version base view', '1', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, faggoprt, fdisable, fenable) VALUES
 (21700, 1021, 21101, 21601, 21200, 'Entity', 'All entities', 0, 1, 1, '+', FALSE, TRUE),
 (21701, 1021, 21101, 21601, 21201, 'E1', 'East', 21700, 2, 1, '+', FALSE, TRUE),
 (21711, 1021, 21101, 21601, 21211, 'E11', 'East one', 21701, 3, 1, '+', FALSE, TRUE),
 (21702, 1021, 21101, 21601, 21202, 'E2', 'West', 21700, 2, 2, '+', FALSE, TRUE),
 (21720, 1021, 21102, 21602, 21300, 'Account', 'All accounts', 0, 1, 1, '+', FALSE, TRUE),
 (21721, 1021, 21102, 21602, 21301, 'A1', 'Income', 21720, 2, 1, '+', FALSE, TRUE),
 (21731, 1021, 21102, 21602, 21311, 'A11', 'Sales', 21721, 3, 1, '+', FALSE, TRUE),
 (21740, 1021, 21103, 21603, 21400, 'Region', 'All regions', 0, 1, 1, '+', FALSE, TRUE),
 (21741, 1021, 21103, 21603, 21401, 'R1', 'North', 21740, 2, 1, '+', FALSE, TRUE),
 (21742, 1021, 21103, 21603, 21402, 'R2', 'South', 21740, 2, 2, '+', FALSE, TRUE),
 (21743, 1021, 21103, 21603, 21403, 'R3', 'Central', 21740, 2, 3, '+', FALSE, TRUE),
 (21760, 1021, 21104, 21604, 21500, 'Version', 'All versions', 0, 1, 1, '+', FALSE, TRUE),
 (21761, 1021, 21104, 21604, 21501, 'BUDGET', 'Budget', 21760, 2, 1, '+', FALSE, TRUE);
-- Long numbers (view-row numbers from the view's root) and leaf flags of the view rows
UPDATE t_eb_viewmember SET flongnumber = fnumber WHERE fmodelid = 1021 AND flevel = 1;
UPDATE t_eb_viewmember c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_viewmember p WHERE p.fid = c.fparentid) WHERE fmodelid = 1021 AND flevel = 2;
UPDATE t_eb_viewmember c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_viewmember p WHERE p.fid = c.fparentid) WHERE fmodelid = 1021 AND flevel = 3;
UPDATE t_eb_viewmember c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_viewmember k WHERE k.fparentid = c.fid) WHERE fmodelid = 1021;

-- Business model BM1 edits every dimension in its base view; dataset DS1 of BM1 holds all four dimensions
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (21901, 1021, 'BM1', 'Business model one');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (21911, 21901, 21101, 21601, 0),
 (21912, 21901, 21102, 21602, 0),
 (21913, 21901, 21103, 21603, 0),
 (21914, 21901, 21104, 21604, 0);
INSERT INTO t_eb_dataset (fid, fmodelid, fbusinessmodelid, fnumber, fname) VALUES (21801, 1021, 21901, 'DS1', 'Dataset one');
INSERT INTO t_eb_datasetentry (fentryid, fid, fdimensionid) VALUES
 (21811, 21801, 21101), (21812, 21801, 21102), (21813, 21801, 21103), (21814, 21801, 21104);

-- Custom property "climate" of Region with the values cold and warm; R1 is cold
INSERT INTO t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) VALUES (21951, 1021, 21103, 'climate', 'Climate');
INSERT INTO t_eb_custompropertyvalue (fid, fmodelid, fdimensionid, fpropertyid, fnumber, fname, flongnumber) VALUES
 (21961, 1021, 21103, 21951, 'cold', 'Cold', 'climate!cold'),
 (21962, 1021, 21103, 21951, 'warm', 'Warm', 'climate!warm');
INSERT INTO t_eb_custompropertyrel (fid, fmodelid, fdimensionid, fmemberid, fpropertyid, fpropertyvalueid) VALUES
 (21971, 1021, 21103, 21401, 21951, 21961);

-- Users: 1 administers model 1021; clerk has no rights on it
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (21981, 'clerk', 'Clerk');
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (21991, 1021);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (21992, 21991, 1);
