-- Seed of the dimension relation tests, on top of the model cache seed seed/models.sql (model M1 = 1001 with
-- Entity 2101: Entity > (E1 > E11, E12), (E2 > E21); Account 2102: Account > A1 > (A11, A12); Product 2103: Product > P1 > (P11, P12)).
-- R1 relates Entity and Product, R2 Entity and Account, R3 (disabled) Account and Product.
INSERT INTO t_eb_dimensionrelation (fid, fmodelid, fnumber, fname, fenable, faffectrange, fupdate, fversion) VALUES
 (9101, 1001, 'R1', 'Entity - Product', '1', '1', '1', 1),
 (9102, 1001, 'R2', 'Entity - Account', '1', '1', '1', 1),
 (9103, 1001, 'R3', 'Account - Product', '0', '1', '1', 1);
INSERT INTO t_eb_dimensionrelationentry (fentryid, fid, fseq, fdimensionid, fdimviewid, fdimpropertyid) VALUES
 (9111, 9101, 1, 2101, 0, 0),
 (9112, 9101, 2, 2103, 0, 0),
 (9121, 9102, 1, 2101, 0, 0),
 (9122, 9102, 2, 2102, 0, 0),
 (9131, 9103, 1, 2102, 0, 0),
 (9132, 9103, 2, 2103, 0, 0);
-- R1: E1 and all below it (range 50) go with P11 only (10); E2 only goes with all leaves of P1 (80: P11, P12).
-- R2: E11 only goes with A11 only. A disabled row of R1 (status 0) would give E12 - P12 and must not count.
INSERT INTO t_eb_dimmemberrelation (fid, frelationid, fdimension1, fdimension1range, fdimension1view, fdimension2,
  fdimension2range, fdimension2view, fstatus, fdseq) VALUES
 (9201, 9101, 3101, 50, 0, 5111, 10, 0, '1', 1),
 (9202, 9101, 3102, 10, 0, 5101, 80, 0, '1', 2),
 (9203, 9101, 3112, 10, 0, 5112, 10, 0, '0', 3),
 (9211, 9102, 3111, 10, 0, 4111, 10, 0, '1', 1);
