/*
 * Resolves a service name string to a service object through a fixed table of names and class
 * names. A static initializer fills the table once, when the class is initialized, pairing each
 * lookup key with a fully qualified implementation class name. getService then reads the table and
 * throws a localized RuntimeException for an unknown key; for a known key it hands the class name
 * to TypesContainer.getOrRegisterSingletonInstance. The table is the only shared state. Java
 * completes class initialization before any static method can run, so every getService call sees
 * all entries. Callers get back a plain Object and must cast it to the type they expect.
 */
package kd.epm.eb.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * Has only static members, so no instance is ever needed. Adding a service means adding one put to
 * the static block, under the exact key that callers will pass to getService.
 */
public class ServiceFactory {
	
	//service resolve
	private static Map<String, String> serviceMap = new HashMap<>();
	
	static {
		// service instance
		serviceMap.put("IntegrationStartupCallbackService", "kd.epm.eb.service.IntegrationStartupCallbackServiceImpl");
		// Each put pairs a lookup key with a fully qualified class name. HashMap matches keys
		// exactly and case-sensitively, so a request for "bgControlService" would not find this
		// entry. The class names are plain strings, and nothing in this class loads or checks them
		// until getService passes one on.
		serviceMap.put("BgControlService", "kd.epm.eb.service.BgControlServiceImpl");
		serviceMap.put("ExamineService", "kd.epm.eb.service.ExamineServiceImpl");
		serviceMap.put("IBcmTemplateRefresh", "kd.epm.eb.service.BcmTemplateRefresh");
		serviceMap.put("CalcService", "kd.epm.eb.service.CalcServiceImpl");
		serviceMap.put("ITemplateMutexService", "kd.epm.eb.service.template.TemplateMutexService");
		serviceMap.put("EPMPermissionService", "kd.epm.eb.service.EPMPermissionServiceImpl");
		serviceMap.put("SyncMember", "kd.epm.eb.service.sync.SyncMemberImpl");
		serviceMap.put("OlapCheckService", "kd.epm.eb.service.olap.OlapCheckServiceImpl");
		serviceMap.put("OlapService", "kd.epm.eb.service.olap.OlapServiceImpl");
		serviceMap.put("OlapMemberService", "kd.epm.eb.service.olap.OlapMemberServiceImpl");
		serviceMap.put("TPBudgetMemberBalanceApiService", "kd.epm.eb.service.openapi.TPBudgetMemberBalanceApi");
		serviceMap.put("TPBudgetMemberOlapApiService", "kd.epm.eb.service.openapi.TPBudgetMemberOlapApi");
		serviceMap.put("TemplateExportAndImportService", "kd.epm.eb.service.TemplateExportAndImportServiceImpl");
		serviceMap.put("IAdjustExternalInvokeService", "kd.epm.eb.service.adjuest.AdjustExternalInvokeServiceImpl");
		serviceMap.put("ModelCacheService", "kd.epm.eb.service.ModelCacheServiceImpl");
		serviceMap.put("MemberQuoteService", "kd.epm.eb.service.memberQuote.MemberQuoteServiceImpl");
		serviceMap.put("TemplateExport", "kd.epm.eb.service.template.TemplateExportImpl");
		serviceMap.put("OlapDataQueryService", "kd.epm.eb.service.olap.OlapDataQueryServiceImpl");
		serviceMap.put("Olap2ShrekService", "kd.epm.eb.service.olap.Olap2ShrekServiceImpl");
		serviceMap.put("BcmCacheUpdateService", "kd.epm.eb.service.BcmCacheUpdateServiceImpl");
		serviceMap.put("ScriptUpdateService", "kd.epm.eb.service.ScriptUpdateServiceImpl");
		serviceMap.put("IAddMemberService", "kd.epm.eb.service.addMember.AddMemberServiceImpl");

		serviceMap.put("SyncMemberMSService", "kd.epm.eb.service.sync.SyncMemberMSServiceImpl");
		serviceMap.put("SyncBudgetDataMSService", "kd.epm.eb.service.sync.SyncBudgetDataMSServiceImpl");
		serviceMap.put("SyncQueryDataMSService", "kd.epm.eb.service.sync.SyncQueryDataMSServiceImpl");
		serviceMap.put("SyncBgmBudgetDataMSService", "kd.epm.eb.service.sync.SyncBgmBudgetDataMSServiceImpl");
		serviceMap.put("QueryControlRecordService", "kd.epm.eb.service.control.QueryControlRecordImpl");
		// The class name does not have to be under kd.epm.eb.service. This one is under
		// kd.epm.eb.olap.impl.bizrule, and the table stores whatever string is put.
		serviceMap.put("RuleCacheService", "kd.epm.eb.olap.impl.bizrule.RuleCacheService");
		
		serviceMap.put("MemberService", "kd.epm.eb.service.openapi.impl.MemberServiceImpl");
		serviceMap.put("ShrekService", "kd.epm.eb.service.openapi.data.ShrekServiceImpl");
		serviceMap.put("MPOlapService", "kd.epm.eb.service.openapi.MPOlapServiceImpl");

		serviceMap.put("MemberPermService", "kd.epm.eb.service.member.MemberPermServiceImpl");
		serviceMap.put("VersionCopyApiService", "kd.epm.eb.service.versioncopy.VersionCopyApiServiceImpl");
		serviceMap.put("DataIntegrationMSService", "kd.epm.eb.service.dataintegration.DataIntegrationMSServiceImpl");
		
		serviceMap.put("PropertyValueService", "kd.epm.eb.service.openapi.impl.PropertyValueServiceImpl");

		serviceMap.put("WorkFlowBizService", "kd.epm.eb.service.workflow.WorkFlowBizServiceImpl");
		serviceMap.put("ApproveBillService", "kd.epm.eb.service.approve.ApproveBillService");
		serviceMap.put("SyncCallBackService", "kd.epm.eb.business.easupgrade.sync.SyncCallBackServiceImpl");

		serviceMap.put("DataUploadMSService", "kd.epm.eb.service.upload.DataUploadMSServiceImpl");

		serviceMap.put("DataDecomposeService", "kd.epm.eb.business.decompose.service.DataDecomposeService");
		serviceMap.put("MemberPermBatchService", "kd.epm.eb.service.perm.MemberPermBatchServiceImpl");
		serviceMap.put("ManagerPermBatchService", "kd.epm.eb.service.perm.ManagerPermBatchServiceImpl");
		
		serviceMap.put("DataSetServiceImpl", "kd.epm.eb.service.openapi.impl.DataSetServiceImpl");
		serviceMap.put("DimensionServiceImpl", "kd.epm.eb.service.openapi.impl.DimensionServiceImpl");

		// DataSetService and DimensionService map to the same class names as the
		// DataSetServiceImpl and DimensionServiceImpl keys just above. Either key of each pair
		// therefore passes the identical string to getOrRegisterSingletonInstance. If one of these
		// implementations is renamed, both of its entries must be updated, or the two keys will
		// start to resolve differently.
		serviceMap.put("DataSetService", "kd.epm.eb.service.openapi.impl.DataSetServiceImpl");
		serviceMap.put("DimensionService", "kd.epm.eb.service.openapi.impl.DimensionServiceImpl");
		serviceMap.put("ReportSubmitService", "kd.epm.eb.service.report.ReportSubmitServiceImpl");
		serviceMap.put("RptSectionService", "kd.epm.eb.service.report.RptSectionServiceImpl");

		serviceMap.put("PredictService", "kd.epm.bcs.forecast.PredictService");
		serviceMap.put("RuleExecutionService", "kd.epm.eb.business.bizrule.RuleExecutionService");
		serviceMap.put("RuleExecCaseService", "kd.epm.eb.service.rule.RuleExecCaseService");
		serviceMap.put("ExamineMSService", "kd.epm.eb.service.examine.ExamineMSServiceImpl");
		serviceMap.put("RptExportMService", "kd.epm.eb.formplugin.report.excel.service.RptExportMService");

		serviceMap.put("EpbsBizCommonMsService", "kd.epm.eb.service.epbs.EpbsBizMsServiceImpl");
		serviceMap.put("GPTCallBackService", "kd.epm.eb.service.gpt.GPTCallBackServiceImpl");

		serviceMap.put("TaskFlowService", "kd.epm.eb.service.taskflow.TaskFlowService");
		
		serviceMap.put("TemplateService", "kd.epm.eb.spread.service.TemplateService");
		
		// The key starts with a lowercase letter and must be passed that way.
		// getService("UpdateOldMPermService") gets null from the map and throws.
		serviceMap.put("updateOldMPermService", "kd.epm.eb.service.autoupdate.updateOldMPermService");
		// model upgrade service
		serviceMap.put("BgmdBudgetPeriodDataUpgradeService", "kd.epm.eb.service.modelUpgrade.BgmdBudgetPeriodDataUpgradeServiceImpl");
		serviceMap.put("DataSetUpgradeService", "kd.epm.eb.service.dataset.DataSetUpgradeServiceImpl");
		serviceMap.put("DataDimUpgradeService", "kd.epm.eb.service.dataset.AddDefaultDimServiceImpl");
		serviceMap.put("AccountFormulaUpgradeService", "kd.epm.eb.service.dataset.UpdateAccountAddFormulaImpl");
		serviceMap.put("BgmdModelPermUpgradeService", "kd.epm.eb.service.modelUpgrade.BgmdModelPermUpgradeServiceImpl");
		serviceMap.put("BgmdFuncPermUpgradeService", "kd.epm.eb.service.modelUpgrade.BgmdFuncPermUpgradeServiceImpl");
		serviceMap.put("BgmdDataPermUpgradeService", "kd.epm.eb.service.modelUpgrade.BgmdDataPermUpgradeServiceImpl");
		serviceMap.put("BgmdRepeatMemberUpgradeService", "kd.epm.eb.service.modelUpgrade.BgmdRepeatMemberUpgradeServiceImpl");
		serviceMap.put("BgmdMetricUpgradeService", "kd.epm.eb.service.metric.BgmdMetricUpgradeServiceImpl");
		serviceMap.put("BgmdMetricUpdateService", "kd.epm.eb.service.modelUpgrade.BgmdMetricUpdateServiceImpl");
		serviceMap.put("BgmdTempCataLogUpService", "kd.epm.eb.service.modelUpgrade.BgmdTempCataLogUpServiceImpl");
		serviceMap.put("DimensionUpgradeService", "kd.epm.eb.service.dimension.DimensionUpgradeServiceImpl");
		serviceMap.put("ChangeTypeUpgradeService", "kd.epm.eb.service.dimension.ChangeTypeUpgradeServiceImpl");
		// ChangeTypeUpgradeService2 is a key of its own with a distinct class, not an alias of the
		// entry above it. A lookup of "ChangeTypeUpgradeService" never reaches this class.
		serviceMap.put("ChangeTypeUpgradeService2", "kd.epm.eb.service.dimension.ChangeTypeUpgradeService2Impl");
		serviceMap.put("ICViewUpgradeService", "kd.epm.eb.service.dimension.ICViewUpgradeServiceImpl");
		serviceMap.put("StructOfBillUpgradeService", "kd.epm.eb.service.controlUpgrade.StructOfBillUpgradeServiceImpl");
		serviceMap.put("WarningUpgradeService", "kd.epm.eb.service.controlUpgrade.WarningUpgradeServiceImpl");
		serviceMap.put("IEntityCurrencyUpgradeService", "kd.epm.eb.service.dimension.EntityCurrencyUpgradeServiceImpl");
		serviceMap.put("AddCurrencyUpgradeService", "kd.epm.eb.service.dataset.AddCurrencyServiceImpl");
		serviceMap.put("UpdateDataPerm4BizModelService", "kd.epm.eb.service.autoupdate.UpdateDataPerm4BizModelServiceImpl");
		serviceMap.put("TaskListUpgradeService", "kd.epm.eb.service.task.TaskListUpgradeServiceImpl");
		serviceMap.put("CurrencyService", "kd.epm.eb.service.currencyconvert.CurrencyServiceImpl");
		serviceMap.put("CurrencyUpNumberService", "kd.epm.eb.service.currencyconvert.CurrencyUpNumberServiceImpl");
		serviceMap.put("AccountUpgradeService", "kd.epm.eb.service.account.AccountUpgradeServiceImpl");
		serviceMap.put("EbModelUpgradeService", "kd.epm.eb.service.modelUpgrade.EbModelUpgradeServiceImpl");
		serviceMap.put("EbBcmDataUpdateService", "kd.epm.eb.service.modelUpgrade.EbBcmDataUpdateServiceImpl");
		serviceMap.put("EbBcmPermUpService", "kd.epm.eb.service.perm.EbBcmPermUpServiceImpl");
		serviceMap.put("BgtaskSuperviseUpService", "kd.epm.eb.service.perm.BgtaskSuperviseUpServiceImpl");
		serviceMap.put("BgtaskExecuteUpService", "kd.epm.eb.service.perm.BgtaskExecuteUpServiceImpl");
		serviceMap.put("EbChangeTypeSqlInsertMemUpService", "kd.epm.eb.service.modelUpgrade.EbChangeTypeSqlInsertMemUpServiceImpl");
		serviceMap.put("EbChangeTypeInsertDataIntegrationService", "kd.epm.eb.service.modelUpgrade.EbChangeTypeInsertDataIntegrationServiceImpl");
		serviceMap.put("EbPropertyUpService", "kd.epm.eb.service.modelUpgrade.EbCustomPropertyUpgradeServiceImpl");
		serviceMap.put("EbShareMemberUpdateService", "kd.epm.eb.service.modelUpgrade.EbShareMemberUpdateImpl");
		serviceMap.put("EbEntityCurrencyUpgradeService", "kd.epm.eb.service.dimension.EbEntityCurrencyUpgradeServiceImpl");
		serviceMap.put("BgmdDataTypeUpgradeService", "kd.epm.eb.service.dimension.DataTypeUpgradeServiceImpl");
		// The key is matched with its spelling exactly as written here, so callers must pass the
		// same spelling. The same holds for FixICViewMebmberUpgradeService on the next line.
		serviceMap.put("FixMebmberIdUpgradeService", "kd.epm.eb.service.viewmember.FixMebmberIdServiceImpl");
		serviceMap.put("FixICViewMebmberUpgradeService", "kd.epm.eb.service.viewmember.ContactOrgUpdateServiceImpl");
		serviceMap.put("VariableMemberUpgradeService", "kd.epm.eb.service.variable.VariableMemberUpgradeServiceImpl");
		serviceMap.put("ControlRecordService", "kd.epm.eb.service.controlUpgrade.ControlRecordServiceImpl");
		serviceMap.put("ViewRootMemberService", "kd.epm.eb.service.viewmember.ViewRootMemberServiceImpl");
		serviceMap.put("BudgetOccupationUpgradeService", "kd.epm.eb.service.memberUpgrade.BudgetOccupationUpgradeServiceImpl");
		serviceMap.put("CentralUpgradeService", "kd.epm.eb.service.memberUpgrade.CentralUpgradeServiceImpl");
		// This key and the one on the next line are lowercase, and the two map to classes whose
		// names differ from their keys. Searching callers for the class name will not reveal which
		// key they use.
		serviceMap.put("bussmodelupService", "kd.epm.eb.service.control.ControlRecordUpImpl");
		serviceMap.put("bussmodelupbillService", "kd.epm.eb.service.control.BussnessMoldeUpImpl");
		serviceMap.put("ControlColumFilterService", "kd.epm.eb.service.controlUpgrade.ControlColumFilterServiceImpl");
		serviceMap.put("FieldRegisterUpgradeService", "kd.epm.eb.service.controlUpgrade.FieldRegisterUpgradeServiceImpl");
		serviceMap.put("RptSchemeUpgradeService", "kd.epm.eb.service.scheme.RptSchemeUpgradeServiceImpl");
		serviceMap.put("BudgetControlUpgradeService", "kd.epm.eb.service.controlUpgrade.BudgetControlUpgradeServiceImpl");
		serviceMap.put("ApplicationScenarioUpgradeService", "kd.epm.eb.service.ApplicationScenarioUpgradeServiceImpl");
		serviceMap.put("OldTempTableAddColsService", "kd.epm.eb.service.apply.OldTempTableAddColsService");
		serviceMap.put("BgmdChangeTypeSqlInsertMemUpService", "kd.epm.eb.service.modelUpgrade.BgmdChangeTypeSqlInsertMemUpServiceImpl");
		serviceMap.put("ApprovePlanTransplantService", "kd.epm.eb.service.ApprovePlanTransplantServiceImpl");
		serviceMap.put("BgControlDimRuleUpService", "kd.epm.eb.service.BgControlDimRuleUpServiceImpl");
		serviceMap.put("ApproveBillUpdateService", "kd.epm.eb.service.approve.ApproveBillUpdateServiceImpl");
		serviceMap.put("WhiteListUpgrade", "kd.epm.eb.service.upgrade.WhiteListUpgradeImpl");
		serviceMap.put("DimMembPermUpdateService", "kd.epm.eb.service.modelUpgrade.DimMembPermUpdateServiceImpl");
		serviceMap.put("BgmPermControlDimUpService", "kd.epm.eb.service.modelUpgrade.BgmPermControlDimUpServiceImpl");
		serviceMap.put("ReportProcessNewService", "kd.epm.eb.service.newreport.ReportProcessNewServiceImpl");
		serviceMap.put("AnalyseSchemePreSetService", "kd.epm.eb.service.execAnalyse.AnalyseSchemePreSetServiceImpl");
		serviceMap.put("DimensionRelationService", "kd.epm.eb.service.DimensionRelationServiceImpl");
		serviceMap.put("TemplateRelationUpdateService", "kd.epm.eb.service.TemplateRelationUpdateServiceImpl");
		serviceMap.put("ControlTypeUserDefinedDimUpgrade", "kd.epm.eb.service.upgrade.ControlTypeUserDefinedDimUpgradeImpl");
		serviceMap.put("MemberTemplateQuoteUpdateService", "kd.epm.eb.service.memberQuote.MemberTemplateQuoteUpdateServiceImpl");
		serviceMap.put("MemberQuoteUpdateService", "kd.epm.eb.service.memberQuote.MemberQuoteUpdateServiceImpl");
		serviceMap.put("RepairedAdjustDataService", "kd.epm.eb.service.adjust.RepairedAdjustDataServiceImpl");
		serviceMap.put("LanguageUpgradeService", "kd.epm.eb.service.Language.LanguageUpgradeImpl");
		serviceMap.put("LanguageDimUpgradeService", "kd.epm.eb.service.Language.DimLanguageUpgradeImpl");
		serviceMap.put("CubeManagerUpgradeService", "kd.epm.eb.service.cube.CubeManagerUpgradeImpl");
		serviceMap.put("VersionDataValidationRecordUpService", "kd.epm.eb.service.VersionDataValidationRecordUpServiceImpl");
		serviceMap.put("AdjustMenuPermUpgradeService", "kd.epm.eb.service.adjuest.AdjustMenuPermUpgradeServiceImpl");
		serviceMap.put("TaskDispatchUpgradeService", "kd.epm.eb.service.TaskDispatchUpgradeServiceImpl");
		serviceMap.put("AdjustRuleEntityUpgradeService", "kd.epm.eb.service.defined.AdjustRuleEntityUpgradeServiceImpl");
		serviceMap.put("ControlRuleGroupUserDefineDimUpgradeService", "kd.epm.eb.service.upgrade.ControlRuleGroupUserDefineDimUpgradeImpl");
		serviceMap.put("ReportVarUpgradeService", "kd.epm.eb.service.rptvar.ReportVarUpgradeServiceImpl");
		serviceMap.put("BgFormula4BcmService", "kd.epm.eb.service.formula.BgFormula4BcmServiceImpl");
		serviceMap.put("RuleDenpUpgradeService", "kd.epm.eb.service.rule.RuleDenpUpgradeServiceImpl");
		serviceMap.put("ExamineEntityUpgradeService", "kd.epm.eb.service.defined.ExamineEntityUpgradeServiceImpl");
		serviceMap.put("OpenApiUpgradeService", "kd.epm.eb.service.openapi.upgrade.OpenApiUpgradeServiceImpl");
		serviceMap.put("AdjustBillRepairService", "kd.epm.eb.service.adjust.AdjustBillRepairServiceImpl");
		serviceMap.put("ControlRuleGroupDimAndOboMemberUpgradeService", "kd.epm.eb.service.upgrade.ControlRuleGroupDimAndOboMemberUpgradeImpl");
		serviceMap.put("VersionDataValidationSchemeOrgViewInfoUpService", "kd.epm.eb.service.VersionDataValidationSchemeOrgViewInfoUpServiceImpl");
		// AnalyseParameterUpgradeService is put again two lines below, with the same class name.
		// HashMap.put replaces the value of an existing key, so the later put decides the stored
		// value. Because both values currently match, lookups give the same result either way. If
		// only this line were edited, the edit would have no effect.
		serviceMap.put("AnalyseParameterUpgradeService", "kd.epm.eb.service.rptvar.AnalyseParameterUpgradeServiceImpl");
		serviceMap.put("KuaCubeUpgradeService", "kd.epm.eb.service.rule.KuaCubeUpgradeServiceImpl");
		serviceMap.put("AnalyseParameterUpgradeService", "kd.epm.eb.service.rptvar.AnalyseParameterUpgradeServiceImpl");
		serviceMap.put("ApproveTypeUpgradeService", "kd.epm.eb.service.approve.ApproveTypeUpgradeServiceImpl");
		serviceMap.put("ApproveBillSchemeUpgradeService", "kd.epm.eb.service.crosslibupdate.ApproveBillSchemeUpgradeImpl");
		serviceMap.put("ControlRuleGroupUserDefinedMemUpgradeService", "kd.epm.eb.service.upgrade.ControlRuleGroupUserDefinedMemUpgradeImpl");
		serviceMap.put("DimmateRuleUpgradeService", "kd.epm.eb.service.upgrade.DimmateRuleUpgradeImpl");
		serviceMap.put("MemberPermUpService", "kd.epm.eb.service.perm.MemberPermUpServiceImpl");
		serviceMap.put("TemplatePermUpgradeService", "kd.epm.eb.service.templateperm.TemplatePermUpgradeServiceImpl");
		// Here the key is identical to the simple class name, Impl suffix included. The same
		// pattern recurs for several keys below, such as SchemeAssignUpgradeImpl and
		// RuleCaseUpgradeImpl, and those keys must be passed with the suffix.
		serviceMap.put("DataLockUpgradeImpl", "kd.epm.eb.service.upgrade.DataLockUpgradeImpl");
		serviceMap.put("SchemeAssignUpgradeImpl", "kd.epm.eb.service.upgrade.SchemeAssignUpgradeImpl");
		serviceMap.put("TaskExecutorUpgradeService", "kd.epm.eb.service.TaskExecutorUpgradeServiceImpl");
		serviceMap.put("TaskDecomposeRootRecordUpgradeService", "kd.epm.eb.service.TaskDecomposeRootRecordUpgradeServiceImpl");
		serviceMap.put("TaskMonitorUpgradeService", "kd.epm.eb.service.TaskMonitorUpgradeServiceImpl");
		serviceMap.put("AdjustDecomposeUpgradeServiceImpl", "kd.epm.eb.service.AdjustDecomposeUpgradeServiceImpl");
		serviceMap.put("ApproveBillSortValUpService", "kd.epm.eb.service.approve.ApproveBillSortValUpServiceImpl");
		serviceMap.put("RuleCaseUpgradeImpl", "kd.epm.eb.service.upgrade.RuleCaseUpgradeImpl");
		serviceMap.put("UpgradeControlRecordService", "kd.epm.eb.service.control.UpgradeControlRecordImpl");
		serviceMap.put("ReceptMappingAddBusinessModelService", "kd.epm.eb.service.control.ReceptMappingAddBusinessModelImpl");
		serviceMap.put("CentralBillTypeUpgradeService", "kd.epm.eb.service.approve.CentralBillTypeUpgradeServiceImpl");
		serviceMap.put("ApproveBillViewUpgradeService", "kd.epm.eb.service.approve.ApproveBillViewUpgradeServiceImpl");
		serviceMap.put("DataIntegrationUpService", "kd.epm.eb.service.integration.DataIntegrationUpService");
		serviceMap.put("DimRelationRangeUpgradeService", "kd.epm.eb.service.dimension.DimRelationRangeUpgradeServiceImpl");
		serviceMap.put("TaskPackageOrderUpgradeService", "kd.epm.eb.service.task.TaskPackageOrderUpgradeServiceImpl");
		serviceMap.put("AnalysisService", "kd.epm.eb.service.analysis.AnalysisServiceImpl");
		serviceMap.put("ReportQueryCatalogUpgradeService", "kd.epm.eb.service.upgrade.ReportQueryCatalogUpgradeServiceImpl");
		serviceMap.put("ExamineUpgradeService", "kd.epm.eb.service.upgrade.ExamineUpgradeImpl");
		// These three keys end in Impl and point to classes under the upgrade.epbs subpackage.
		// Callers must pass the full Impl-suffixed key.
		serviceMap.put("ParamSetUpgradeServiceImpl", "kd.epm.eb.service.upgrade.epbs.ParamSetUpgradeServiceImpl");
		serviceMap.put("EpbsModelUpgradeServiceImpl", "kd.epm.eb.service.upgrade.epbs.EpbsModelUpgradeServiceImpl");
		serviceMap.put("EpbsOlapTraceLogUpgradeServiceImpl", "kd.epm.eb.service.upgrade.epbs.EpbsOlapTraceLogUpgradeServiceImpl");
		serviceMap.put("DiffanalyzeschemeMemberQuoteDeleteService", "kd.epm.eb.service.upgrade.DiffanalyzeschemeMemberQuoteDeleteServiceImpl");
		serviceMap.put("DelExecuteAnalyseSchemeMemQuoteService", "kd.epm.eb.service.upgrade.DelExecuteAnalyseSchemeMemQuoteServiceImpl");
		serviceMap.put("BGRPFuncPermUpService", "kd.epm.eb.service.BGRPFuncPermUpServiceImpl");
		serviceMap.put("BgmdViewMemUpgradeServiceImpl", "kd.epm.eb.service.modelUpgrade.BgmdViewMemUpgradeServiceImpl");
		serviceMap.put("OffsetRuleEntityViewUpgradeServiceImpl", "kd.epm.eb.service.offsetrule.OffsetRuleEntityViewUpgradeServiceImpl");
		serviceMap.put("ApproveBillPermUpgradeService", "kd.epm.eb.service.approve.ApproveBillPermUpgradeServiceImpl");
		serviceMap.put("ViewGroupPermUpgradeService", "kd.epm.eb.service.dimension.ViewGroupPermUpgradeServiceImpl");
		serviceMap.put("UpdateOldRuleService", "kd.epm.eb.service.rule.UpdateOldRuleService");
		// This is the last entry. Nothing in this class adds or removes entries after the static
		// block, so the set of names getService can resolve is fixed once the class has been
		// initialized.
		serviceMap.put("GrayLicenseUpgradeService", "kd.epm.eb.service.license.GrayLicenseUpgradeServiceImpl");
	}
	
