-- Seed of the integration data-delete permission upgrade: models 301 (report type 6), 302 (type 7),
-- 303 (type 1, not upgraded); model permission users; the users' permission rows per model (forgid) and the
-- permission items; the installed applications eb and bgmd. Expected grants: up1 (user 11, model 301), up2 (user 12, model 302), up4 (user 11, 302).
DELETE FROM t_perm_userpermdetail; DELETE FROM t_perm_userperm; DELETE FROM t_perm_permitem;
DELETE FROM t_eb_modelpermentry; DELETE FROM t_eb_modelperm;
DELETE FROM t_eb_model WHERE fid IN (301, 302, 303);
DELETE FROM t_meta_appinfo WHERE fnumber IN ('eb', 'bgmd');
INSERT INTO t_meta_appinfo (fid, fnumber) VALUES ('app-eb', 'eb'), ('app-bgmd', 'bgmd');
INSERT INTO t_eb_model (fid, freporttype) VALUES (301, '6'), (302, '7'), (303, '1');
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (1, 301), (2, 302), (3, 303);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (11, 1, 11), (12, 2, 12), (13, 2, 11), (14, 3, 13);
INSERT INTO t_perm_userperm (fid, fuserid, forgid, fisincludesuborg, fdimtype) VALUES
 ('up1', 11, 301, '0', 'epm_model'), ('up2', 12, 302, '0', 'epm_model'), ('up3', 13, 303, '0', 'epm_model'),
 ('up4', 11, 302, '0', 'epm_model'), ('up5', 14, 301, '0', 'epm_model'), ('up6', 12, 999, '0', 'epm_model');
INSERT INTO t_perm_permitem (fid, fnumber) VALUES ('pi-del', 'BGMD_DATA_DELETE'), ('pi-view', 'BGMD_DATA_VIEW');
