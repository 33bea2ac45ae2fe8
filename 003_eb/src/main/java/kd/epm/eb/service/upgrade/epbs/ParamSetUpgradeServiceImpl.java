/*
 * Moves the old per-node parameter settings of each model into the preset-parameter store, and
 * runs only when no "ParamSetUpgrade" update record exists yet. beforeExecuteSqlWithResult opens a
 * new transaction, calls execute, and writes the update record with execute's count log. execute
 * maps each old "nodeId!!field" to a preset code, merges fields that share a code from the same
 * row into one JSON object, and keeps the newest value for each preset parameter and model. It
 * then deletes the models' existing rows and batch-inserts the migrated ones.
 */
package kd.epm.eb.service.upgrade.epbs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UpdateRecordHelper;

public class ParamSetUpgradeServiceImpl implements IUpgradeService{

	/**
	 * Returns success both when the upgrade runs and when it is skipped; when skipped, no log is
	 * set.
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        final UpgradeResult result = new UpgradeResult();

		// The record check, execute's delete and insert, and the record write all run inside this
		// new transaction.
		try (TXHandle tx = TX.requiresNew(ParamSetUpgradeServiceImpl.class.getSimpleName())) {
			try {
				// 只升级一次，升级后记录日志
				if(!UpdateRecordHelper.isUpdated("ParamSetUpgrade")){
					String log = execute();
					result.setLog(log);
					// The record is written only after execute returns, so a failed run leaves no
					// record and is tried again on the next upgrade.
					UpdateRecordHelper.addRecord("ParamSetUpgrade", log, null, true);;
				}
				result.setSuccess(true);
			}catch (Exception ex){
				result.setSuccess(false);
				// Each stack frame goes on its own CRLF-terminated line in the error info, while
				// only the exception message becomes the log.
				StackTraceElement[] arr = ex.getStackTrace();
				StringBuilder sb = new StringBuilder();
				for (StackTraceElement ele : arr){
					sb.append(ele.toString()).append("\r\n");
				}
				result.setLog(ex.getMessage());
				result.setErrorInfo(sb.toString());
				// Marks this transaction for rollback so it is not committed, and the exception is
				// not rethrown.
				tx.markRollback();
			}
		}

		return result;
	}

	// 需要将多个旧字段合并为一个对象保存的新参数编码
	private static final List<String> customParam = Arrays.asList("BG001", "BG004", "BG010", "BG011", "BG012", "BG015",
			"BG021", "BG029", "BG030", "BG031", "BG024", "EPM001", "BG039", "BG043");
	
	// 旧固定参数（节点id!!字段）与新预置参数编码的对应关系
	private static final Map<String, String> codeMap = new HashMap<>(16);
	static {
		// 预算维护和任务模块-预算参数
		codeMap.put("4!!adjust_small", "BG001");
		// Several old fields can map to one code: under node 4 both adjust_small and adjust_show
		// give BG001, which is listed in customParam, so both values are stored together in one
		// object.
		codeMap.put("4!!adjust_show", "BG001");
		codeMap.put("4!!budget_balance", "BG002");
		codeMap.put("4!!allow_negative", "BG003");
		codeMap.put("4!!allow_rowdim_same","BG051");
		codeMap.put("4!!allow_onorder_bill","BG052");

		codeMap.put("5!!adjust_small", "BG004");
		codeMap.put("5!!adjust_show", "BG004");
		codeMap.put("5!!budget_balance", "BG005");
		codeMap.put("5!!allow_negative", "BG006");
		codeMap.put("5!!allow_rowdim_same","BG053");
		codeMap.put("5!!allow_onorder_bill","BG054");

		// Nodes 4 and 6 share codes, so when a model has rows for both, the newer row's value wins
		// through the dedup in execute.
		codeMap.put("6!!adjust_small", "BG001");
		codeMap.put("6!!adjust_show", "BG001");
		codeMap.put("6!!budget_balance", "BG002");
		codeMap.put("6!!allow_negative", "BG003");
		codeMap.put("6!!allow_rowdim_same","BG051");
		codeMap.put("6!!allow_onorder_bill","BG052");
		codeMap.put("6!!on_order", "EB001");

		codeMap.put("7!!adjust_small", "BG004");
		codeMap.put("7!!adjust_show", "BG004");
		codeMap.put("7!!budget_balance", "BG005");
		codeMap.put("7!!allow_negative", "BG006");
		codeMap.put("7!!allow_rowdim_same","BG053");
		codeMap.put("7!!allow_onorder_bill","BG054");
		codeMap.put("7!!on_order", "EB002");

		// 维度设置
		codeMap.put("12!!rejectopinion", "BG007");
		codeMap.put("12!!rejectonreport", "BG034");
		codeMap.put("12!!rejectonreportworkflow", "BG050");
		codeMap.put("12!!shrink", "BG008");
		codeMap.put("12!!showlist", "BG009");
		codeMap.put("12!!adjust", "BG010");
		codeMap.put("12!!adjustleaf", "BG010");
		codeMap.put("12!!approveeditnoleafcell", "BG010");
		codeMap.put("12!!approveedit", "BG010");
		codeMap.put("12!!adjustnotleaf", "BG010");
		
		codeMap.put("14!!rejectopinion", "BG007");
		codeMap.put("14!!rejectonreport", "BG034");
		codeMap.put("14!!shrink", "BG008");
		codeMap.put("14!!showlist", "BG009");
		codeMap.put("14!!adjust", "BG010");
		codeMap.put("14!!adjustleaf", "BG010");
		codeMap.put("14!!approveeditnoleafcell", "BG010");
		codeMap.put("14!!approveedit", "BG010");
		codeMap.put("14!!adjustnotleaf", "BG010");

		// 主流程
		codeMap.put("11!!datalockswitch", "BG011");
		// Both fields go to BG011, which is in customParam, so they are kept as two keys of one
		// object.
		codeMap.put("11!!audittrail", "BG011"); //校核和批注
		codeMap.put("11!!reporttitle", "BG012");
		codeMap.put("11!!reporttabshowstatus", "BG013");
		codeMap.put("11!!editnoleafcell", "BG014");
		codeMap.put("11!!reportcolor", "BG015");
		codeMap.put("11!!unweavereportconfirm", "BG016");
		codeMap.put("11!!btnrecalcvisible", "BG017");
		codeMap.put("11!!lastselectpagemem", "BG049");
		codeMap.put("11!!forbidcommitparent","BG055");
		codeMap.put("11!!exportformatvalue","BG056");


		codeMap.put("16!!reporttitle", "BG012");
		codeMap.put("16!!reporttabshowstatus", "BG013");
		codeMap.put("16!!editnoleafcell", "BG014");
		codeMap.put("16!!reportcolor", "BG015");
		codeMap.put("16!!unweavereportconfirm", "BG016");
		codeMap.put("16!!btnrecalcvisible", "BG017");
		codeMap.put("16!!lastselectpagemem", "BG049");
		codeMap.put("16!!forbidcommitparent","BG055");
		codeMap.put("16!!exportformatvalue","BG056");

		codeMap.put("23!!nopagemumber", "BG018");
		codeMap.put("20!!nopagemumber", "BG018");

		codeMap.put("22!!entityfilterswitch", "BG028");
		codeMap.put("22!!checkdatalock", "BG035");
		codeMap.put("22!!orgpagesize", "BG036");
		codeMap.put("22!!checkmembperm1", "BG037");
		codeMap.put("22!!checkmembperm2", "BG038");
		codeMap.put("22!!checkbcmperm1", "BG047");
		codeMap.put("22!!checkbcmperm2", "BG048");

		codeMap.put("24!!entityfilterswitch", "BG028");
		codeMap.put("24!!checkdatalock", "BG035");
		codeMap.put("24!!orgpagesize", "BG036");
		codeMap.put("24!!checkbcmperm1", "BG047");
		codeMap.put("24!!checkbcmperm2", "BG048");

		// 预算管理参数
		codeMap.put("8!!reduce_adjust", "BGC001");
		codeMap.put("8!!reduce_redistribute", "BGC002");
		codeMap.put("8!!balancecheckprecision", "BGC003");
		codeMap.put("8!!balancecheckoccupation", "BGC004");
		codeMap.put("8!!lock_orgunit", "BGC005");

		// 流程和维度的规则参数
		codeMap.put("10!!partswitch", "BG019");
		codeMap.put("10!!execrulewhenopen", "BG020");
		codeMap.put("10!!smsswitch", "BG021");
		codeMap.put("10!!userid", "BG021");
		codeMap.put("10!!rule_release_max_times", "BG022");
		codeMap.put("10!!rulebatch_max_cell_amount", "BG023");
		codeMap.put("10!!custom_attribute_relation", "BG024");
		codeMap.put("10!!casetoexecution", "BG025");
		codeMap.put("10!!maxexecutetime", "BG026");
		codeMap.put("10!!collectresult", "BG027");
		codeMap.put("10!!shrek_page_type", "BG039");
		codeMap.put("10!!custom_shrek_page", "BG039");
		codeMap.put("10!!custom_shrek_cart_page", "BG039");
		codeMap.put("10!!custom_algo_page", "BG040");
		codeMap.put("10!!retryerrorcalc", "BG041");
		codeMap.put("10!!applybillruleswitch", "BG042");
		codeMap.put("10!!reportexportbatchexec","BG043");
		codeMap.put("10!!reportexportpage","BG043");
		codeMap.put("10!!right_check_cart","BG044");

		//预算表模版和预算申请单维度
		codeMap.put("13!!selecteddims", "BG029");
		codeMap.put("13!!longnamenumdisplay", "BG030");
		codeMap.put("13!!perioduserdefine", "BG033");
		
		codeMap.put("15!!selecteddims", "BG029");
		codeMap.put("15!!longnamenumdisplay", "BG030");
		codeMap.put("15!!perioduserdefine", "BG033");
		
		//高级设置
		codeMap.put("21!!storelevel", "BG031");
		
		//我的待办
		codeMap.put("17!!tasklist_permcontrol", "BG032");
		//大数据量处理增强
		codeMap.put("60!!pagesize","BG045");
		codeMap.put("60!!examine_prop_relation","BG046");
		//日志记录开关
		codeMap.put("123454321!!opendatalog","EPM001");

	}
	
	/**
	 * Returns a JSON map from new code to the number of rows migrated for it, which the caller
	 * stores as the upgrade log.
	 */
	public String execute() {
		Map<String, Long> newCodeIdMap = new HashMap<>(16);
		// The IN list has one placeholder per codeMap entry, so repeated codes are sent more than
		// once. Codes with no preset row get no entry in newCodeIdMap.
		DataSet presetDs = DB.queryDataSet(ParamSetUpgradeServiceImpl.class.getSimpleName(), BgBaseConstant.epm, "select fid,fnumber from t_epbs_preset_param where fnumber in (" + SqlBatchUtils.getBatchParamsSql(codeMap.size()) + ")", codeMap.values().toArray());
		try {
			while (presetDs != null && presetDs.hasNext()) {
				Row param = presetDs.next();
				newCodeIdMap.put(param.getString("fnumber"), param.getLong("fid"));
			}
		} finally {
			if (presetDs != null) {
				presetDs.close();
			}
		}

		// Holds "presetParamId!!modelId" keys already queued, so each preset parameter is inserted
		// at most once per model.
		Set<String> exists = new HashSet<>(16);
		List<Object[]> newParamValues = new ArrayList<>(10);
		
		Map<String,Integer> paramUpgradeCountMap = new HashMap<>(16);

		//模型id收集
		Set<Long> modelIds = new HashSet<>(16);

		//查询旧参数，按修改时间倒序，同一模型同一参数只取最新的一条
		DataSet settingDs = DB.queryDataSet(ParamSetUpgradeServiceImpl.class.getSimpleName(), BgBaseConstant.epm, "select fid,fnodeid,fmodelid,fparams,fcreatedate,fmodifydate from t_eb_param_setting order by fmodifydate desc");
		try {
			while (settingDs != null && settingDs.hasNext()) {
				Row param = settingDs.next();
				long nodeId = param.getLong("fnodeid");
				long modelId = param.getLong("fmodelid");
				String params = param.getString("fparams");
				// Skipped rows do not add their model to modelIds, so their model's existing rows
				// are not deleted.
				if(StringUtils.isEmpty(params) || IDUtils.isEmptyLong(modelId)){
					continue;
				}
				modelIds.add(modelId);
				// 新的参数
				Map<String, Object> newParamMap = new HashMap<>(16);
				// fparams holds a JSON object keyed by old field name, e.g.
				// {"userid":...,"smsswitch":true}.
				Map<String, Object> paramMap = SerializationUtils.fromJsonString(params, Map.class);
				for(Map.Entry<String, Object> entry : paramMap.entrySet()) {
					// For example, node 10 and field "userid" give the key "10!!userid", which
					// maps to BG021. Fields with no mapping are dropped.
					String newParamCode = codeMap.get(nodeId + "!!" + entry.getKey());
					if(newParamCode==null){
						continue;
					}
					if(customParam.contains(newParamCode)){
						// All fields of one row that share a merged code go into one object under
						// their old field names. Booleans inside it stay true/false, because the
						// 1/0 conversion below is never reached for these codes.
						JSONObject jsonObject = (JSONObject) newParamMap.computeIfAbsent(newParamCode, key -> new JSONObject());
						jsonObject.put(entry.getKey(), entry.getValue());
						/**
						 * 多选基础资料类型保存成了数组形式，如：{"4!!reportcolor": [{"fvaluecolor":"#F7F3DE","fbasedataid":{"id":6274161163228767232,"name":{"zh_CN":"阿米巴1"}}}]}
						 * 这里单选文本也是对象形式，如 ：{"4!!customshrekpage": {"id":"123","name":{"zh_CN":"阿米巴1"}}}
						 * 所以这里需要判断对象格式
						 */
						if(entry.getValue() instanceof Map){
							Map value = (Map) entry.getValue();
							// A Map value is replaced by its "id". Without an id, the original map
							// is kept.
							if(value.get("id") != null){
								jsonObject.put(entry.getKey(), value.get("id"));
							}
						} else if(entry.getValue() instanceof Collection){
							// A collection becomes a list of the long ids found at
							// element.fbasedataid.id. Elements without that shape are left out of
							// the list. For an empty collection the loop never runs, so the
							// original value stays.
							Collection values = (Collection) entry.getValue();
							List<Long> ids = new ArrayList<>(values.size());
							for (Object value : values) {
								if(value instanceof Map){
									Map mapValue = (Map) value;
									if(mapValue.get("fbasedataid") instanceof Map){
										Map fbasedataid = (Map) mapValue.get("fbasedataid");
										if(fbasedataid.get("id") != null){
											// The parsed id may be any numeric type and is
											// widened to a long.
											ids.add(((Number) fbasedataid.get("id")).longValue());
										}
									}
								}
								jsonObject.put(entry.getKey(), ids);
							}
						}
						continue;
					}
					// 布尔值转换为1/0
					if (entry.getValue() instanceof Boolean){
						// For example, true is stored as 1 and false as 0.
						if ((Boolean)entry.getValue()){
							newParamMap.put(newParamCode, 1);
						}else{
							newParamMap.put(newParamCode, 0);
						}
						continue;
					}
					// All other values are kept as parsed and are turned into strings when queued.
					newParamMap.put(newParamCode,entry.getValue());
				}
				for (Map.Entry<String, Object> entry : newParamMap.entrySet()) {
					Long newParamId = newCodeIdMap.get(entry.getKey());
					// Because rows arrive newest first, the first row to reach a given parameter
					// and model wins, and older rows are ignored for it.
					if(exists.add(newParamId + "!!" + modelId)){
						Object paramValue = entry.getValue();
						// Merged values are JSONObject, which is a Map, so they are written as
						// JSON text. Other values go through String.valueOf, e.g. 1 becomes "1".
						if (paramValue instanceof Map){
							paramValue = SerializationUtils.toJsonString(entry.getValue());
						}else{
							paramValue = String.valueOf(paramValue);
						}
						// Counts one more migrated row for this code, starting from 0 on its first
						// use.
						Integer count = paramUpgradeCountMap.getOrDefault(entry.getKey(),0);
						paramUpgradeCountMap.put(entry.getKey(),count +1);
						// The element order matches the insert columns: fid is the preset
						// parameter id, then fmodelid, a new global id for fentryid, the old row's
						// fmodifydate as fmodifytime, and the value.
						newParamValues.add(new Object[]{newParamId, modelId, GlobalIdUtil.genGlobalLongId(), param.get("fmodifydate"), paramValue});
					}
				}
			}
		} finally {
			if (settingDs != null) {
				settingDs.close();
			}
		}

		//先删除这些模型的参数，再插入升级的参数
		if(modelIds.size()>0){
			// Removes all current rows of every collected model before inserting, including models
			// whose settings produced no mapped parameter. Rows with model id 0 are excluded.
			DB.execute(BgBaseConstant.epm,"delete from t_epbs_param_set where fmodelid !=0 and fmodelid in ( " + SqlBatchUtils.getBatchParamsSql(modelIds.size()) + " )",modelIds.toArray());
		}

		if (newParamValues.size() > 0) {
			// All migrated rows are inserted in one batch, after the delete above.
			DB.executeBatch(BgBaseConstant.epm,"insert into t_epbs_param_set(fid,fmodelid,fentryid,fmodifytime,fparams) values (?,?,?,?,?)", newParamValues);
		}
		
		return SerializationUtils.toJsonString(paramUpgradeCountMap);

	}
	

}