	/**
	 * Looks up serviceName in the table and either throws or returns what
	 * TypesContainer.getOrRegisterSingletonInstance yields for the matching class name. For
	 * example, getService("CalcService") passes "kd.epm.eb.service.CalcServiceImpl" on, while
	 * getService("calcService") finds no entry and throws. The return type is Object, so a cast to
	 * the wrong type fails with ClassCastException at the caller, not here.
	 */
	public static Object getService(String serviceName) {
		// HashMap.get returns null for a key that was never put. It also returns null for a null
		// serviceName, because no null key is ever stored. Both cases lead to the exception below.
		String className = serviceMap.get(serviceName);
		// The message is built by ResManager.loadResFormat, with resource id ServiceFactory_0
		// under epm-eb-mservice and the given Chinese pattern, whose %s receives serviceName. A
		// missing "Foo" thus produces a message saying no service implementation was found for
		// Foo. RuntimeException is unchecked, so callers need no throws clause and the failure
		// propagates unless they catch it.
		if (className == null) {
			throw new RuntimeException(ResManager.loadResFormat("%s对应的服务实现未找到。",
					"ServiceFactory_0", "epm-eb-mservice", serviceName));
		}
		// This line is reached only for a key present in the table. The class name is passed on
		// unchanged, and this class keeps no cache of instances of its own. Creating or reusing
		// the returned object is left entirely to TypesContainer.
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
}
