/*
 * Exposes budget-control operations as a service facade: most methods build a new
 * BgControlCallerImpl for each call and forward to it, so calls share no state. Balance queries
 * turn the returned IBudgetBalance items into maps and serialize the list to JSON, rethrowing
 * serialization failures as KDBizException. The member-balance entry points first load the model's
 * dimensions in dseq order and collect each dimension's member numbers. They then fill default
 * members into every request map, reject any member a dimension does not contain, and delegate
 * with the month period type only. The control-setting checks all go through getControlParam,
 * which validates its inputs before reading the manager parameters.
 */
package kd.epm.eb.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.epm.eb.common.enums.BgControlSettingTypeEnum;
import kd.epm.eb.common.enums.ControlMessageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.utils.EntityUtils;
import kd.epm.eb.common.utils.ModelUtils;
import kd.epm.eb.common.utils.OpBizRuleUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.control.BgContParamUtils;
import kd.epm.eb.control.BgControlCallerImpl;
import kd.epm.eb.control.IBgControlCaller;
import kd.epm.eb.control.eums.ControlCauseEnum;
import kd.epm.eb.control.eums.ControlResultEnum;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.face.IControlParameter;
import kd.epm.eb.control.face.IControlResult;
import kd.epm.eb.control.face.IResultCause;
import kd.epm.eb.control.impl.CalcMemberParameter;
import kd.epm.eb.control.impl.ControlParameter;
import kd.epm.eb.control.impl.QueryBalanceImpl;
import kd.epm.eb.control.utils.BgControlUtils;
import kd.epm.eb.control.utils.QueryFieldByBill;

/**
 * 预算控制 接口实现-eb
 */
public class BgControlServiceImpl implements BgControlService {

	@Override
	public Object requestBudget(String entityNumber, String bizId, String operationKey) {
		// The caller's result is returned untouched; the caller object is discarded after this
		// single request.
		IBgControlCaller call = new BgControlCallerImpl();
		return call.requestBudget(entityNumber, bizId, operationKey);
	}
	
	@Override
	public Object requestBudget(String entityNumber, String bizId, String operationKey, boolean isToJson) {
		IBgControlCaller call = new BgControlCallerImpl();
		// Only the number and alias of the overall result are kept, so the causes in the control
		// result never reach the JSON.
		IControlResult iControlResult = call.requestBudget(entityNumber, bizId, operationKey);
		// A HashMap is used, so the order of the two keys in the JSON text is not fixed.
		Map<String, Object> map = new HashMap<>();
		map.put("number", iControlResult.getResult().getNumber());
		map.put("alias", iControlResult.getResult().getAlias());
		String json = null;
		try {
			json = JSONUtils.toString(map);
		} catch (IOException e) {
			// Only the message survives; the IOException is rethrown as a business exception so
			// callers see one exception type.
			throw new KDBizException(e.getMessage());
		}
		return json;
	}

	@Override
	public Object requestBudget(DynamicObject bizObj, String operationKey) {
		IBgControlCaller call = new BgControlCallerImpl();
		return call.requestBudget(bizObj, operationKey);
	}
	
	/**
	 * Same as the two-argument object variant, but also passes an upstream id to the caller; it
	 * carries no Override, so it is only reachable through this class.
	 */
	public Object requestBudget1(DynamicObject bizObj, String operationKey,String upstreamId) {
		IBgControlCaller call = new BgControlCallerImpl();
		return call.requestBudget(bizObj, operationKey,upstreamId);
	}

	@Override
	public Object specialBudget(DynamicObject bizObj, String operation) {
		IBgControlCaller call = new BgControlCallerImpl();
		return call.specialBudget(bizObj, operation);
	}
	
	@Override
	public Object negativeBudget(DynamicObject bizObj, String operation) {
		IBgControlCaller call = new BgControlCallerImpl();
		return call.negativeBudget(bizObj, operation);
	}
	
	@Override
	public Object negativeBudget(String entityNumber, String bizId, String operation) {
		IBgControlCaller call = new BgControlCallerImpl();
		return call.negativeBudget(entityNumber, bizId, operation);
	}

