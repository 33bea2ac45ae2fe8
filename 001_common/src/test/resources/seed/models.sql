-- Seed of the model cache tests: two models of report type 7 (BGMD, so dimension views are used), each with
-- dimensions whose member trees have three levels; the Entity dimension of model 1 has a view (V1) with its own tree.
INSERT INTO t_eb_model (fid, fnumber, fname, fshownumber, freporttype, fversion, fdatasourceid, fcreatorid) VALUES
 (1001, 'CUBE_M1', 'Model one', 'M1', '7', 1, 0, 1),
 (1002, 'CUBE_M2', 'Model two', 'M2', '7', 1, 0, 1);

INSERT INTO t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissysdimension, fversion) VALUES
 (2101, 1001, 'Entity',  'Entity',  'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (2102, 1001, 'Account', 'Account', 'ACC', 2, 'epm_accountmembertree', TRUE, 1),
 (2103, 1001, 'Product', 'Product', 'PRD', 3, 'epm_userdefinedmembertree', FALSE, 1),
 (2201, 1002, 'Entity',  'Entity',  'ENT', 1, 'epm_entitymembertree', TRUE, 1),
 (2202, 1002, 'Account', 'Account', 'ACC', 2, 'epm_accountmembertree', TRUE, 1);

-- Entity of model 1: Entity > (E1 > E11, E12), (E2 > E21)
INSERT INTO t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (3100, 1001, 2101, 'Entity', 'All entities', 0, 1, 1, FALSE, TRUE),
 (3101, 1001, 2101, 'E1', 'East', 3100, 2, 1, FALSE, TRUE),
 (3102, 1001, 2101, 'E2', 'West', 3100, 2, 2, FALSE, TRUE),
 (3111, 1001, 2101, 'E11', 'East one', 3101, 3, 1, FALSE, TRUE),
 (3112, 1001, 2101, 'E12', 'East two', 3101, 3, 2, FALSE, TRUE),
 (3121, 1001, 2101, 'E21', 'West one', 3102, 3, 1, FALSE, TRUE),
-- Entity of model 2: Entity > N1 > N11
 (3200, 1002, 2201, 'Entity', 'All entities', 0, 1, 1, FALSE, TRUE),
 (3201, 1002, 2201, 'N1', 'North', 3200, 2, 1, FALSE, TRUE),
 (3211, 1002, 2201, 'N11', 'North one', 3201, 3, 1, FALSE, TRUE);

-- Account of model 1: Account > (A1 > A11, A12); of model 2: Account > B1 > B11
INSERT INTO t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, faggoprt, flevel, fdseq, fdisable, fenable, fdrcrdirect) VALUES
 (4100, 1001, 2102, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1'),
 (4101, 1001, 2102, 'A1', 'Income', 4100, '+', 2, 1, FALSE, TRUE, '1'),
 (4111, 1001, 2102, 'A11', 'Sales', 4101, '+', 3, 1, FALSE, TRUE, '1'),
 (4112, 1001, 2102, 'A12', 'Returns', 4101, '-', 3, 2, FALSE, TRUE, '1'),
 (4200, 1002, 2202, 'Account', 'All accounts', 0, '+', 1, 1, FALSE, TRUE, '1'),
 (4201, 1002, 2202, 'B1', 'Cost', 4200, '+', 2, 1, FALSE, TRUE, '1'),
 (4211, 1002, 2202, 'B11', 'Material', 4201, '+', 3, 1, FALSE, TRUE, '1');

-- Product of model 1 (user-defined): Product > P1 > (P11, P12)
INSERT INTO t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (5100, 1001, 2103, 'Product', 'All products', 0, 1, 1, FALSE, TRUE),
 (5101, 1001, 2103, 'P1', 'Goods', 5100, 2, 1, FALSE, TRUE),
 (5111, 1001, 2103, 'P11', 'Goods one', 5101, 3, 1, FALSE, TRUE),
 (5112, 1001, 2103, 'P12', 'Goods two', 5101, 3, 2, FALSE, TRUE);

-- View V1 of the Entity dimension of model 1 (not the default view, source "2"): its root Entity_V1 > E2 > E21, E11
INSERT INTO t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource, fusage, fversion) VALUES
 (6101, 1001, 2101, 'V1', 'Entity view one', '2', '1', 1);
INSERT INTO t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flevel, fdseq, fdisable, fenable) VALUES
 (7100, 1001, 2101, 6101, 3100, 'Entity_V1', 'Entities by view', 0, 1, 1, FALSE, TRUE),
 (7101, 1001, 2101, 6101, 3102, 'E2', 'West', 7100, 2, 1, FALSE, TRUE),
 (7102, 1001, 2101, 6101, 3121, 'E21', 'West one', 7101, 3, 1, FALSE, TRUE),
 (7103, 1001, 2101, 6101, 3111, 'E11', 'East one', 7101, 3, 2, FALSE, TRUE);

-- Business model of model 1 that uses view V1 for Entity
INSERT INTO t_eb_businessmodel (fid, fmodelid, fnumber, fname) VALUES (8101, 1001, 'BM1', 'Business model one');
INSERT INTO t_eb_businessmodelentry (fentryid, fid, fdimensionid, fviewid, fviewgroupid) VALUES
 (8111, 8101, 2101, 6101, 0),
 (8112, 8101, 2102, 0, 0);

-- Long numbers (root!parent!member) and leaf flags of the member trees, as the member tables keep them.
UPDATE t_eb_structofentity SET flongnumber = fnumber WHERE flevel = 1;
UPDATE t_eb_structofentity c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_structofentity p WHERE p.fid = c.fparentid) WHERE flevel = 2;
UPDATE t_eb_structofentity c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_structofentity p WHERE p.fid = c.fparentid) WHERE flevel = 3;
UPDATE t_eb_structofentity c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofentity k WHERE k.fparentid = c.fid);
UPDATE t_eb_structofaccount SET flongnumber = fnumber WHERE flevel = 1;
UPDATE t_eb_structofaccount c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_structofaccount p WHERE p.fid = c.fparentid) WHERE flevel = 2;
UPDATE t_eb_structofaccount c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_structofaccount p WHERE p.fid = c.fparentid) WHERE flevel = 3;
UPDATE t_eb_structofaccount c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofaccount k WHERE k.fparentid = c.fid);
UPDATE t_eb_structofdefined SET flongnumber = fnumber WHERE flevel = 1;
UPDATE t_eb_structofdefined c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_structofdefined p WHERE p.fid = c.fparentid) WHERE flevel = 2;
UPDATE t_eb_structofdefined c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_structofdefined p WHERE p.fid = c.fparentid) WHERE flevel = 3;
UPDATE t_eb_structofdefined c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_structofdefined k WHERE k.fparentid = c.fid);
-- The same for the view rows (view-row numbers from the view's root); the F7 lists them all (showself).
UPDATE t_eb_viewmember SET flongnumber = fnumber WHERE flevel = 1;
UPDATE t_eb_viewmember c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_viewmember p WHERE p.fid = c.fparentid) WHERE flevel = 2;
UPDATE t_eb_viewmember c SET flongnumber = (SELECT p.flongnumber || '!' || c.fnumber FROM t_eb_viewmember p WHERE p.fid = c.fparentid) WHERE flevel = 3;
UPDATE t_eb_viewmember c SET fisleaf = NOT EXISTS (SELECT 1 FROM t_eb_viewmember k WHERE k.fparentid = c.fid), fshowself = TRUE;
