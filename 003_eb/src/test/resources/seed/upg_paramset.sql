-- Seed of the parameter setting upgrade: preset parameters, old settings of models 101 and 102
-- (two rows of node 4 for model 101: the newer one wins), a row without a model (skipped) and the new
-- parameter rows already there (model 101's are replaced, model 0's and model 999's stay).
DELETE FROM t_epbs_param_set; DELETE FROM t_eb_param_setting; DELETE FROM t_epbs_preset_param;
INSERT INTO t_epbs_preset_param (fid, fnumber) VALUES (5001, 'BG001'), (5002, 'BG002'), (5003, 'BG003'), (5010, 'BG010'),
 (5021, 'BG021'), (5051, 'EB001'), (5007, 'BG007');
INSERT INTO t_eb_param_setting (fid, fnodeid, fmodelid, fparams, fcreatedate, fmodifydate) VALUES
 (1, 4, 101, '{"adjust_small":true,"adjust_show":false,"budget_balance":true,"allow_negative":false,"no_such_field":1}', '2023-01-01 00:00:00', '2023-03-01 10:00:00'),
 (2, 4, 101, '{"budget_balance":false,"allow_negative":true}', '2022-01-01 00:00:00', '2022-01-01 00:00:00'),
 (3, 6, 102, '{"on_order":true,"budget_balance":false}', '2023-01-01 00:00:00', '2023-02-01 00:00:00'),
 (4, 12, 102, '{"rejectopinion":true,"adjust":true,"adjustleaf":false}', '2023-01-01 00:00:00', '2023-01-15 00:00:00'),
 (5, 10, 102, '{"smsswitch":true,"userid":[{"fbasedataid":{"id":6274161163228767232,"name":{"zh_CN":"u1"}}}]}', '2023-01-01 00:00:00', '2023-01-10 00:00:00'),
 (6, 4, 0, '{"budget_balance":true}', '2023-01-01 00:00:00', '2023-05-01 00:00:00'),
 (7, 4, 103, '', '2023-01-01 00:00:00', '2023-05-01 00:00:00');
INSERT INTO t_epbs_param_set (fentryid, fid, fmodelid, fmodifytime, fparams) VALUES
 (9001, 5002, 101, '2021-01-01 00:00:00', 'old-101'), (9002, 5002, 0, '2021-01-01 00:00:00', 'preset-default'),
 (9003, 5002, 999, '2021-01-01 00:00:00', 'other-model');