	@Override
	public void returnBudget(String entityNumber, String bizId, String operationKey) {
		IBgControlCaller call = new BgControlCallerImpl();
		call.returnBudget(entityNumber, bizId, operationKey);
	}

	@Override
	public String queryBalance(DynamicObject bizObj) {
		// A null object or one without an entity type yields null, not an empty JSON array, so
		// callers must handle both null and "[]".
		if (bizObj == null || bizObj.getDataEntityType() == null) {
			return null;
		}
		
		IBgControlCaller caller = new BgControlCallerImpl();
		
		Collection<IBudgetBalance> balances = caller.queryBalance(bizObj);
		
		String jsonStr = null;
		try {
			// Sized to the result; each balance becomes a map in iteration order, and an empty
			// collection serializes to "[]".
			Collection<Map<String, Object>> tmpColls = new ArrayList<>(balances.size());
			for (IBudgetBalance balance : balances) {
				tmpColls.add(balance.toMap());
			}
			jsonStr = JSONUtils.toString(tmpColls);
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
		
		return jsonStr;
	}

	@Override
	public String queryBalance(String entityNumber, String bizId) {
		// Missing entity number or id returns null without querying.
		if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(bizId)) {
			return null;
		}
		
		IBgControlCaller caller = new BgControlCallerImpl();

		Collection<IBudgetBalance> balances = caller.queryBalance(entityNumber, bizId);
		
		String jsonStr = null;
		try {
			Collection<Map<String, Object>> tmpColls = new ArrayList<>(balances.size());
			for (IBudgetBalance balance : balances) {
				tmpColls.add(balance.toMap());
			}
			jsonStr = JSONUtils.toString(tmpColls);
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
		
		return jsonStr;
	}

	@Override
	public String queryMemBalance(Long modelId, List<Map<String, String>> members) {
		Collection<String> types = new ArrayList<>();
		// The model is read only to decide below whether intercompany and scenario defaults are
		// forced.
		BizModel model = ModelUtils.getBizModel(modelId);
		List<Dimension> dimensionByModel = new ArrayList<>(16);
		Map<String,List<String>> allDimensionMem = new HashMap<>(16);

		QFBuilder builder = new QFBuilder();
		QFilter qfModel = new QFilter("model", "=", modelId);
		builder.add(qfModel);
		// Loads every dimension row of the model, ordered by dseq, with the fields
		// Dimension.loadFromDynamicobject needs.
		DynamicObjectCollection dims = QueryServiceHelper.query("epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel, issysdimension", builder.toArrays(), "dseq");
		dims.forEach(dim->{
			Dimension dimension1 = Dimension.loadFromDynamicobject(dim);
			// The model id is set on each Dimension from the argument rather than taken from the
			// query row.
			dimension1.setModelId(modelId);
			dimensionByModel.add(dimension1);
		});

		//所有维度成员
		for (Dimension dimension : dimensionByModel) {
			// Each dimension's members live in the entity named by its member model; only their
			// numbers are kept, for the membership check below.
			DynamicObjectCollection dimensions = QueryServiceHelper.query(dimension.getMemberModel(), "id,number",
																		  new QFilter[]{new QFilter("dimension", "=", dimension.getId())});
			List<String> list =  new ArrayList<>(16);
			for (DynamicObject dynamicObject : dimensions) {
				list.add(dynamicObject.getString("number"));
			}
			// Keyed by dimension number, so request maps must use dimension numbers as keys for a
			// value to be checked.
			allDimensionMem.put(dimension.getNumber(),list);
		}

		//检查维度是否存在
		for (Map<String, String> map : members) {
			// AuditTrail gets a default only when the caller left it out; a caller-supplied value
			// is kept.
			if (!map.containsKey(SysDimensionEnum.AuditTrail.getNumber())) {
				map.put(SysDimensionEnum.AuditTrail.getNumber(), "EntityInput");
			}
			// For these models InternalCompany and Scenario are overwritten even if the caller set
			// them, and the caller's maps are changed in place.
			if (model.isEBByModel()) {
				map.put(SysDimensionEnum.InternalCompany.getNumber(), "ICNone");
				map.put(SysDimensionEnum.Scenario.getNumber(), "NoScenario");
			}
			// Every model dimension is checked against the request. Keys absent from the map give
			// a null value and pass, and map keys that match no dimension number are never
			// checked.
			Iterator<Map.Entry<String, List<String>>> mapEntryIterator = allDimensionMem.entrySet().iterator();
			while (mapEntryIterator.hasNext()) {
				Map.Entry<String, List<String>> mapEntry = mapEntryIterator.next();
				String value = map.get(mapEntry.getKey());
				// Example: with members ["M1","M2"] recorded for dimension D, a request holding
				// D=M3 throws, while one holding D=M1 or no D at all passes; contains is a linear
				// scan of the list.
				if (value != null && !mapEntry.getValue().contains(value)) {
					// The first invalid pair stops the whole request; no balance is queried for
					// any map.
					throw new KDBizException(ResManager.loadResFormat("维度%1不存在维度成员%2。", "BgControlServiceImpl_0", "epm-eb-mservice",  mapEntry.getKey(), value));
				}
			}
		}

		// Only the monthly setting type is requested.
		types.add(BgControlSettingTypeEnum.MONTH.getNumber());
		// Goes through the three-argument queryBalance, which queries via QueryBalanceImpl with
		// centralized querying left at its default.
		return queryBalance(modelId, members, types);
	}

	@Override
	public String queryMemBalance(Long modelId, List<Map<String, String>> members, Long bussinessModelId) {
		// Same dimension loading and member validation as the two-argument variant; only the final
		// delegation differs.
		Collection<String> types = new ArrayList<>();
		BizModel model = ModelUtils.getBizModel(modelId);
		List<Dimension> dimensionByModel = new ArrayList<>(16);
		Map<String,List<String>> allDimensionMem = new HashMap<>(16);

		QFBuilder builder = new QFBuilder();
		QFilter qfModel = new QFilter("model", "=", modelId);
		builder.add(qfModel);

		DynamicObjectCollection dims = QueryServiceHelper.query("epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel, issysdimension",
																builder.toArrays(), "dseq");
		dims.forEach(dim->{
			Dimension dimension1 = Dimension.loadFromDynamicobject(dim);
			dimension1.setModelId(modelId);
			dimensionByModel.add(dimension1);
		});

		//所有维度成员
		for (Dimension dimension : dimensionByModel) {
			DynamicObjectCollection dimensions = QueryServiceHelper.query(dimension.getMemberModel(), "id,number", new QFilter[]{new QFilter("dimension", "=", dimension.getId())});
			List<String> list =  new ArrayList<>(16);
			for (DynamicObject dynamicObject : dimensions) {
				list.add(dynamicObject.getString("number"));
			}
			allDimensionMem.put(dimension.getNumber(),list);
		}

		//检查维度是否存在
		for (Map<String, String> map : members) {
			if (!map.containsKey(SysDimensionEnum.AuditTrail.getNumber())) {
				map.put(SysDimensionEnum.AuditTrail.getNumber(), "EntityInput");
			}
			if (model.isEBByModel()) {
				map.put(SysDimensionEnum.InternalCompany.getNumber(), "ICNone");
				map.put(SysDimensionEnum.Scenario.getNumber(), "NoScenario");
			}
			Iterator<Map.Entry<String, List<String>>> mapEntryIterator = allDimensionMem.entrySet().iterator();
			while (mapEntryIterator.hasNext()) {
				Map.Entry<String, List<String>> mapEntry = mapEntryIterator.next();
				String value = map.get(mapEntry.getKey());
				if (value != null && !mapEntry.getValue().contains(value)) {
					throw new KDBizException(ResManager.loadResFormat("维度%1不存在维度成员%2。", "BgControlServiceImpl_0", "epm-eb-mservice", mapEntry.getKey(), value));
				}
			}
		}

		types.add(BgControlSettingTypeEnum.MONTH.getNumber());
		// Passes the business model id to the four-argument queryBalance, which runs with the
		// query-rule flag set to false.
		return queryBalance(modelId, members, types, bussinessModelId);
	}

	@Override
	public String queryMemberBalance(Long modelId, List<Map<String, String>> members, Boolean hasSetQueryRule) {
		// Same validation again; hasSetQueryRule must be non-null because
		// queryBalanceWithoutCentralized unboxes it.
		Collection<String> types = new ArrayList<>();
		BizModel model = ModelUtils.getBizModel(modelId);
		List<Dimension> dimensionByModel = new ArrayList<>(16);
		Map<String,List<String>> allDimensionMem = new HashMap<>(16);

		QFBuilder builder = new QFBuilder();
		QFilter qfModel = new QFilter("model", "=", modelId);
		builder.add(qfModel);
		DynamicObjectCollection dims = QueryServiceHelper.query("epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel, issysdimension",
																builder.toArrays(), "dseq");
		dims.forEach(dim->{
			Dimension dimension1 = Dimension.loadFromDynamicobject(dim);
			dimension1.setModelId(modelId);
			dimensionByModel.add(dimension1);
		});

		//所有维度成员
		for (Dimension dimension : dimensionByModel) {
			DynamicObjectCollection dimensions = QueryServiceHelper.query(dimension.getMemberModel(), "id,number", new QFilter[]{new QFilter("dimension", "=", dimension.getId())});
			List<String> list =  new ArrayList<>(16);
			for (DynamicObject dynamicObject : dimensions) {
				list.add(dynamicObject.getString("number"));
			}
			allDimensionMem.put(dimension.getNumber(),list);
		}

		//检查维度是否存在
		for (Map<String, String> map : members) {
			if (!map.containsKey(SysDimensionEnum.AuditTrail.getNumber())) {
				map.put(SysDimensionEnum.AuditTrail.getNumber(), "EntityInput");
			}
			if (model.isEBByModel()) {
				map.put(SysDimensionEnum.InternalCompany.getNumber(), "ICNone");
				map.put(SysDimensionEnum.Scenario.getNumber(), "NoScenario");
			}
			Iterator<Map.Entry<String, List<String>>> mapEntryIterator = allDimensionMem.entrySet().iterator();
			while (mapEntryIterator.hasNext()) {
				Map.Entry<String, List<String>> mapEntry = mapEntryIterator.next();
				String value = map.get(mapEntry.getKey());
				if (value != null && !mapEntry.getValue().contains(value)) {
					throw new KDBizException(ResManager.loadResFormat("维度%1不存在维度成员%2。", "BgControlServiceImpl_0", "epm-eb-mservice", mapEntry.getKey(), value));
				}
			}
		}

		types.add(BgControlSettingTypeEnum.MONTH.getNumber());
		return queryBalanceWithoutCentralized(modelId, members, types, hasSetQueryRule);
	}

	@Override
	public String queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types) {
		// modelId is unboxed for the zero check, so it must be non-null; zero or no members
		// returns null.
		if (modelId == 0L || members == null || members.isEmpty()) {
			return null;
		}
		
		IControlParameter parameter = new ControlParameter();
		// The members and types travel inside CalcMemberParameter, which QueryBalanceImpl reads to
		// compute the balances.
		parameter.setCalcParameter(new CalcMemberParameter(modelId, members, types));
		
		Collection<IBudgetBalance> balances = new QueryBalanceImpl(parameter).queryMemberBalance();
		
		String jsonStr = null;
		
		try {
			Collection<Map<String, Object>> tmpColls = new ArrayList<>(balances.size());
			for (IBudgetBalance balance : balances) {
				tmpColls.add(balance.toMap());
			}
			jsonStr = JSONUtils.toString(tmpColls);
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
		
		return jsonStr;
	}

	/**
	 * 查询预算键值占用余额
	 * @param modelId 指定联查模型
	 * @param members 维度成员参数
	 * @param types 期间参数
	 * @param businessModelId 业务模型id
	 * @return java.lang.String
	 */
	@Override
	public String queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types, Long businessModelId) {
		// Fixes the query-rule flag to false and reuses the five-argument path.
		return queryBalance(modelId, members, types, false, businessModelId);
	}

