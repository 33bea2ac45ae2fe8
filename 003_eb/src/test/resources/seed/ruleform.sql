-- Seed of the rule execution case form test, run after rule.sql: case RC2 whose one member condition row
-- (Entity) holds no conditions.
INSERT INTO t_eb_ruleexeccase (fid, fmodelid, fbizmodelid, fnumber, fname, ftype, fallowdisable) VALUES
 (13602, 1013, 13801, 'RC2', 'No conditions', '1', FALSE);
INSERT INTO t_eb_ruleexeccaserange (fentryid, fid, fseq, fdimensionid, fmembercondition) VALUES (13631, 13602, 1, 13101, '');
