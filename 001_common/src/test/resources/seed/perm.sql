-- Seed of the member permission tests, on top of seed/models.sql (model 1001: Entity ENT 2101,
-- Account ACC 2102, Product PRD 2103). User 2 holds permission records, user 3 holds none.
-- Bit values (DimMembPermType): DATAPERMEXTENDS 1, READ 4, WRITE 8, MANAGER 16, GIVE 32.

-- Dimensions under data-permission control in model 1001: Entity and Product (model 1002 has no row: Entity only).
INSERT INTO t_eb_permcontroldim (fid, fmodelid, fpermcontroldim) VALUES (90001, 1001, 'Entity!Product');

-- Entity and Product of model 1001 are granted together as one group.
INSERT INTO t_eb_permdimgroup (fid, fmodelid) VALUES (90011, 1001);
INSERT INTO t_eb_permdimgroupentry (fentryid, fid, fseq, fdimgroupname) VALUES (90012, 90011, 1, 'Entity and product');
INSERT INTO t_eb_permdimgroupdim (fpkid, fentryid, fbasedataid) VALUES (90013, 90012, 2101), (90014, 90012, 2103);

INSERT INTO t_eb_membpermrecord (fid, fuid, fmodelid, fbizctrlrangeid, fdimensionid, fpermgroup, fdimshortnums) VALUES
 (91001, 2, 1001, 0, 2101, 'DATA', '!ENT!'),
 (91002, 2, 1001, 0, 2101, 'MANAGER', '!ENT!'),
 (91003, 2, 1001, 0, 2103, 'DATA', '!PRD!'),
 (91004, 2, 1001, 0, 0, 'DATA', '!ENT!!PRD!');

INSERT INTO t_eb_membpermrecorddetail (fid, fentryid, fmemberid, fpermval, fseq, fmembseq, fmembtype, fviewid) VALUES
-- Entity data: E1 read, reaching its children; then E12 write only (the record holds no read, so E12 loses read);
-- E21 read and write.
 (91001, 92001, 3101, 5, 1, 0, '1', 0),
 (91001, 92002, 3112, 8, 2, 0, '1', 0),
 (91001, 92003, 3121, 12, 3, 0, '1', 0),
-- Entity management: E2 (management reaches the children always)
 (91002, 92011, 3102, 16, 1, 0, '1', 0),
-- Product data: P1 read, not reaching its children
 (91003, 92021, 5101, 4, 1, 0, '1', 0),
-- Entity x Product: E2 with P11, read, reaching the children
 (91004, 92031, 3102, 5, 1, 0, '1', 0),
 (91004, 92031, 5111, 5, 1, 1, '1', 0);

-- User 1 is an administrator of model 1001 (the model permission rows that ModelServiceHelper reads).
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (93001, 1001);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (93002, 93001, 1);