	/**
	 * 查询预算键值占用余额
	 * @param modelId 指定联查模型
	 * @param members 维度成员参数
	 * @param types 期间参数
	 * @param hasQuerySetRule 是否影响控制查询规则
	 * @param businessModelId 业务模型id
	 * @return java.lang.String
	 */
	@Override
	public String queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types, boolean hasQuerySetRule, Long businessModelId) {
		// Same guard as the other model-based queries: zero model or no members returns null.
		if (modelId == 0L || members == null || members.isEmpty()) {
			return null;
		}

		try {
			// The sixth argument is passed as false. Any exception in querying or serializing, not
			// only IOException, is rethrown as a KDBizException carrying just its message.
			Collection<IBudgetBalance> balances = new BgControlCallerImpl().queryBalance(modelId, members, types, hasQuerySetRule, false, businessModelId);
			Collection<Map<String, Object>> tmpColls = new ArrayList<>(balances.size());
			for (IBudgetBalance balance : balances) {
				tmpColls.add(balance.toMap());
			}
			return JSONUtils.toString(tmpColls);
		} catch (Exception e) {
			throw new KDBizException(e.getMessage());
		}
	}

	@Override
	public String queryBalanceWithoutCentralized(Long modelId, List<Map<String, String>> members, Collection<String> types, Boolean hasSetQueryRule) {
		if (modelId == 0L || members == null || members.isEmpty()) {
			return null;
		}
		
		IControlParameter parameter = new ControlParameter();
		// Turning centralized querying off before the calc parameter is set is the only difference
		// from the three-argument queryBalance path.
		parameter.setQueryCentralized(false);
		// The rule flag is unboxed here, so a null Boolean fails at this point.
		parameter.setCalcParameter(new CalcMemberParameter(modelId, members, types, hasSetQueryRule.booleanValue()));
		
		Collection<IBudgetBalance> balances = new QueryBalanceImpl(parameter).queryMemberBalance();
		
		String jsonStr = null;
		
		try {
			Collection<Map<String, Object>> tmpColls = new ArrayList<>(balances.size());
			for (IBudgetBalance balance : balances) {
				tmpColls.add(balance.toMap());
			}
			jsonStr = JSONUtils.toString(tmpColls);
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
		
		return jsonStr;
	}

	@Override
	public void closeBudget(String entityNumber, String bizId, String operationKey) {
		// All three values are required; if any is empty the call returns silently and nothing is
		// closed.
		if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(bizId) || StringUtils.isEmpty(operationKey)) {
			return;
		}
		IBgControlCaller caller = new BgControlCallerImpl();
		caller.closeBudget(entityNumber, bizId, operationKey);
	}

	@Override
	public void reopenBudget(String entityNumber, String bizId, String operation) {
		// Only entity number and id are checked; the operation is forwarded even when empty.
		if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(bizId)) {
			return;
		}
		IBgControlCaller caller = new BgControlCallerImpl();
		caller.reopenBudget(entityNumber, bizId, operation);
	}

	@Override
	public boolean isControl(String entityNumber, Long orgUnitId) {
		// getControlParam may throw for bad input; BgContParamUtils reads the control flag from
		// the returned array, as do the three checks below.
		return BgContParamUtils.isControl(getControlParam(entityNumber, orgUnitId));
	}

	@Override
	public boolean isShowBalance(String entityNumber, Long orgUnitId) {
		return BgContParamUtils.isShowBalance(getControlParam(entityNumber, orgUnitId));
	}

	@Override
	public boolean isShowCheckMemPermission(String entityNumber, Long orgUnitId) {
		return BgContParamUtils.isShowCheckMemPermission(getControlParam(entityNumber, orgUnitId));
	}

	@Override
	public boolean isShowBeyondMessage(String entityNumber, Long orgUnitId) {
		return BgContParamUtils.isShowBeyondMessage(getControlParam(entityNumber, orgUnitId));
	}

	/**
	 * Shared by the four flag checks. Empty entity number, or a null or zero org unit, fails fast
	 * with a KDBizException instead of reading parameters.
	 */
	public boolean[] getControlParam(String entityNumber, Long orgUnitId) {
		if (StringUtils.isEmpty(entityNumber)) {
			throw new KDBizException("entityNumber is null.");
		}
		
		if (orgUnitId == null || orgUnitId == 0L) {
			throw new KDBizException("orgUnitId is null.");
		}
		
		return BgContParamUtils.getManagerParam(entityNumber, orgUnitId);
	}

	@Override
	public void clearCentralizedCache(Long modelId) {
	}

	@Override
	public void clearCentralizedCache(Long modelId, Long dimensionId) {
	}

	@Override
	public JSONObject isBeyond(final DynamicObject[] bizObjs, final String operationKey) {

		// Objects are checked in order and the method returns at the first one over budget with a
		// matching cause, so later objects are not checked. If none qualifies, including results
		// over budget without either cause, it returns null.
		for (final DynamicObject bizObj : bizObjs) {
			final IBgControlCaller call = new BgControlCallerImpl();
			// The entity number is taken per object, so the message is built for that object's own
			// entity.
			final String entityNumber = EntityUtils.getEntityNumber(bizObj);
			final IControlResult controlResult = call.isBeyond(bizObj, operationKey);

			final JSONObject jsonObject = new JSONObject();
			if (controlResult.getResult() == ControlResultEnum.BEYOND) {
				List<IResultCause> cause = controlResult.getCause();
				Boolean showBeyondMessage = controlResult.getShowBeyondMessage();
				// Both branches build their message with the beyond-budget tip type.
				String typeNumber = ControlMessageTypeEnum.BEYOND_BUDGET_TIP.getNumber();
				// BYOND causes are checked before PERMIT ones, so when both are present only the
				// BYOND causes are reported and canBeyond is "false".
				if (cause.stream().anyMatch(c -> c.getCause() == ControlCauseEnum.BYOND)) {
					List<IResultCause> beyondCauses = cause.stream().filter(c -> c.getCause() == ControlCauseEnum.BYOND).collect(Collectors.toList());
					jsonObject.put("message", BgControlUtils.getControlMessage(beyondCauses, entityNumber, showBeyondMessage, typeNumber));
					// canBeyond is stored as the string "false" or "true", not as a boolean.
					jsonObject.put("canBeyond", "false");
					return jsonObject;
				} else if (cause.stream().anyMatch(c -> c.getCause() == ControlCauseEnum.PERMIT)) {
					// Reached only when there is no BYOND cause; only the PERMIT causes feed the
					// message.
					List<IResultCause> permitCauses = cause.stream().filter(c -> c.getCause() == ControlCauseEnum.PERMIT).collect(Collectors.toList());
					jsonObject.put("message", BgControlUtils.getControlMessage(permitCauses, entityNumber, showBeyondMessage, typeNumber));
					jsonObject.put("canBeyond", "true");
					return jsonObject;
				}

			}
		}
		return null;
	}

	@Override
	public String checkOperation(String entityNumber) {
		// Delegates the check of the entity's operation rules to OpBizRuleUtils and returns its
		// text unchanged.
		return OpBizRuleUtils.checkOperation(entityNumber);
	}

	@Override
	public void releaseBudget(String entityNumber, String bizId, String entryId) {
		final IBgControlCaller caller = new BgControlCallerImpl();
		// Releases budget at the level of one entry of the bill, identified by entryId.
		caller.releaseEntryBudget(entityNumber, bizId, entryId);
	}

	@Override
	public void budgetRollBack(String entityNumber, Set<String> bizIds) {
		// Passes a null request id; the three-argument overload lets the caller supply one.
		new BgControlCallerImpl().budgetRollBack(entityNumber, bizIds, null);
	}

	@Override
	public void budgetRollBack(String entityNumber, Set<String> bizIds, String requestId) {
		new BgControlCallerImpl().budgetRollBack(entityNumber, bizIds, requestId);
	}

	@Override
	public void requestSuccess(String entityNumber, Set<String> bizIds) {
		// As with rollback, this overload forwards a null request id.
		new BgControlCallerImpl().requestSuccess(entityNumber, bizIds, null);
	}

	@Override
	public void requestSuccess(String entityNumber, Set<String> bizIds, String requestId) {
		new BgControlCallerImpl().requestSuccess(entityNumber, bizIds, requestId);
	}

	@Override
	public Set<String> getQueryField(String entityNumber) {
		// Returns the default query fields of the entity as computed by QueryFieldByBill with the
		// flags true and false.
		return QueryFieldByBill.queryFieldByDefault(entityNumber, true, false);
	}

	@Override
	public boolean isSimpleField(String entityNumber) {
		return QueryFieldByBill.isSimpleField(entityNumber);
	}
}
