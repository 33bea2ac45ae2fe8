-- The project's database schema: the tables and columns that the code's SQL and entities use.
-- The host stand-in (stubs/, kd.bos.db.Jdbc) runs it on first use of the database.

-- ===== upgrade services (kd.epm.eb.service.Language, dimension.IntegrationDataDeleteUpgradeServiceImpl,
-- upgrade.epbs.ParamSetUpgradeServiceImpl). Tables other parts also use are made "IF NOT EXISTS" and get the
-- columns the upgrades read with "ADD COLUMN IF NOT EXISTS", so this block works whether or not another part made the table first.
-- Language upgrade: base tables (fid, model column, text columns) and their multi-language tables xxx_l
-- (fpkid, fid, flocaleid, the same text columns).
CREATE TABLE IF NOT EXISTS t_eb_viewmember (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fsimplename VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_eb_viewmember_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fsimplename VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_dimensionview (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fdescription VARCHAR(510);
CREATE TABLE IF NOT EXISTS t_eb_dimensionview_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_analysereport (fid BIGINT PRIMARY KEY, fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_analysereport_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_tasklist (fid BIGINT PRIMARY KEY, fcatalog VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_tasklist_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fcatalog VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_weavedescentity (fid BIGINT PRIMARY KEY, fdesc VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_weavedescentity_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fdesc VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_centralappplan (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fname VARCHAR(255), fexplain VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_centralappplan_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fexplain VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_adjustdimension (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fname VARCHAR(255), fillustrate VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_adjustdimension_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fillustrate VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_adjustrule (fid BIGINT PRIMARY KEY, fmodelid BIGINT, frulename VARCHAR(255), fremark VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_adjustrule_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), frulename VARCHAR(255), fremark VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_adjustbill (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fmodel BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fadjustreason VARCHAR(510);
CREATE TABLE IF NOT EXISTS t_eb_adjustbill_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fadjustreason VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_decompose_scheme (fid BIGINT PRIMARY KEY, fmodel BIGINT, fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_decompose_scheme_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_approvaltypeentity (fid BIGINT PRIMARY KEY, fdesc VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_approvaltypeentity_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fdesc VARCHAR(510));
CREATE TABLE IF NOT EXISTS t_eb_rulebatch (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_rulebatch ADD COLUMN IF NOT EXISTS fmodel BIGINT;
ALTER TABLE t_eb_rulebatch ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_eb_rulebatch_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
-- Integration data-delete permission: report type of the models, model permission users, and the host's
-- user permissions (t_perm_userperm), permission items (t_perm_permitem) and granted details.
CREATE TABLE IF NOT EXISTS t_eb_model (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS freporttype VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_eb_modelperm (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_modelperm ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
CREATE TABLE IF NOT EXISTS t_eb_modelpermentry (fentryid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_modelpermentry ADD COLUMN IF NOT EXISTS fid BIGINT;
ALTER TABLE t_eb_modelpermentry ADD COLUMN IF NOT EXISTS fusers BIGINT;
CREATE TABLE IF NOT EXISTS t_perm_userperm (fid VARCHAR(36) PRIMARY KEY);
ALTER TABLE t_perm_userperm ADD COLUMN IF NOT EXISTS fuserid BIGINT;
ALTER TABLE t_perm_userperm ADD COLUMN IF NOT EXISTS forgid BIGINT;
ALTER TABLE t_perm_userperm ADD COLUMN IF NOT EXISTS fisincludesuborg CHAR(1);
ALTER TABLE t_perm_userperm ADD COLUMN IF NOT EXISTS fdimtype VARCHAR(50);
CREATE TABLE IF NOT EXISTS t_perm_permitem (fid VARCHAR(36) PRIMARY KEY);
ALTER TABLE t_perm_permitem ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
CREATE TABLE IF NOT EXISTS t_perm_userpermdetail (fentryid VARCHAR(36) PRIMARY KEY);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fid VARCHAR(36);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fcontrolmode VARCHAR(10);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fpermitemid VARCHAR(36);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fentitytypeid VARCHAR(100);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fbizappid VARCHAR(36);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fbizroleid BIGINT;
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fuserid BIGINT;
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fdimtype VARCHAR(50);
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fdimid BIGINT;
ALTER TABLE t_perm_userpermdetail ADD COLUMN IF NOT EXISTS fisincludesub CHAR(1);
-- Parameter settings: old settings per node and model (t_eb_param_setting, fparams JSON), preset parameters
-- (t_epbs_preset_param) and the new per-model parameter values (t_epbs_param_set: fid = preset id).
CREATE TABLE IF NOT EXISTS t_eb_param_setting (fid BIGINT PRIMARY KEY, fnodeid BIGINT, fmodelid BIGINT, fparams VARCHAR(8000), fcreatedate TIMESTAMP, fmodifydate TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_epbs_preset_param (fid BIGINT PRIMARY KEY);
ALTER TABLE t_epbs_preset_param ADD COLUMN IF NOT EXISTS fnumber VARCHAR(50);
CREATE TABLE IF NOT EXISTS t_epbs_param_set (fentryid BIGINT PRIMARY KEY);
ALTER TABLE t_epbs_param_set ADD COLUMN IF NOT EXISTS fid BIGINT;
ALTER TABLE t_epbs_param_set ADD COLUMN IF NOT EXISTS fmodelid BIGINT DEFAULT 0;
ALTER TABLE t_epbs_param_set ADD COLUMN IF NOT EXISTS fmodifytime TIMESTAMP;
ALTER TABLE t_epbs_param_set ADD COLUMN IF NOT EXISTS fparams VARCHAR(8000);
-- The platform parameter BG078 (cube query limit, BgmdOlapReader) as the host presets it: its preset row and its platform value
-- (model 0), at most 1000000 cells per cube query. Written once, so that a value stored later stays.
INSERT INTO t_epbs_preset_param (fid, fnumber) SELECT 78, 'BG078' WHERE NOT EXISTS (SELECT 1 FROM t_epbs_preset_param WHERE fid = 78);
INSERT INTO t_epbs_param_set (fentryid, fid, fmodelid, fmodifytime, fparams)
  SELECT 78, 78, 0, CURRENT_TIMESTAMP, '1000000' WHERE NOT EXISTS (SELECT 1 FROM t_epbs_param_set WHERE fentryid = 78);
-- ===== end

-- ===== dimensions, members, F7 and variables
-- Dimension variables (eb_variable; ReportVarUtil, VariableCacheService): fvalue holds member numbers, comma-separated.
CREATE TABLE IF NOT EXISTS t_eb_variable (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fdimensionid BIGINT, fvalue VARCHAR(2000));
-- View groups (eb_dimensionview_group; ViewGroupServiceHelper, MemberServiceHelper.getViewGroupViewsByViewId): ftype "1" a group
-- of its own, "2" a sub-group of fparentid; the dimension views point at their group (t_eb_dimensionview.fviewgroupid).
CREATE TABLE IF NOT EXISTS t_eb_dimensionview_group (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), ftype VARCHAR(10), fparentid BIGINT, fdefaultviewid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_dimensionview (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fviewgroupid BIGINT;
-- ===== end
-- ===== member data permissions (kd.epm.eb.common.permission.*).
-- Permission records (PermConstants, MembPermRecordUtil): one main row per user or user group (fuid), model,
-- business model (fbizctrlrangeid, 0 = none), permission group (fpermgroup: PermGroupEnum name DATA / MANAGER)
-- and dimension combination (fdimshortnums "!short1!!short2!"); each detail entry (fentryid) is one permission
-- row, one detail line per dimension of the combination (fmembseq = position), member or property value id
-- (fmembtype 1 / 2), view id (0 = none) and the row's bit value fpermval (DimMembPermType bits).
CREATE TABLE IF NOT EXISTS t_eb_membpermrecord (fid BIGINT PRIMARY KEY, fuid BIGINT, fmodifier BIGINT, fmodifytime TIMESTAMP,
  fmodelid BIGINT, fbizctrlrangeid BIGINT DEFAULT 0, fdimensionid BIGINT DEFAULT 0, fpermgroup VARCHAR(20), fdimshortnums VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_membpermrecorddetail (fid BIGINT, fentryid BIGINT, fmemberid BIGINT, fpermval SMALLINT DEFAULT 0,
  fseq INT DEFAULT 0, fmembseq INT DEFAULT 0, fmembtype VARCHAR(10) DEFAULT '1', fviewid BIGINT DEFAULT 0);
-- Dimensions under data-permission control per model (entity eb_permcontroldim): numbers separated by '!'.
CREATE TABLE IF NOT EXISTS t_eb_permcontroldim (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fpermcontroldim VARCHAR(500));
-- Dimension groups granted together (entity eb_permdimgroup): entry rows with a name and their dimensions.
CREATE TABLE IF NOT EXISTS t_eb_permdimgroup (fid BIGINT PRIMARY KEY, fmodelid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_permdimgroupentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fdimgroupname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_permdimgroupdim (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, fbasedataid BIGINT);
-- ===== host stand-in (ORM helper): installed applications (kd.bos.entity.AppMetadataCache.getAppInfo by fnumber -> fid)
CREATE TABLE IF NOT EXISTS t_meta_appinfo (fid varchar(36) NOT NULL PRIMARY KEY, fnumber varchar(50) NOT NULL);
-- ===== end host stand-in
-- ===== budget adjustment bills (entities bgm_adjustbill = adjust bill, bgm_adjpstbill = regulate bill, both on
-- t_eb_adjustbill; AdjustBillOperateServiceImpl, AdjustBillSaveService). Head: bill number, type ("1" adjust, "2" regulate),
-- status (A saved, B submitted, C audited), model and the head's dimension members (member ids); detail entry
-- (adjdetailentity): one budget cell per row with its adjust data, the budget read at submit/audit, the data after the
-- adjustment and the reduction occupied at submit; custom dimension members of a row in a nested entry (customdims).
CREATE TABLE IF NOT EXISTS t_eb_adjustbill (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fmodel BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fadjustreason VARCHAR(510);
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fbillnumber VARCHAR(100);
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fbilltype VARCHAR(10);
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fbillstatus VARCHAR(10);
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fbizmodel BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fdatatype BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fchangetype BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fyear BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fversion BIGINT;
ALTER TABLE t_eb_adjustbill ADD COLUMN IF NOT EXISTS fcurrency BIGINT;
CREATE TABLE IF NOT EXISTS t_eb_adjustbillentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fperiod BIGINT,
  fbudgetperiod BIGINT, fgroupnum INT, fentity BIGINT, faccount BIGINT, fmetric BIGINT, fbailorg BIGINT,
  fadjustdata DECIMAL(23,10) DEFAULT 0, fbudgetdata DECIMAL(23,10) DEFAULT 0, ffinaldata DECIMAL(23,10) DEFAULT 0,
  fsubmitvalue DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_eb_adjustbillcustom (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, fseq INT DEFAULT 0, fdimension BIGINT, fmember BIGINT);
-- ===== end
-- ===== cube data (kd.epm.eb.common.bgmddatalock.v2, olapdao, shrek; the cube cells themselves live in the OLAP stand-in)
-- One-off initialisations already done (UpdateRecordHelper: sign, log, error info, success "1"/"0").
CREATE TABLE IF NOT EXISTS t_eb_updaterecord (fid BIGINT PRIMARY KEY, fsign VARCHAR(100), flog CLOB, ferrorinfo CLOB, fsuccess CHAR(1), fupdatetime TIMESTAMP);
-- Data lock cases (entity bgmd_datalockcase; DataLockService, DataLockChecker): one case per model, business model and entity
-- view; the versions, data types, audit trails and periods it locks are multi-select member references (fbasedataid = member id).
CREATE TABLE IF NOT EXISTS t_eb_datalockcase (fid BIGINT PRIMARY KEY, fname VARCHAR(255), fmodelid BIGINT, fbizmodelid BIGINT, fentityviewid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_datalockcase_period (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_datalockcase_version (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_datalockcase_datatype (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_datalockcase_audittrail (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
-- Data lock details (entity bgmd_datalockcasedetail): one locked entity number in one budget period number of a case.
CREATE TABLE IF NOT EXISTS t_eb_datalockcasedetail (fid BIGINT PRIMARY KEY, fcaseid BIGINT, fentity VARCHAR(100), fperiod VARCHAR(100));
-- Dataset dimensions as the open API checks them (AbstractImpl.verifyDimensions, used by ShrekService.saveData): the
-- dimensions a dataset lists besides Account, which every dataset has (its account members carry the dataset id); so a
-- dataset's rows here are one fewer than its dimensions. To be joined with the eb_dataset entry (see notes/requests.md).
CREATE TABLE IF NOT EXISTS t_eb_datasetdim (fentryid BIGINT PRIMARY KEY, fid BIGINT, fdatasetdim BIGINT);
-- ===== end

-- ===== the model cache (kd.epm.eb.common.cache: ModelCacheContext, ModelCacheServiceHelper, impl.Model/Dimension/View/Member).
-- Models (epm_model), dimensions (epm_dimension), dimension views (eb_dimensionview) and their member trees (eb_viewmember),
-- business models with one entry row per dimension (view, view group), datasets with their dimensions, and one member tree
-- table per system dimension (SysDimensionEnum) plus t_eb_structofdefined for user-defined dimensions.
CREATE TABLE IF NOT EXISTS t_eb_model (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fshownumber VARCHAR(100);
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS freporttype VARCHAR(10);
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fversion BIGINT DEFAULT 0;
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fdatasourceid BIGINT;
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fcreatorid BIGINT;
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS flevel BIGINT;
CREATE TABLE IF NOT EXISTS t_eb_dimension (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fshortnumber VARCHAR(50);
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fdseq INT DEFAULT 0;
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS ffieldmapped VARCHAR(100);
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fmembermodel VARCHAR(100);
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fissysdimension BOOLEAN DEFAULT FALSE;
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fversion BIGINT DEFAULT 0;
CREATE TABLE IF NOT EXISTS t_eb_dimensionview (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fdimensionid BIGINT;
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fusage VARCHAR(10);
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fversion BIGINT DEFAULT 0;
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fviewgroupid BIGINT;
ALTER TABLE t_eb_dimensionview ADD COLUMN IF NOT EXISTS fbaseviewid BIGINT;
CREATE TABLE IF NOT EXISTS t_eb_viewmember (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fdimensionid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fviewid BIGINT DEFAULT 0;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fmemberid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS frefviewid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fshownumber VARCHAR(100);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS flevel INT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS faggoprt VARCHAR(10);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fdseq INT DEFAULT 0;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fdisable BOOLEAN DEFAULT FALSE;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fenable BOOLEAN DEFAULT TRUE;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fmembersource VARCHAR(10) DEFAULT '';
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fsimplename VARCHAR(255);
-- The view row's long number (view-row numbers from the view's root, "root!parent!member"), leaf flag, whether the F7
-- lists it (showself) and its last change (modifier, date, audit status).
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS flongnumber VARCHAR(1000);
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fisleaf BOOLEAN;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fshowself BOOLEAN;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fmodifierid BIGINT;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fmodifydate TIMESTAMP;
ALTER TABLE t_eb_viewmember ADD COLUMN IF NOT EXISTS fstatus VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_eb_businessmodel (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_businessmodelentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fdimensionid BIGINT, fviewid BIGINT, fviewgroupid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_dataset (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbusinessmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_datasetentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fdimensionid BIGINT);
-- Account rates by metric (Dimension.getMemberRate).
CREATE TABLE IF NOT EXISTS t_eb_accountmetric (fid BIGINT, fmetric BIGINT, fchange VARCHAR(50));
-- Parameters by number (ModelCacheNoCleanupUtils: INIT_MODEL_NUMBER, the model numbers kept by the cache cleanup).
CREATE TABLE IF NOT EXISTS t_eb_param (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_param ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_param ADD COLUMN IF NOT EXISTS fvalue VARCHAR(2000);
-- Member trees, one table per system dimension and one for user-defined dimensions. The sources that the F7 filters compare
-- with != (fmembersource, foffsetsource, fuse) default to an empty text, as the host saves an unset text field.
CREATE TABLE IF NOT EXISTS t_eb_structofentity (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN, foffsetsource VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS t_eb_structofaccount (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN, fdrcrdirect VARCHAR(100), fdatatype VARCHAR(100), fdatasetid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_structofbperiod (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofversion (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofdatatype (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN, fdatestart TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_eb_structofchangetype (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN, fisperioddistribution BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofaudittrial (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN, fuse VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS t_eb_structofmetric (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN, fdatatype VARCHAR(100), fisagg BOOLEAN, fuse VARCHAR(100), fstoragenodetail BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofic (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofcurrency (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofyear (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofperiod (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofscenario (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_structofdefined (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fshownumber VARCHAR(100), fparentid BIGINT, faggoprt VARCHAR(100), flevel INT, fdseq INT, fcreatorid BIGINT, fmembersource VARCHAR(100) DEFAULT '', fdisable BOOLEAN, fenable BOOLEAN, flongnumber VARCHAR(1000), fstoragetype VARCHAR(100), fisexchangerate BOOLEAN, fsimplename VARCHAR(255), fisleaf BOOLEAN);
-- Custom properties of a dimension (MemberPropCacheService: eb_customproperty, eb_custompropertyvalue, eb_custompropertyrel).
CREATE TABLE IF NOT EXISTS t_eb_customproperty (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_custompropertyvalue (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fpropertyid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), flongnumber VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_custompropertyrel (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fmemberid BIGINT, fpropertyid BIGINT, fpropertyvalueid BIGINT);
-- Model administrators (ModelServiceHelper.isUserHasRootPermByModel, isModelManager): the users of the model's permission entry.
CREATE TABLE IF NOT EXISTS t_eb_modelperm (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_modelperm ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
CREATE TABLE IF NOT EXISTS t_eb_modelpermentry (fentryid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_modelpermentry ADD COLUMN IF NOT EXISTS fid BIGINT;
ALTER TABLE t_eb_modelpermentry ADD COLUMN IF NOT EXISTS fusers BIGINT;
-- The model's controlling business model (BizModel.getControlBusModelId) and the host's users (bos_user: UserUtils.getUserInfo).
ALTER TABLE t_eb_model ADD COLUMN IF NOT EXISTS fcontrolbusmodelid BIGINT;
CREATE TABLE IF NOT EXISTS t_sec_user (fid BIGINT PRIMARY KEY);
ALTER TABLE t_sec_user ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_sec_user ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
-- Model data sources (DataSourceUtils.$verifyAccountByPrivate): a private data source names its account, a shared one none.
CREATE TABLE IF NOT EXISTS t_eb_datasource (fid BIGINT PRIMARY KEY, faccountid VARCHAR(100));
-- ===== end

-- ===== budget control (003_eb kd.epm.eb.control, BgControlServiceImpl; 001_common ControlRecordUtils).
-- Control records (BgControlConstant.EB_CONTROL_RECORD_TABLE, the columns ControlRecordUtils selects): one row per amount a
-- bill (entry: fentryid, ' ' = whole bill) booked on one budget cell (member id per dimension column, 0 = not mapped), change
-- type fctid (Occupation / Execute), request id, status fstatus ('0' requested, '1' effective, '2' closed).
CREATE TABLE IF NOT EXISTS t_eb_bgcontrolrecord (fid BIGINT PRIMARY KEY, fmodelid BIGINT, forgunitid BIGINT DEFAULT 0,
  faccountid BIGINT DEFAULT 0, fyearid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, fversionid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, fctid BIGINT DEFAULT 0, fmetricid BIGINT DEFAULT 0, fuserdefinedid1 BIGINT DEFAULT 0,
  fuserdefinedid2 BIGINT DEFAULT 0, fuserdefinedid3 BIGINT DEFAULT 0, fuserdefinedid4 BIGINT DEFAULT 0, fuserdefinedid5 BIGINT DEFAULT 0,
  fuserdefinedid6 BIGINT DEFAULT 0, famount DECIMAL(23,10) DEFAULT 0, fcreatorid BIGINT, fcreatetime TIMESTAMP,
  fbiznumber VARCHAR(100), frefbizid VARCHAR(100) DEFAULT ' ', fbizid VARCHAR(100), fentitynumber VARCHAR(100),
  fserialtextjson VARCHAR(2000) DEFAULT ' ', freqdate TIMESTAMP, fentryid VARCHAR(80) DEFAULT ' ', frequestid VARCHAR(50) DEFAULT ' ',
  fstatus CHAR(1) DEFAULT '1');
-- Bill-type control settings (entity eb_bgcontrolsetting; ControlSetting): model, the bill's number/org/date/amount fields,
-- the entry booked per row (empty = whole bill), the change type booked, the request/return/close operations, the message
-- template; entry mapentry maps a dimension to a bill field ("entry.field" for entry fields) or a fixed member number.
CREATE TABLE IF NOT EXISTS t_eb_bgcontrolsetting (fid BIGINT PRIMARY KEY, fentitynumber VARCHAR(100), fmodelid BIGINT,
  fenable CHAR(1) DEFAULT '1', fbillnofield VARCHAR(100), forgfield VARCHAR(100), fdatefield VARCHAR(100), fentryfield VARCHAR(100),
  famountfield VARCHAR(100), fchangetype VARCHAR(100), frequestop VARCHAR(50), freturnop VARCHAR(50), fcloseop VARCHAR(50),
  fmessage VARCHAR(500));
CREATE TABLE IF NOT EXISTS t_eb_bgcontrolsettingmap (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fdimnumber VARCHAR(100), ffield VARCHAR(200), fmember VARCHAR(100));
-- Control parameters per bill type and org (entity eb_bgcontrolparam; BgContParamUtils), forgid 0 = every org.
CREATE TABLE IF NOT EXISTS t_eb_bgcontrolparam (fid BIGINT PRIMARY KEY, fentitynumber VARCHAR(100), forgid BIGINT DEFAULT 0,
  fiscontrol CHAR(1) DEFAULT '0', fshowbalance CHAR(1) DEFAULT '0', fshowcheckmemperm CHAR(1) DEFAULT '0',
  fshowbeyondmsg CHAR(1) DEFAULT '0', fcanbeyond CHAR(1) DEFAULT '0');
-- The host's business units (bos_org): a bill's control org; its number is the Entity member number.
CREATE TABLE IF NOT EXISTS t_org_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
-- A business bill under budget control (er_dailyapplybill, BgControlConstant.ER_DAILYAPPLYBILL): head (number, org, date,
-- total) and expense entry rows (expense item = account member number, amount).
CREATE TABLE IF NOT EXISTS t_er_dailyapplybill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(100), forgid BIGINT, fbizdate TIMESTAMP,
  famount DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_er_dailyapplyentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fexpenseitem VARCHAR(100), famount DECIMAL(23,10) DEFAULT 0);
-- ===== end

-- ===== dimension relations (kd.epm.eb.common.dimension.dimensionrelation: DimRelDao, DimMemRelDao,
-- DimensionRelationUtils; 003_eb DimRelationWriter and the open API bgmd/relation).
-- Relation schemes (epm_dimensionrelation): enable "1"/"0", affectrange DimRelationScope ("1" model, "2" business model),
-- update "0" = members still to be updated, version = a new global id on every member change. One entry row per related
-- dimension (its seq n names the member columns dimensionn of the member rows), with the entry's views (multi-basedata
-- dimviews) and the custom property it uses; the business models of a business-model scope (multi-basedata businessmodel).
CREATE TABLE IF NOT EXISTS t_eb_dimensionrelation (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255),
  fenable CHAR(1) DEFAULT '1', faffectrange VARCHAR(10) DEFAULT '1', fupdate CHAR(1) DEFAULT '1', fversion BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_eb_dimensionrelationentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fdimensionid BIGINT, fdimviewid BIGINT DEFAULT 0, fdimpropertyid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_eb_dimrelentryview (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_dimrelbizmodel (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
-- Relation member rows (epm_dimmemberrelation): per related dimension n the member id (a custom property value id for a
-- dimension that uses a property), its range (RangeEnum / PropRangeEnum index) and view; status "1" enabled; start and
-- end period = budget period member ids (0: open).
CREATE TABLE IF NOT EXISTS t_eb_dimmemberrelation (fid BIGINT PRIMARY KEY, frelationid BIGINT,
  fdimension1 BIGINT DEFAULT 0, fdimension2 BIGINT DEFAULT 0, fdimension3 BIGINT DEFAULT 0, fdimension4 BIGINT DEFAULT 0,
  fdimension5 BIGINT DEFAULT 0, fdimension6 BIGINT DEFAULT 0,
  fdimension1range INT DEFAULT 0, fdimension2range INT DEFAULT 0, fdimension3range INT DEFAULT 0, fdimension4range INT DEFAULT 0,
  fdimension5range INT DEFAULT 0, fdimension6range INT DEFAULT 0,
  fdimension1view BIGINT DEFAULT 0, fdimension2view BIGINT DEFAULT 0, fdimension3view BIGINT DEFAULT 0, fdimension4view BIGINT DEFAULT 0,
  fdimension5view BIGINT DEFAULT 0, fdimension6view BIGINT DEFAULT 0,
  fstartperiod BIGINT DEFAULT 0, fendperiod BIGINT DEFAULT 0, fstatus CHAR(1) DEFAULT '1', fmodifier BIGINT, fmodifytime TIMESTAMP,
  fdseq INT DEFAULT 0);
-- Custom properties of dimensions and their values (the property a relation dimension uses; DimensionRelationUtils.getPropertyInfoMap).
CREATE TABLE IF NOT EXISTS t_eb_customproperty (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_customproperty ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_customproperty ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_eb_custompropertyvalue (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_custompropertyvalue ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_custompropertyvalue ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
-- ===== end
-- ===== business rules and rule execution cases (RuleCacheService, RuleCase/RuleCaseService, RuleExecLogService).
-- A rule writes its left members (JSON: dimension -> member numbers) with its formula's value (right side over cube cells,
-- functions by key in ffunctions: JSON array of rule functions); fstatus = released.
CREATE TABLE IF NOT EXISTS t_eb_bizrule (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizmodelid BIGINT, fdatasetid BIGINT,
  fnumber VARCHAR(100), fname VARCHAR(255), fstatus BOOLEAN DEFAULT FALSE, fseq INT DEFAULT 0, fleftmembers VARCHAR(4000),
  fformula VARCHAR(4000), ffunctions VARCHAR(8000), fmodifytime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- A rule execution case: ftype 1 = by rules, 2 = by range; its rules (entry) and its member conditions per dimension (JSON
-- array of MemberCondition) that limit where the rules write.
CREATE TABLE IF NOT EXISTS t_eb_ruleexeccase (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizmodelid BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), ftype VARCHAR(10), fallowdisable BOOLEAN DEFAULT FALSE);
CREATE TABLE IF NOT EXISTS t_eb_ruleexeccaseentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fruleid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_ruleexeccaserange (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fdimensionid BIGINT,
  fmembercondition VARCHAR(4000));
-- The execution log of a case run: fstatus 0 running, 1 done, 2 failed, 3 cancelled; fmessage the outcome per rule.
CREATE TABLE IF NOT EXISTS t_eb_ruleexeclog (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fname VARCHAR(255), fstatus VARCHAR(10),
  fmessage VARCHAR(4000), fcreatorid BIGINT, fstarttime TIMESTAMP, fendtime TIMESTAMP);
-- ===== end
-- ===== member update through the open API (003_eb MemberExcelImportHandler, MemberUpdateImpl): the members'
-- description in the member tables of the dimensions whose members the API may update (Entity, Account, Currency,
-- user-defined), and the account members' dataset under the name MemberUpdateImpl's SQL uses (fdataset = fdatasetid).
ALTER TABLE t_eb_structofentity ADD COLUMN IF NOT EXISTS fdescription VARCHAR(510);
ALTER TABLE t_eb_structofaccount ADD COLUMN IF NOT EXISTS fdescription VARCHAR(510);
ALTER TABLE t_eb_structofcurrency ADD COLUMN IF NOT EXISTS fdescription VARCHAR(510);
ALTER TABLE t_eb_structofdefined ADD COLUMN IF NOT EXISTS fdescription VARCHAR(510);
ALTER TABLE t_eb_structofaccount ADD COLUMN IF NOT EXISTS fdataset BIGINT GENERATED ALWAYS AS (fdatasetid);
-- ===== end
-- ===== member quotes (003_eb MemberQuote/QuoteSave, MemberQuoteService; rows built as MemberQuoteDao, e.g. by the
-- rule functions' genFunctionRefQuote). One row per quoted member: the resource (fresourcetype = MemberQuoteResourceEnum
-- index, fresourceid) quotes member fmemberid of dimension fdimensionid in business model fbizrangeid of model fmodelid,
-- taken from view fviewid (0 = no view). A quoted variable is kept as its variable id in fmemberid.
CREATE TABLE IF NOT EXISTS t_eb_memberquote (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizrangeid BIGINT DEFAULT 0,
  fdimensionid BIGINT, fmemberid BIGINT, fviewid BIGINT DEFAULT 0, fresourcetype INT, fresourceid BIGINT);
-- ===== end
-- ===== data integration (003_eb DataIntegrationMSServiceImpl, kd.epm.eb.business.dataintegration). Input and
-- output schemes share t_eb_integration (ftype "input" / "output"; fstatus '1' = enabled): the dataset they fill or read,
-- the external system and its table (fextsystem, fexttable) and the table's field that carries the value (fvaluefield).
-- The field mapping gives per dimension the view its members are taken from (0 = the dataset's view) and either the
-- external field whose text is the member number (fextfield) or one member for every row (ffixmember).
CREATE TABLE IF NOT EXISTS t_eb_integration (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255),
  ftype VARCHAR(20), fstatus CHAR(1) DEFAULT '0', ftriggerid BIGINT DEFAULT 0, fdatasetid BIGINT, fextsystem VARCHAR(100),
  fexttable VARCHAR(100), fvaluefield VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_eb_integrationmap (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fdimensionid BIGINT,
  fviewid BIGINT DEFAULT 0, fextfield VARCHAR(100), ffixmember VARCHAR(100));
-- Execute queries of the schemes: the members per dimension (fqueryjson: JSON array of {"dimension": number, "view": view id
-- (0 or none = the dataset's view), "members": [{"number": member number, "range": RangeEnum index (none = 10, itself)}]}),
-- whether old data in that range is deleted first (fisdeletedata) and whether it is the default query of its schemes
-- (fdefaultshowstatus); the entry lists the schemes the query serves.
CREATE TABLE IF NOT EXISTS t_eb_integrationquery (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255),
  fqueryjson VARCHAR(8000), fdatasetid BIGINT, fisdeletedata CHAR(1) DEFAULT '0', fdefaultshowstatus CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_eb_integrationqueryscheme (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fschemeid BIGINT);
-- The external systems' rows, held by the host stand-in kd.bos.extsystem.ExternalSystemService (the other end of a
-- scheme): one row per record of table ftable of system fsystem, its fields as a JSON object (fdata); fbatchid is the
-- run (action id) that sent it, 0 for rows that were there before.
CREATE TABLE IF NOT EXISTS t_ext_systemrow (fid BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, fsystem VARCHAR(100), ftable VARCHAR(100),
  fbatchid BIGINT DEFAULT 0, fdata VARCHAR(4000));
-- ===== end
-- ===== version copy through the open API (003_eb VersionCopyApiServiceImpl). The run record: fstatus per
-- CopyDataEnum (1 running, 2 success, 3 failed, 4 cancelled), fmsg the progress text ("33.33%") while running, else the
-- outcome; fbusinessmodel the business model ids; its data types, periods, audit trails (fsource "0" source, "1" target)
-- and entities. One detail row per copied batch (entities x accounts) with the failure trace of a failed batch.
CREATE TABLE IF NOT EXISTS t_eb_versioncopyrecord (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fexecutorid BIGINT,
  fexecutetime TIMESTAMP, flasttime TIMESTAMP, fiscancel BOOLEAN DEFAULT FALSE, fsrcversionid BIGINT, ftarversionid BIGINT,
  fstatus VARCHAR(10), fmsg VARCHAR(4000), fschemenum VARCHAR(100), fschemename VARCHAR(255), fschemetype VARCHAR(10),
  fbusinessmodel VARCHAR(1000), fperiodtext VARCHAR(1000), fdatatypetext VARCHAR(1000), fentitytext VARCHAR(255),
  fentitynum VARCHAR(100), fexecuteparam VARCHAR(2000), fdimmemberjson CLOB);
CREATE TABLE IF NOT EXISTS t_eb_versioncopyrecord_dt (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fdatatypeid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_versioncopyrecord_pd (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fperiodid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_versioncopyrecord_tr (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, ftrialid BIGINT,
  fsource VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_eb_versioncopyrecord_et (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fentityid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_copyrecord_entity (fid BIGINT PRIMARY KEY, frecordid BIGINT, fmodelid BIGINT, fbizmodelid BIGINT,
  fdatasetid BIGINT, fcreatedate TIMESTAMP, fcreaterid BIGINT, fentity VARCHAR(2000), faccount VARCHAR(2000),
  fdimmemberjson CLOB, ffailmsg VARCHAR(2000));
-- ===== end
-- ===== report processes, task decomposition and dispatch (kd.epm.eb.common.reportprocess: ReportProcess,
-- ReportProcessAggService, ReportProcessServiceImpl, UpdateRptProcessStatusRequest, ApproveBillHelper; utils.task:
-- TaskDecomposeService, TaskDispatchService).
-- Report processes (eb_reportprocess): the state (BgTaskStateEnum number) of one template of one entity in one period, data
-- type and version; submit entity/date/user and the approval bill that holds it (0 = none); ids of users and members.
CREATE TABLE IF NOT EXISTS t_eb_reportprocess (fid BIGINT PRIMARY KEY, fmodel BIGINT, fentity BIGINT, fversion BIGINT,
  fdatatype BIGINT, fperiod BIGINT, ftemplate BIGINT, fstatus VARCHAR(10) DEFAULT '', fcreater BIGINT DEFAULT 0, fcreatedate TIMESTAMP,
  fmodifier BIGINT DEFAULT 0, fmodifydate TIMESTAMP, fsubmitentity BIGINT DEFAULT 0, fsubmitdate TIMESTAMP,
  fsubmituser BIGINT DEFAULT 0, fapprovebill BIGINT DEFAULT 0, fupdatestatustime TIMESTAMP);
-- Approval bills (eb_approvebill): one entity (feborgid in view forgviewid) of a model, period, data type and version; status
-- fbillstatus (B submitted, C audited, E in approval hold their report processes); the templates in the entry (ftempid);
-- creator with company/department/position; frptprocesstype "1" = a report-process bill, fsource = the task list it came from.
CREATE TABLE IF NOT EXISTS t_eb_approvebill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(100), fmodelid BIGINT, fdimperiodnew BIGINT,
  fdimdatatype BIGINT, fdimversionnew BIGINT, feborgid BIGINT, forgviewid BIGINT DEFAULT 0, fbillstatus VARCHAR(10),
  fcreaterid BIGINT, fcreateorgid BIGINT, fdepartmentid BIGINT, fposition VARCHAR(255), frptprocesstype VARCHAR(10), fsource BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_approvebillentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, ftempid BIGINT);
-- Report templates (eb_templateentity): read-only templates (analysis sheets) and templates read-only for reports only.
CREATE TABLE IF NOT EXISTS t_eb_templateentity (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255),
  fisreadonly BOOLEAN DEFAULT FALSE, frptreadonly BOOLEAN DEFAULT FALSE);
-- Task lists (task packages, eb_tasklist): model, year (budget period), data type, version and entity view of their tasks.
CREATE TABLE IF NOT EXISTS t_eb_tasklist (fid BIGINT PRIMARY KEY);
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS fmodelid BIGINT;
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS fyearid BIGINT;
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS fdatatypeid BIGINT;
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS fversionid BIGINT;
ALTER TABLE t_eb_tasklist ADD COLUMN IF NOT EXISTS forgviewid BIGINT DEFAULT 0;
-- Tasks (eb_task) of a task list and their templates (entry t_eb_taskreftemplate; template type "1"/"4" = eb_templateentity).
CREATE TABLE IF NOT EXISTS t_eb_task (fid BIGINT PRIMARY KEY, fmodelid BIGINT, ftasklistid BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), fdescription VARCHAR(510), fbegintime TIMESTAMP, ftime TIMESTAMP, fdeadline TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_eb_taskreftemplate (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, ftemplateid BIGINT,
  ftemplatetype VARCHAR(10));
-- Task processes (eb_taskprocess): one task, entity and template with its state; executors (multi-basedata) and supervisors (entry).
CREATE TABLE IF NOT EXISTS t_eb_taskprocess (fid BIGINT PRIMARY KEY, ftaskid BIGINT, forgid BIGINT, ftemplatetype VARCHAR(50),
  ftemplateid BIGINT, ftempseq INT DEFAULT 0, forgviewid BIGINT DEFAULT 0, fexecutorid BIGINT DEFAULT 0, fassignerid BIGINT DEFAULT 0,
  fstate VARCHAR(10) DEFAULT '', fcreater BIGINT, fcreatedate TIMESTAMP, fmodifier BIGINT, fmodifydate TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_eb_taskprocessexecutor (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_taskprocessentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fsupervisor BIGINT);
-- Task decomposition records (eb_taskdecompose_entity): a task dispatched to an entity (status "1" decomposed) under its parent
-- record (0 = the dispatch root); flongnumber = entity numbers from the root, "|root|child|"; manager, executors, supervisors.
CREATE TABLE IF NOT EXISTS t_eb_taskdecompose (fid BIGINT PRIMARY KEY, fmodelid BIGINT, ftaskid BIGINT, forgid BIGINT,
  forgviewid BIGINT DEFAULT 0, fstatus VARCHAR(10), fmanagerid BIGINT DEFAULT 0, fparentdecomposeid BIGINT DEFAULT 0,
  flongnumber VARCHAR(1000), fmodifier BIGINT DEFAULT 0, fmodifydate TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_eb_taskdecomposesup (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_taskdecomposeexe (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
-- Dispatch saves (eb_taskdispatchsave): a task (ftaskid) of a task list (ftask) dispatched to an entity; source "1" task,
-- "2" task package; taskstatus "1" dispatched, "0" not; executors and supervisors. eb_taskorg: the task's entities.
CREATE TABLE IF NOT EXISTS t_eb_taskdispatchsave (fid BIGINT PRIMARY KEY, ftask BIGINT, ftaskid BIGINT, fdistorg BIGINT,
  fsourcetype VARCHAR(10), ftaskstatus VARCHAR(10), forgviewid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_eb_taskdispatchsaveexe (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_taskdispatchsaveentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fsupervisor BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_taskorg (fid BIGINT PRIMARY KEY, ftaskid BIGINT, fdistorg BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_taskorgexe (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_taskorgentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fsupervisor BIGINT);
-- Report attachments (eb_reportattachment) of a task process (type AttachementTypeEnum).
CREATE TABLE IF NOT EXISTS t_eb_reportattachment (fid BIGINT PRIMARY KEY, ftaskproid BIGINT, ftype VARCHAR(10));
-- Report schemes (eb_rptscheme, entity view), their template/entity ranges (eb_templateorg: range = RangeEnum index, template
-- type "0" default), their assignments to a year/data type/version (eb_schemeassign) and the entities deleted from a range
-- record (eb_schemerecorddelentity; SchemeRecordDeleteEntityHelper).
CREATE TABLE IF NOT EXISTS t_eb_rptscheme (fid BIGINT PRIMARY KEY, fname VARCHAR(255), forgviewid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_eb_templateorg (fid BIGINT PRIMARY KEY, fschemeid BIGINT, ftemplateid BIGINT, forgid BIGINT,
  forgrange INT DEFAULT 10, ftemplatetype VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_eb_schemeassign (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fyearid BIGINT, fdatatypeid BIGINT,
  fversionid BIGINT, fschemeid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_schemerecorddelentity (fid BIGINT PRIMARY KEY, frecordid BIGINT, fentityid BIGINT);
-- The host users' jobs (bos_user entry; BasicInfoHelper): company, department, position, part-time flag.
CREATE TABLE IF NOT EXISTS t_sec_userposition (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fcompanyid BIGINT,
  fdptid BIGINT, fposition VARCHAR(255), fispartjob BOOLEAN DEFAULT FALSE);
-- ===== end
-- ===== shared members of a dimension (entity eb_dimsharemember, loaded by Model when an EB model is built)
CREATE TABLE IF NOT EXISTS t_eb_dimsharemember (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), flongnumber VARCHAR(1000), flevel INT, fmemberid BIGINT, fparentid BIGINT);
