/*
 * Validates the parameter map of an open API call and loads what it names into an ApiObject: the
 * model, user, dimension, business model, datasets, view, member list, dimension list, rows to
 * save, query filters and currency. verify runs one private check per requested key, in the order
 * the keys are given. Later checks read fields that earlier ones set, so modelNumber has to come
 * first. Member calls then go through dealOpenApi, which turns the member maps into Excel VOs with
 * tranMembers, saves them with MemberExcelImportHandler and refreshes dimension versions and
 * caches when anything succeeds. Each instance keeps its own permission sets, model cache helper,
 * simple-name flag and exclusion set, so one instance serves one model and one dimension.
 */
package kd.epm.eb.service.openapi.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.DimMembPermVerHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.pojo.UserInfo;
import kd.epm.eb.common.shrek.util.ShrekDataUtils;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.dimension.action.IAction;
import kd.epm.eb.olap.service.view.bean.utils.MemberVoUtils;
import kd.epm.eb.olap.service.view.bean.vo.AccountMemberExcelVO;
import kd.epm.eb.olap.service.view.bean.vo.EntityMemberExcelVO;
import kd.epm.eb.olap.service.view.bean.vo.IMemberVO;
import kd.epm.eb.olap.service.view.bean.vo.MemberExcelVO;
import kd.epm.eb.olap.service.view.context.MemberOperEnum;
import kd.epm.eb.olap.service.view.context.MemberOperationSourceEnum;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;
import kd.epm.eb.olap.service.view.handler.MemberExcelImportHandler;
import kd.epm.eb.olap.service.view.valid.ValidResult;
import kd.epm.eb.service.openapi.ApiObject;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractImpl {

	/**
	 * One logger is shared by every subclass; executeAction writes its timing line here, and the
	 * verify steps log exceptions here before they replace them with a generic business error.
	 */
	public static final Log log = LogFactory.getLog(AbstractImpl.class);

	/**
	 * Supplied by the caller; this class only hands it out through getStats, and executeAction
	 * builds its own separate LogStats.
	 */
	private final LogStats stats;

	protected LogStats getStats() {
		return stats;
	}

	public AbstractImpl(@NotNull LogStats stats) {
		// Marked NotNull but not checked, so a null reaches subclasses through getStats.
		this.stats = stats;
		// Leaves the flag unset, so the first call to hasSimpleName works it out from the
		// ApiObject given at that time.
		hasSimpleName = null;
	}

	/**
	 * 第一步 数据验证
	 * @param params
	 * @param verifyKeys
	 * @param type
	 * @param compel
	 * @see :modelNumber/dimNumber/busModelNumber/datasetNumber/viewNumber/members/dimensions/shrekSaveData/shrekQueryData/currencyNumber
	 * @return
	 */
	public ApiObject verify(@NotNull Map<String, Object> params, @NotNull String[] verifyKeys, Type type, boolean compel) {
		// Passing a null ApiObject makes the full overload create a new one, so this form always
		// starts from an empty result.
		return verify(params, verifyKeys, null, type, compel);
	}

	/**
	 * 第一步 数据验证
	 * @param params
	 * @param verifyKeys
	 * @param apiObject
	 * @param type
	 * @param compel
	 * @see :modelNumber/dimNumber/busModelNumber/datasetNumber/viewNumber/members/dimensions/shrekSaveData/shrekQueryData/currencyNumber
	 * @return
	 */
	public ApiObject verify(@NotNull Map<String, Object> params, @NotNull String[] verifyKeys, ApiObject apiObject, Type type, boolean compel) {
		// A caller can pass an ApiObject from an earlier verify call, so a second set of keys adds
		// to fields that are already loaded instead of starting again.
		if (apiObject == null) {
			apiObject = new ApiObject();
		}
		// Keys are checked in array order, and unknown keys match no case and are skipped.
		// verifyBusModel picks its view from dimNumber, verifyView needs busModel,
		// verifyDimensions needs model and datasetNumber, and shrekSaveData needs dimensions and
		// busModel, so each key has to come after the ones it depends on.
		for (String verifyKey : verifyKeys) {
			switch (verifyKey) {
				case "modelNumber":
					// The caller's user is loaded before the model so that later permission checks
					// can use it; a missing or unknown user is not an error here.
					verifyBase(params, apiObject);
					verifyModel(params, apiObject);
					break;
				case "dimNumber":
					//校验维度
					verifyDimension(params, apiObject, type);
					break;
				case "busModelNumber":
					verifyBusModel(params, apiObject, compel);
					break;
				case "datasetNumber":
					verifyDataset(params, apiObject, compel);
					break;
				case "viewNumber":
					verifyView(params, apiObject, compel);
					break;
				case "members":
					verifyMembers(params, apiObject, type, compel);
					break;
				case "dimensions":
					verifyDimensions(params, apiObject, compel);
					break;
				case "shrekSaveData":
					verifyShrekSaveData(params, apiObject);
					break;
				case "shrekQueryData":
					verifyShrekQueryData(params, apiObject);
					break;
				case "currencyNumber":
					verifyCurrency(params, apiObject);
					break;
			}
		}
		return apiObject;
	}

	protected void executeAction(@NotNull IAction action, boolean hasDoAction) {
		// Each action gets a fresh "budget-log" stats object, separate from the one given to the
		// constructor, and it is written to the log in the finally block even when the action
		// throws.
		LogStats stats = new LogStats("budget-log : ");
		stats.add("begin-" + action.getActionKey());
		action.setStats(stats);
		try {
			// With hasDoAction set, beforeAction is skipped and doAction runs at once. Otherwise
			// beforeAction runs first, and the action goes on only when it is not a callback and
			// isBeforeAction reports true.
			if (hasDoAction) {
				executeAction(action);
			} else {
				action.beforeAction();
				if (!action.isCallBack() && action.isBeforeAction()) {
					executeAction(action);
				}
			}
		} finally {
			stats.addInfo("end-" + action.getActionKey());
			log.info(stats.toString());
		}
	}

	protected void executeAction(@NotNull IAction action) {
		// afterAction sits in a finally block, so it runs after doAction even when doAction
		// throws; the exception still reaches the caller.
		try {
			action.doAction();
		} finally {
			action.afterAction();
		}
	}

	private void verifyBase(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject) {
		// userNumber is optional. When it is absent, user stays unset and the save and query
		// checks fall back to UserUtils.getUserId().
		apiObject.userNumber = (String) params.get("userNumber");
		if (StringUtils.isNotEmpty(apiObject.userNumber)) {
			apiObject.user = UserUtils.getUserInfo(apiObject.userNumber);
			// getUserInfo returning null only adds a log line. The call keeps going with the
			// current user's id and no error is raised.
			if (apiObject.user != null) {
				log.info("perm-userNumber:" + apiObject.userNumber);
			} else {
				log.info("perm-userNumber is null or user is disable.");
			}
		}

	}

	/**
	 * 体系验证
	 *
	 * @param params
	 * @param apiObject
	 */
	private void verifyModel(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject) {
		// The model is matched on shownumber, not number, and read through the cache. An empty
		// value or no match stops the whole verify with a business exception.
		apiObject.modelNumber = (String) params.get("modelNumber");
		if (StringUtils.isEmpty(apiObject.modelNumber)) {
			throw new KDBizException(ResManager.loadKDString("体系编码为空或者数据格式有误。", "CommonApi_3", "epm-eb-mservice"));
		}
		QFBuilder builder = new QFBuilder();
		builder.add("shownumber", "=", apiObject.modelNumber);
		apiObject.model = BusinessDataServiceHelper.loadSingleFromCache("epm_model", builder.toArray());
		if (apiObject.model == null) {
			throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
		}

	}

	/**
	 * 效验业务模型
	 *
	 * @param params
	 * @param apiObject
	 */
	private void verifyBusModel(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject, boolean compel) {
		// Models for which hasEbModel is true have no business model to resolve, so the parameter
		// is ignored for them.
		if (apiObject.hasEbModel()) {
			return;
		}
		apiObject.busModelNumber = (String) params.get("busModelNumber");
		// compel only makes an empty number an error. With compel false and no number, nothing
		// below runs and busModel stays null.
		if (StringUtils.isEmpty(apiObject.busModelNumber) && compel) {
			throw new KDBizException(ResManager.loadKDString("业务模型编码为空或者数据格式有误。", "CommonApi_12", "epm-eb-mservice"));
		}
		if (StringUtils.isNotEmpty(apiObject.busModelNumber)) {
			// The model check repeats here because modelNumber may not be among the keys, or may
			// come after this one.
			if (apiObject.model == null) {
				throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
			}

			QFBuilder builder = new QFBuilder();
			builder.add("model", "=", apiObject.model.getLong("id"));
			builder.add("number", "=", apiObject.busModelNumber);
			apiObject.busModel = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", "id,number,name", builder.toArray());
			if (apiObject.busModel == null) {
				throw new KDBizException(ResManager.loadResFormat("业务模型“%1”不存在。", "CommonApi_14", "epm-eb-mservice", apiObject.busModelNumber));
			}

			apiObject.busModelId = apiObject.busModel.getLong("id");
			// Every dataset linked to the business model is put into datasetMap by number and into
			// datasetIdMap by id, so later steps can find one by its datasetNumber.
			List<Long> datasetIds = BusinessModelServiceHelper.getInstance().queryDataSetIds(apiObject.busModelId);
			if (!datasetIds.isEmpty()) {
				Map<Object, DynamicObject> datasets = BusinessDataServiceHelper.loadFromCache("eb_dataset", "id,name,number",
						new QFilter[]{new QFilter("id", "in", datasetIds)});
				for (DynamicObject dataset : datasets.values()) {
					apiObject.datasetMap.put(dataset.getString("number"), dataset);
					apiObject.datasetIdMap.put(dataset.getLong("id"), dataset);
				}
			}
			// Uses the edit view set on the business model for the current dimension. dimNumber is
			// only filled by the dimNumber key, so that key must come earlier for a view to be
			// chosen here.
			Map<String, Long> viewIds = BusinessModelServiceHelper.getEditViewIds(apiObject.busModelId);
			if (viewIds.containsKey(apiObject.dimNumber)) {
				Long viewId = viewIds.get(apiObject.dimNumber);
				// An id that isNotNull rejects, or a view that no longer loads, leaves any view
				// already set in place.
				if (IDUtils.isNotNull(viewId)) {
					DynamicObject _view = BusinessDataServiceHelper.loadSingleFromCache(viewId, "eb_dimensionview");
					if (_view != null) {
						apiObject.view = _view;
					}
				}
			}
		}
	}

	private void verifyDataset(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject, boolean compel) {
		if (apiObject.hasEbModel()) {
			return;
		}
		apiObject.datasetNumber = (String) params.get("datasetNumber");
		// For models that isNewEBByModel accepts, the dataset is always "default" and the request
		// value is discarded.
		if (BizModel.isNewEBByModel(apiObject.model)) {
			apiObject.datasetNumber = "default";
		}
		if (StringUtils.isEmpty(apiObject.datasetNumber) && compel) {
			throw new KDBizException(ResManager.loadKDString("请按要求填写“数据集编码”。", "CommonApi_8", "epm-eb-mservice"));
		}
		if (StringUtils.isNotEmpty(apiObject.datasetNumber)) {
			if (apiObject.model == null) {
				throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
			}
			QFBuilder builder = new QFBuilder();
			builder.add("model", "=", apiObject.model.getLong("id"));
			builder.add("number", "=", apiObject.datasetNumber);
			DynamicObject dataset = BusinessDataServiceHelper.loadSingleFromCache("eb_dataset", "id,number,name", builder.toArray());
			if (dataset == null) {
				throw new KDBizException(ResManager.loadResFormat("数据集“%1”不存在。", "CommonApi_15", "epm-eb-mservice", apiObject.datasetNumber));
			}
			// Both maps are cleared first, so after this check they hold only the named dataset,
			// even if verifyBusModel had loaded all of the business model's datasets.
			apiObject.datasetMap.clear();
			apiObject.datasetIdMap.clear();
			apiObject.datasetMap.put(dataset.getString("number"), dataset);
			apiObject.datasetIdMap.put(dataset.getLong("id"), dataset);
			// When no business model was named, it is taken from the dataset, so later checks that
			// need busModelId can still run.
			if (apiObject.busModel == null) {
				apiObject.busModel = DatasetServiceHelper.getBusModelObjByDataset(dataset.getLong("id"));
				if (apiObject.busModel != null) {
					apiObject.busModelId = apiObject.busModel.getLong("id");
					apiObject.busModelNumber = apiObject.busModel.getString("number");
				}
			}
		}
	}

	/**
	 * Dimensions whose members a MOVE call may not relocate; filled once when the class loads and
	 * read only by verifyDimension.
	 */
	private static final Set<String> notMoveDims = new HashSet<String>();

	static {
		notMoveDims.add(SysDimensionEnum.BudgetPeriod.getNumber());
		notMoveDims.add(SysDimensionEnum.Year.getNumber());
		notMoveDims.add(SysDimensionEnum.Currency.getNumber());
		notMoveDims.add(SysDimensionEnum.InternalCompany.getNumber());
		notMoveDims.add(SysDimensionEnum.Metric.getNumber());
	}

	private void verifyDimension(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject, Type type) {
		// Always required and always needs the model. Unlike the other keys, it has no compel
		// flag.
		apiObject.dimNumber = (String) params.get("dimNumber");
		if (StringUtils.isEmpty(apiObject.dimNumber)) {
			throw new KDBizException(ResManager.loadKDString("维度编码为空或者数据格式有误。", "CommonApi_9", "epm-eb-mservice"));
		}
		if (apiObject.model == null) {
			throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
		}
		QFBuilder builder = new QFBuilder();
		builder.add("model", "=", apiObject.model.getLong("id"));
		builder.add("number", "=", apiObject.dimNumber);
		// The dimension number is looked up inside the model's own id, so the same number in
		// another model never matches.
		apiObject.dimension = BusinessDataServiceHelper.loadSingleFromCache("epm_dimension", builder.toArray());
		if (apiObject.dimension == null) {
			throw new KDBizException(ResManager.loadResFormat("维度“%1”不存在。", "CommonApi_10", "epm-eb-mservice", apiObject.dimNumber));
		}
		// Rules that depend on the call type come after the dimension has loaded. UPDATE is
		// refused for InternalCompany, ADDNEW for Currency, ADDNEW for ChangeType only when the
		// model is an EB model, and MOVE for the dimensions in notMoveDims.
		if (type == Type.UPDATE && SysDimensionEnum.InternalCompany.getNumber().equals(apiObject.dimNumber)) {
			throw new KDBizException(ResManager.loadResFormat("维度“%1”不允许修改成员。", "CommonApi_50", "epm-eb-mservice", apiObject.dimNumber));
		}
		if (type == Type.ADDNEW && apiObject.hasEbModel() && SysDimensionEnum.ChangeType.getNumber().equals(apiObject.dimNumber)) {
			throw new KDBizException(ResManager.loadResFormat("维度“%1”不允许新增成员。", "CommonApi_52", "epm-eb-mservice", apiObject.dimNumber));
		}
		if (type == Type.ADDNEW && SysDimensionEnum.Currency.getNumber().equals(apiObject.dimNumber)) {
			throw new KDBizException(ResManager.loadResFormat("维度“%1”不允许新增成员。", "CommonApi_52", "epm-eb-mservice", apiObject.dimNumber));
		}
		//这些维度的成员不允许移动
		if (type == Type.MOVE && notMoveDims.contains(apiObject.dimNumber)) {
			throw new KDBizException(ResManager.loadResFormat("维度“%1”不允许移动成员。", "CommonApi_51", "epm-eb-mservice", apiObject.dimNumber));
		}
	}

	private void verifyView(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject, boolean compel) {
		// No view is needed for dimensions listed in View.NoViewDimNums, or when isEBByModel
		// accepts the model; view and viewNumber then keep whatever earlier checks set.
		if (View.NoViewDimNums.contains(apiObject.dimNumber)
				|| ((apiObject.model != null && BizModel.isEBByModel(apiObject.model)))) {
			return;
		}
		apiObject.viewNumber = (String) params.get("viewNumber");
		// Only a missing key triggers the fallback: the view that the business model (or the
		// model's default business model) assigns to this dimension. An empty string skips both
		// the fallback and the lookup below, so "" with compel true passes with no view.
		if (apiObject.viewNumber == null) {
			DynamicObject busModel = apiObject.busModel;
			if (busModel == null) {
				busModel = BusinessModelServiceHelper.getInstance().getDefaultBusModel(apiObject.model.getLong("id"), null);
			}
			Map<String, Long> viewIds = BusinessModelServiceHelper.getViewIds(busModel.getLong("id"));
			Long viewId = viewIds.get(apiObject.dimNumber);
			if (IDUtils.isNotNull(viewId)) {
				apiObject.view = BusinessDataServiceHelper.loadSingleFromCache(viewId, "eb_dimensionview");
				if (apiObject.view != null) {
					apiObject.viewNumber = apiObject.view.getString("number");
				}
			}
		}
		if (apiObject.viewNumber == null && compel) {
			throw new KDBizException(ResManager.loadKDString("视图编码为空或者数据格式有误。", "CommonApi_7", "epm-eb-mservice"));
		}
		// The lookup by number runs only when no view was found yet, for example when the number
		// came from the request rather than from the business model.
		if (StringUtils.isNotEmpty(apiObject.viewNumber) && apiObject.view == null) {
			if (apiObject.model == null) {
				throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
			}
			if (apiObject.dimension == null) {
				throw new KDBizException(ResManager.loadResFormat("维度“%1”不存在。", "CommonApi_10", "epm-eb-mservice", apiObject.dimNumber));
			}
			// A view number counts only inside this model and dimension; a view with the same
			// number on another dimension is not found.
			QFBuilder builder = new QFBuilder();
			builder.add("model", "=", apiObject.model.getLong("id"));
			builder.add("dimension", "=", apiObject.dimension.getLong("id"));
			builder.add("number", "=", apiObject.viewNumber);
			DynamicObject _view = BusinessDataServiceHelper.loadSingleFromCache("eb_dimensionview", builder.toArray());
			if (_view == null) {
				throw new KDBizException(ResManager.loadResFormat("视图“%1”不存在。", "CommonApi_11", "epm-eb-mservice", apiObject.viewNumber));
			}
			apiObject.view = _view;
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void verifyMembers(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject, Type type, boolean compel) {
		// Members can be a list of maps, with number and, for ADDNEW and MOVE, parent, or a list
		// of plain member numbers. A non-list value is accepted only as described below.
		Object _object = params.get("members");
		if (_object == null) {
			if (compel) {
				throw new KDBizException(ResManager.loadKDString("维度成员参数为空或者数据格式有误。", "CommonApi_16", "epm-eb-mservice"));
			}
		} else {
			if (_object instanceof List) {
				boolean hasMap = false;
				try {
					String _number;
					String _parent;
					List members = (List) _object;
					for (Object member : members) {
						if (member instanceof Map) {
							// Only lists with at least one map are stored in apiObject.members;
							// lists of strings are checked but not kept. tranMembers then reads
							// the stored list.
							hasMap = true;
							_number = (String) ((Map<String, Object>) member).get("number");
							if (StringUtils.isEmpty(_number)) {
								throw new KDBizException(ResManager.loadKDString("维度成员编码参数为空。", "CommonApi_18", "epm-eb-mservice"));
							}
							if (type == Type.ADDNEW || type == Type.MOVE) {
								_parent = (String) ((Map<String, Object>) member).get("parent");
								if (StringUtils.isEmpty(_parent)) {
									throw new KDBizException(
											ResManager.loadResFormat("维度成员编码(%1)的父成员编码不能为空或者格式不正确。", "CommonApi_23", "epm-eb-mservice", _number));
								}
							}
						} else if (member instanceof String) {
							if (StringUtils.isEmpty((String) member)) {
								throw new KDBizException(ResManager.loadKDString("维度成员编码参数为空。", "CommonApi_18", "epm-eb-mservice"));
							}
						} else {
							// With compel false, elements that are neither map nor string are let
							// through and stay in the stored list.
							if (compel) {
								throw new KDBizException(ResManager.loadKDString("维度成员参数为空或者数据格式有误。", "CommonApi_16", "epm-eb-mservice"));
							}
						}
					}
					if (hasMap) {
						apiObject.members = members;
					}
				} catch (Exception ex) {
					log.error("verifyMembers-error:", ex);
					throw new KDBizException(ResManager.loadKDString("维度成员参数为空或者数据格式有误。", "CommonApi_16", "epm-eb-mservice"));
				}
			} else if (_object instanceof String) {
				// A single string is accepted only for QUERY calls or when compel is false, and it
				// is not stored.
				if (type != Type.QUERY && compel) {
					throw new KDBizException(ResManager.loadKDString("维度成员参数为空或者数据格式有误。", "CommonApi_16", "epm-eb-mservice"));
				}
			} else {
				if (compel) {
					throw new KDBizException(ResManager.loadKDString("维度成员参数为空或者数据格式有误。", "CommonApi_16", "epm-eb-mservice"));
				}
			}
		}
	}

	private void verifyDimensions(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject, boolean compel) {
		Object value = params.get("dimensions");
		// A String[] is used as it is. A list is copied with each element trimmed to a string, so
		// ["Account ", "Entity"] becomes {"Account", "Entity"}.
		if (value instanceof String[]) {
			apiObject.dimensions = (String[]) value;
		} else if (value instanceof List) {
			try {
				@SuppressWarnings("unchecked")
				List<Object> tmpList = (List<Object>) value;
				apiObject.dimensions = new String[tmpList.size()];
				for (int i = 0, size = tmpList.size(); i < size; i++) {
					apiObject.dimensions[i] = StringUtils.toTrimString(tmpList.get(i));
				}
			} catch (Exception ex) {
				log.error("verifyDimensions-error:", ex);
				throw new KDBizException(ResManager.loadKDString("维度编码为空或者数据格式有误。", "CommonApi_9", "epm-eb-mservice"));
			}
		} else if (compel) {
			throw new KDBizException(ResManager.loadKDString("维度编码为空或者数据格式有误。", "CommonApi_9", "epm-eb-mservice"));
		}
		// With compel false and no dimensions given, the field stays null and the count and set
		// checks are skipped. When they run, the model must already be loaded.
		if (apiObject.dimensions != null) {
			IModelCacheHelper modelCacheHelper = getModelCache(apiObject.model.getLong("id"));
			String[] dimensionNums;
			if (apiObject.hasEbModel()) {
				SqlBuilder sql = new SqlBuilder();
				// For EB models the request has to list every dimension of the model, so the row
				// count of t_eb_dimension for that model must equal the array length.
				sql.append("select fid from t_eb_dimension where fmodelid = ?", apiObject.model.getLong("id"));
				Set<Long> dimensionIds = Sets.newHashSetWithExpectedSize(apiObject.dimensions.length);
				try (
						DataSet ds = DB.queryDataSet("queryDimensions", BgBaseConstant.epm, sql);
				) {
					if (ds != null) {
						for (Row row : ds) {
							dimensionIds.add(row.getLong("fid"));
						}
					}
				}
				if (dimensionIds.size() != apiObject.dimensions.length) {
					throw new KDBizException(ResManager.loadResFormat("数据集“%1”关联的维度与传入的维度参数数量不一致，请检查。", "CommonApi_26", "epm-eb-mservice", apiObject.datasetNumber));
				}
				dimensionNums = modelCacheHelper.getDimensionNums();
			} else {
				DynamicObject dataset = apiObject.datasetMap.get(apiObject.datasetNumber);
				if (dataset == null) {
					throw new KDBizException(ResManager.loadResFormat("数据集“%1”不存在。", "CommonApi_15", "epm-eb-mservice", apiObject.datasetNumber));
				}
				SqlBuilder sql = new SqlBuilder();
				sql.append("select fdatasetdim from t_eb_datasetdim where fid = ?", dataset.getLong("id"));
				Set<Long> dimensionIds = Sets.newHashSetWithExpectedSize(apiObject.dimensions.length);
				try (
						DataSet ds = DB.queryDataSet("queryDimensions", BgBaseConstant.epm, sql);
				) {
					if (ds != null) {
						for (Row row : ds) {
							dimensionIds.add(row.getLong("fdatasetdim"));
						}
					}
				}
				// For other models the request carries one more dimension than the dataset's
				// dimension rows, e.g. a dataset with 8 rows in t_eb_datasetdim needs 9 dimension
				// numbers.
				if (dimensionIds.size() + 1 != apiObject.dimensions.length) {
					throw new KDBizException(ResManager.loadResFormat("数据集“%1”关联的维度与传入的维度参数数量不一致，请检查。", "CommonApi_26", "epm-eb-mservice", apiObject.datasetNumber));
				}
				dimensionNums = modelCacheHelper.getDimensionNums(dataset.getLong("id"));
			}
			// After the count check, the numbers must match as sets in both directions; order is
			// free, and apiObject.dimensions keeps the caller's order, which saved rows must then
			// follow.
			Set<String> srcDims = Arrays.stream(dimensionNums).collect(Collectors.toSet());
			Set<String> inDims = Arrays.stream(apiObject.dimensions).collect(Collectors.toSet());
			if (!srcDims.containsAll(inDims) || !inDims.containsAll(srcDims)) {
				throw new KDBizException(ResManager.loadResFormat("数据集“%1”关联的维度与传入的维度参数编码不一致，请检查。", "CommonApi_27", "epm-eb-mservice", apiObject.datasetNumber));
			}
		}
	}

	/**
	 * 效验data
	 * @param params
	 * @param apiObject
	 */
	private void verifyShrekSaveData(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject) {
		// Each saved row is [value, member of dimensions[0], member of dimensions[1], ...], so the
		// dimensions key must be verified earlier. With dimensions {"Account","Entity"}, a valid
		// row is [100.5, "A01", "E01"].
		Object value = params.get("data");
		if (!(value instanceof List)) {
			throw new KDBizException(ResManager.loadKDString("保存的数据不能为空或者格式不正确。", "CommonApi_28", "epm-eb-mservice"));
		}
		List<?> tmpList = (List<?>) value;
		if (tmpList.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("保存的数据不能为空或者格式不正确。", "CommonApi_28", "epm-eb-mservice"));
		}
		boolean hasEbModel = apiObject.hasEbModel();
		Object[] values;
		try {
			Member member = null;
			Long _modelId = apiObject.model.getLong("id");
			IModelCacheHelper modelCacheHelper = getModelCache(_modelId);
			List<Object[]> _shrekData;
			// Outside EB models a business model is required, because members are looked up in the
			// views of that business model.
			if (!hasEbModel && apiObject.busModel == null) {
				throw new KDBizException(ResManager.loadKDString("请按要求填写“业务模型”。", "CommonApi_34", "epm-eb-mservice"));
			}
			Long _busModelId = apiObject.busModelId;
			Long _viewId = apiObject.view != null ? apiObject.view.getLong("id") : null;
			Long userId = apiObject.user != null ? apiObject.user.getId() : UserUtils.getUserId();
			String dimension;
			String memberNumber;
			Map<String, List<Long>> viewsByBusModel;// <dimname,viewids>
			List<Long> views;
			_shrekData = Lists.newArrayListWithExpectedSize(tmpList.size());
			for (int i = 0, size = tmpList.size(); i < size; i++) {
				value = tmpList.get(i);
				if (value instanceof Object[]) {
					values = (Object[]) value;
				} else if (value instanceof List) {
					values = ((List<?>) value).toArray();
				} else {
					throw new KDBizException(ResManager.loadKDString("保存的数据格式不正确。", "CommonApi_29", "epm-eb-mservice"));
				}
				// A row must have exactly one more element than there are dimensions; for 3
				// dimensions a row of 4 passes and a row of 3 is refused.
				if ((values.length - 1) != apiObject.dimensions.length) {
					throw new KDBizException(ResManager.loadKDString("保存的数据长度不正确。", "CommonApi_30", "epm-eb-mservice"));
				}
				try {
					// Only checks that the first element converts to a decimal; the row keeps the
					// original object, not the converted value.
					ConvertUtils.toDecimal(values[0]);
				} catch (Throwable ex) {
					throw new KDBizException(ResManager.loadKDString("保存的数据的度量值必须为数值格式。", "CommonApi_32", "epm-eb-mservice"));
				}
				for (int j = 1, valueCount = values.length; j < valueCount; j++) {
					memberNumber = values[j] != null ? values[j].toString() : null;
					if (memberNumber == null) {
						throw new KDBizException(ResManager.loadKDString("保存的数据的维度成员编码不能为空。", "CommonApi_31", "epm-eb-mservice"));
					}
					// 成员是否存在
					if (!hasEbModel && modelCacheHelper != null) {
						dimension = apiObject.dimensions[j - 1];
						viewsByBusModel = modelCacheHelper.getViewGroupViewsByBusModel(_busModelId);
						if (viewsByBusModel != null) {
							views = viewsByBusModel.get(dimension);
							if (CollectionUtils.isNotEmpty(views)) {
								for (Long view : views) {
									member = modelCacheHelper.getMember(dimension, view, memberNumber);
									if (member != null) {
										break;
									}
								}
							} else {
								member = modelCacheHelper.getMember(dimension, 0L, memberNumber);
							}
						} else {
							member = modelCacheHelper.getMember(dimension, 0L, memberNumber);
						}
						if (member == null) {
							throw new KDBizException(ResManager.loadResFormat("维度成员“%1”不存在。", "CommonApi_17", "epm-eb-mservice", memberNumber));
						}
						if (!member.isLeaf()) {
							throw new KDBizException(ResManager.loadResFormat("维度成员“%1”不是明细成员。", "CommonApi_49", "epm-eb-mservice", memberNumber));
						}
					}

				}
				// Write permission is checked once per row after all of its members have passed;
				// one refused row stops the whole batch, and no rows are kept.
				if (!verifyPermission(userId, _modelId, _busModelId, _viewId, apiObject.dimensions, values)) {
					throw new KDBizException(ResManager.loadResFormat("用户“%1”没有保存的数据“%2”的写入权限。", "CommonApi_33", "epm-eb-mservice"));
				}
				_shrekData.add(values);
			}
			// Rows are stored only after every row has passed, so a failed call leaves saveData
			// unchanged.
			apiObject.saveData = _shrekData;
		} catch (KDBizException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error("verifyShrekSaveData-error:", ex);
			throw new KDBizException(ResManager.loadKDString("保存的数据不能为空或者格式不正确。", "CommonApi_28", "epm-eb-mservice"));
		}
	}

	/**
	 * 验证查询参数
	 * @param params
	 * @param apiObject
	 */
	@SuppressWarnings("unchecked")
	private void verifyShrekQueryData(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject) {
		Object value = params.get("data");
		// The data is a map from dimension number to a collection or an object array of member
		// numbers; an empty map is refused.
		if (!(value instanceof Map)) {
			throw new KDBizException(ResManager.loadKDString("查询的维度成员范围不能为空或者格式不正确。", "CommonApi_35", "epm-eb-mservice"));
		}
		Map<Object, Object> tmpMap = (Map<Object, Object>) value;
		if (tmpMap.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("查询的维度成员范围不能为空或者格式不正确。", "CommonApi_35", "epm-eb-mservice"));
		}
		try {
			if (apiObject.model == null) {
				throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
			}
			Long modelId = apiObject.model.getLong("id");
			Long busModelId = apiObject.busModelId;
			Long viewId = apiObject.view != null ? apiObject.view.getLong("id") : null;
			Long userId = apiObject.user != null ? apiObject.user.getId() : UserUtils.getUserId();
			IModelCacheHelper modelCacheHelper = getModelCache(apiObject.model.getLong("id"));
			Map<String, Dimension> dimensionMap;
			// The dimension list is replaced by the model's dimensions (EB model) or by the
			// dataset's dimensions, so any dimensions key checked earlier is overwritten for
			// queries.
			if (apiObject.hasEbModel()) {
				dimensionMap = modelCacheHelper.getDimensionMap();
				apiObject.dimensions = modelCacheHelper.getDimensionNums();
			} else {
				DynamicObject dataset = apiObject.datasetMap.get(apiObject.datasetNumber);
				if (dataset == null) {
					throw new KDBizException(ResManager.loadResFormat("数据集“%1”不存在。", "CommonApi_15", "epm-eb-mservice", apiObject.datasetNumber));
				}
				dimensionMap = modelCacheHelper.getDimensionMap(dataset.getLong("id"));
				apiObject.dimensions = modelCacheHelper.getDimensionNums(dataset.getLong("id"));
			}
			// A LinkedHashMap keeps the filters in the order of the request's dimensions; any
			// filters from an earlier call are dropped.
			apiObject.filters = Maps.newLinkedHashMap();
			for (Object entry : tmpMap.entrySet()) {
				if (entry instanceof Map.Entry) {
					Map.Entry<Object, Object> _entry = (Map.Entry<Object, Object>) entry;
					if (dimensionMap.containsKey(_entry.getKey())) {
						String dimNumber = (String) _entry.getKey();
						Object dimValue = _entry.getValue();
						// An object array is wrapped as a list. A primitive array fails the
						// Object[] cast and ends in the generic CommonApi_35 error.
						if (dimValue != null && dimValue.getClass().isArray()) {
							dimValue = Arrays.asList((Object[]) dimValue);
						}
						if (dimValue instanceof Collection) {
							Collection<Object> _memberNums = (Collection<Object>) dimValue;
							Set<String> _filter = apiObject.filters.computeIfAbsent(dimNumber, f -> new HashSet<>());
							Boolean perm = (Boolean) params.get("perm");
							// The perm parameter defaults to true; only an explicit false turns
							// off the read check. The permitted set is still loaded and cached
							// either way.
							boolean isPerm = perm == null ? true : perm.booleanValue();
							// The read-permitted member numbers are cached per dimension number in
							// the shared permission map, so a second request for the same
							// dimension on this instance reuses them. A null set is treated as no
							// restriction.
							Set<String> members = getPermission().computeIfAbsent(dimNumber, f -> DimMembPermHelper.getPermMembNumbers(userId, dimNumber, modelId, busModelId, viewId, DimMembPermType.READ, true));
							for (Object _memberNum : _memberNums) {
								// Any null member number stops the whole query, and so does a
								// member outside the permitted set while perm is on.
								if (_memberNum == null) {
									throw new KDBizException(ResManager.loadKDString("数据查询的维度成员编码不能为空。", "CommonApi_38", "epm-eb-mservice"));
								}
								if (isPerm && members != null && !members.contains(_memberNum)) {
									throw new KDBizException(ResManager.loadResFormat("用户“%1”没有维度“%2”下维度成员“%3”的读取权限。", "CommonApi_37",
											"epm-eb-mservice", UserUtils.getUserName(), _entry.getKey(), _memberNum));
								}
								_filter.add(_memberNum.toString());
							}
						} else {
							throw new KDBizException(ResManager.loadKDString("查询的维度成员范围不能为空或者格式不正确。", "CommonApi_35", "epm-eb-mservice"));
						}
					} else {
						// A dimension key that is not in the model's or dataset's dimensions is
						// refused rather than ignored.
						throw new KDBizException(ResManager.loadResFormat("查询的维度编码“%1”不在数据集“%2”关联的维度范围内。", "CommonApi_36", "epm-eb-mservice", _entry.getKey(), apiObject.datasetNumber));
					}
				}
			}
		} catch (KDBizException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error("verifyShrekQueryData-error:", ex);
			throw new KDBizException(ResManager.loadKDString("查询的维度成员范围不能为空或者格式不正确。", "CommonApi_35", "epm-eb-mservice"));
		}
	}

	/**
	 * 校验币种
	 * @param params
	 * @param apiObject
	 */
	private void verifyCurrency(@NotNull Map<String, Object> params, @NotNull ApiObject apiObject) {
		Object value = params.get("currencyNumber");
		// A null currency is allowed and falls back to the default below; any value that is not a
		// string is refused.
		if ((value != null && !(value instanceof String))) {
			throw new KDBizException(ResManager.loadKDString("币种参数为空或者格式不正确。", "CommonApi_43", "epm-eb-mservice"));
		}
		apiObject.currencyNumber = StringUtils.toTrimString(value);
		if (apiObject.model == null) {
			throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", apiObject.modelNumber));
		}
		if (StringUtils.isEmpty(apiObject.currencyNumber)) {
			// When no currency is given, the member numbered "CNY" is used. It must exist in the
			// model's currency tree, or the check below fails.
			apiObject.currencyNumber = "CNY";
		}
		QFBuilder builder = new QFBuilder();
		builder.add("model", "=", apiObject.model.getLong("id"));
		Map<Object, DynamicObject> _currencys = BusinessDataServiceHelper.loadFromCache("epm_currencymembertree", "id,number", builder.toArray());
		if (_currencys != null) {
			// Maps each currency member number of the model to its id. Collectors.toMap throws
			// IllegalStateException if two members share a number, and that exception is not
			// caught here.
			apiObject.currencys = _currencys.values().stream().collect(Collectors.toMap(m -> m.getString("number"), m -> m.getLong("id")));
			apiObject.defaultCurrencyId = apiObject.currencys.get(apiObject.currencyNumber);
		}
		// Also fails when the cache returns no currencies, because defaultCurrencyId then stays
		// null.
		if (apiObject.defaultCurrencyId == null) {
			throw new KDBizException(ResManager.loadResFormat("币种“%1”不存在。", "CommonApi_44", "epm-eb-mservice", apiObject.currencyNumber));
		}
	}

	private boolean verifyPermission(@NotNull Long userId, @NotNull Long modelId, @NotNull Long busModelId, Long viewId, String[] dimensions, Object[] values) {
		// Starts at index 1 because index 0 is the value; cell i belongs to dimensions[i - 1]. For
		// [100, "A01", "E01"], "A01" is checked in dimensions[0] and "E01" in dimensions[1].
		for (int i = 1, count = values.length; i < count; i++) {
			String dimNumber = dimensions[i - 1];
			// The write-permitted set is loaded once per dimension number and cached in the shared
			// permission map. A null set means no restriction for that dimension.
			Set<String> members = getPermission()
					.computeIfAbsent(dimNumber,
							f -> DimMembPermHelper.getPermMembNumbers(userId, dimNumber, modelId, busModelId, viewId, DimMembPermType.WRITE, true));
			// contains compares the raw cell object, so the member number must be a String to
			// match the permitted numbers.
			if (members != null && !members.contains(values[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shared by the read and write checks and kept for the life of the instance; each entry is
	 * computed once per dimension number and reused by every later check on this instance.
	 */
	private final Map<String, Set<String>> permission = Maps.newLinkedHashMap();

	protected Map<String, Set<String>> getPermission() {
		return permission;
	}

	/**
	 * The kind of member or data call. verify and tranMembers branch on it; getType exposes the
	 * integer codes 1 to 5.
	 */
	public enum Type {
		//新增
		ADDNEW(1),
		//修改
		UPDATE(2),
		//删除
		DELETE(3),
		//查询
		QUERY(4),
		//移动
		MOVE(5);
		private int type;

		public int getType() {
			return type;
		}

		Type(int type) {
			this.type = type;
		}
	}


	protected List<IMemberVO> tranMembers(ApiObject apiObject, SaveMemberContext saveCtx, Set<String> refNumbers, Type type) {
		// A null ApiObject or context gives an empty list. Otherwise apiObject.members must have
		// been stored by verifyMembers, or the size call below fails.
		if (apiObject == null || saveCtx == null) {
			return Collections.emptyList();
		}
		boolean hasProperty = CustomPropertyUtils.hasCustomProperty(apiObject.getMemberModel());
		MemberVoUtils utils = saveCtx.getVoUtils();
		List<IMemberVO> members = Lists.newArrayListWithExpectedSize(apiObject.members.size());
		int index = 0;
		for (Map<String, Object> _member : apiObject.members) {
			MemberExcelVO memberVO = utils.createExcelVo();
			// The row index is the member's position in the list; dealOpenApi uses it to map the
			// handler's error keys back to member numbers.
			memberVO.setRowIndex(index++);
			memberVO.setNumber((String) _member.get("number"));
			memberVO.setShowNumber(memberVO.getNumber());
			// ADDNEW copies every field, and missing keys become nulls. UPDATE copies only keys
			// that are present, so absent fields are not sent. Other types carry only the number.
			if (Type.ADDNEW == type) {
				memberVO.setName((String) _member.get("name"));
				memberVO.setSimpleName((String) _member.get("simplename"));
				memberVO.transAggoprt((String) _member.get("aggoprt"), saveCtx);
				memberVO.setParentNumber((String) _member.get("parent"));
				memberVO.setDescription((String) _member.get("description"));
				if (memberVO instanceof EntityMemberExcelVO) {
					EntityMemberExcelVO _entityVo = (EntityMemberExcelVO) memberVO;
					String _currencyNumber = (String) _member.get("currencyNumber");
					// Entity members take currencyNumber, then currency, then the default currency
					// that verifyCurrency loaded. That step must have run, or the currencys lookup
					// fails.
					if (StringUtils.isEmpty(_currencyNumber)) {
						_currencyNumber = (String) _member.get("currency");
					}
					if (StringUtils.isNotEmpty(_currencyNumber)) {
						_entityVo.setCurrencyId(apiObject.currencys.get(_currencyNumber));
					}
					if (_entityVo.getCurrencyId() == null) {
						_entityVo.setCurrencyId(apiObject.defaultCurrencyId);
					}
				} else if (memberVO instanceof AccountMemberExcelVO) {
					AccountMemberExcelVO _accountVo = (AccountMemberExcelVO) memberVO;
					// Metrics are read only for models other than EB models: "M1,M2" adds M1 and
					// M2, with no trimming of spaces.
					if (!apiObject.hasEbModel()) {
						String _metricNumbers = (String) _member.get("metricNumber");
						if (StringUtils.isNotEmpty(_metricNumbers)) {
							String[] _metrics = _metricNumbers.split(",");
							for (String __metric : _metrics) {
								_accountVo.addMetric(__metric);
							}
						}
					}
					//科目类型代码固定为50，借贷方向为零方向
					_accountVo.setAccountType("50");
					_accountVo.setDrcrdirect("0");
				}
			} else if (type == Type.UPDATE) {
				if (_member.containsKey("name")) {
					memberVO.setName((String) _member.get("name"));
				}
				if (_member.containsKey("simplename")) {
					memberVO.setSimpleName((String) _member.get("simplename"));
				}
				if (_member.containsKey("aggoprt")) {
					memberVO.transAggoprt((String) _member.get("aggoprt"), saveCtx);
				}
				if (_member.containsKey("parent")) {
					memberVO.setParentNumber((String) _member.get("parent"));
				}
				if (_member.containsKey("description")) {
					memberVO.setDescription((String) _member.get("description"));
				}
				if (_member.containsKey("disable")) {
					// Only the exact string "1" disables a member; any other value, including
					// "true" or null, is sent as "0".
					memberVO.setDisable(StringUtils.equals("1", (String) _member.get("disable")) ? "1" : "0");
				}
			}
			if (hasProperty) {
				dealCustomProperty(memberVO, _member);
			}
			// The member number and its parent go into refNumbers for the handler. For UPDATE
			// without a parent key the parent is null, and the LinkedHashSet accepts that null.
			refNumbers.add(memberVO.getNumber());
			refNumbers.add(memberVO.getParentNumber());
			members.add(memberVO);
		}
		return members;
	}

	protected void dealOpenApi(ApiObject apiObject, Set<String> success, Map<String, String> errors, Type type) {
		// Needs the model and the dimension already verified; the view is dropped for EB models so
		// that saving and cache refreshes run without a view.
		Long modelId = apiObject.model.getLong("id");
		Long dimensionId = apiObject.dimension.getLong("id");
		Long viewId = apiObject.view != null ? apiObject.view.getLong("id") : null;
		if (apiObject.hasEbModel()) {
			viewId = null;
		}
		Long datasetId = null;
		// Only the Account dimension carries a dataset: 0 for EB models, otherwise the id of the
		// verified datasetNumber, which must be in datasetMap or this throws a
		// NullPointerException.
		if (SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber)) {
			if (apiObject.hasEbModel()) {
				datasetId = 0L;
			} else {
				datasetId = apiObject.datasetMap.get(apiObject.datasetNumber).getLong("id");
			}
		}
		IModelCacheHelper modelCache = getModelCache(modelId);
		SaveMemberContext saveCtx = new SaveMemberContext(modelCache, apiObject.dimNumber, apiObject.getMemberModel(), apiObject.getMemberTable(), viewId);
		saveCtx.setOperationSource(MemberOperationSourceEnum.OPENAPI);
		// Only UPDATE sets an operation type; the other types keep the context's default.
		if (type == Type.UPDATE) {
			saveCtx.setOperationType(MemberOperEnum.UPDATE);
		}
		if (SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber)) {
			saveCtx.setDatasetId(datasetId);
		}
		// When a user was named in the request, saving runs with that user's permissions; an
		// unknown user falls back to the context's default.
		if (StringUtils.isNotEmpty(apiObject.userNumber)) {
			UserInfo user = UserUtils.getUserInfo(apiObject.userNumber);
			if (user != null) {
				saveCtx.setPermissionUserId(user.getId());
			}
		}
		Set<String> refNumbers = Sets.newLinkedHashSet();
		// The dimension number itself is a reference, added before the members' numbers and
		// parents; queryRefNumberParent may then widen the set.
		refNumbers.add(apiObject.dimNumber);
		List<IMemberVO> members = tranMembers(apiObject, saveCtx, refNumbers, type);
		refNumbers = queryRefNumberParent(apiObject, refNumbers);
		ValidResult<String> valid = new ValidResult();
		MemberExcelImportHandler handle = new MemberExcelImportHandler(saveCtx);
		try {
			handle.setRefNumbers(refNumbers);
			handle.execute(members, valid);
			// On success both saved and disabled member numbers count as success. On failure, each
			// error key is a row index, e.g. key "2" names the third member.
			if (valid.isOk()) {
				success.addAll(handle.getSaveMemberNumbers());
				success.addAll(handle.getDisableMemberNumbers());
			} else {
				for (Map.Entry<String, String> entry : valid.getValidResultMap().entrySet()) {
					MemberExcelVO memberVO = (MemberExcelVO) members.get(Integer.parseInt(entry.getKey()));
					if (memberVO != null) {
						errors.put(memberVO.getNumber(), entry.getValue());
					}
				}
			}
			// Errors from disabling are collected in a separate result and are added even when the
			// main validation passed.
			if (!handle.getDisableValid().isOk()) {
				for (Map.Entry<String, String> entry : handle.getDisableValid().getValidResultMap().entrySet()) {
					MemberExcelVO memberVO = (MemberExcelVO) members.get(Integer.parseInt(entry.getKey()));
					if (memberVO != null) {
						errors.put(memberVO.getNumber(), entry.getValue());
					}
				}
			}

		} finally {
			// Runs in finally, so the refresh follows whenever the caller's success set is
			// non-empty, including entries it held before this call. It bumps the dimension,
			// property and permission versions, clears the shared cache and resyncs data.
			if (!success.isEmpty()) {
				CubeUtils.updateDimensionVersion(modelId, dimensionId);
				MemberPropCacheService.updateVersion(modelId, dimensionId);
				DimMembPermVerHelper.updateVer4MembChanged(viewId, modelId, dimensionId, "afterBatViewMembChanged");
				CubeUtils.clearCentralizedCache(modelId, dimensionId);
				ShrekDataUtils.syncData(modelId, apiObject.dimNumber, datasetId, viewId);
			}
		}
	}

	protected void dealCustomProperty(MemberExcelVO excelVO, Map<String, Object> member) {
		if (excelVO == null || member == null) {
			return;
		}
		// Keys such as "prop.color" set the custom property "color"; for "prop.a.b" only "a" is
		// used. Values must be strings, or the cast throws ClassCastException.
		for (Map.Entry<String, ?> entry : member.entrySet()) {
			if (entry.getKey().startsWith("prop.")) {
				String[] property = entry.getKey().split("\\.");
				String propertyValue = (String) entry.getValue();
				if (property.length >= 2 && StringUtils.isNotEmpty(property[1])) {
					excelVO.addPropValue(property[1], propertyValue);
				}
			}

		}

	}

	/**
	 * Returns the set unchanged here; it is protected so a subclass can add parent numbers before
	 * the handler runs.
	 */
	protected Set<String> queryRefNumberParent(ApiObject apiObject, Set<String> refNumbers) {
		return refNumbers;
	}

	private Boolean hasSimpleName;

	/**
	 * 判读是否有简称
	 *
	 * @param apiObject
	 * @return
	 */
	protected boolean hasSimpleName(@NotNull ApiObject apiObject) {
		// Worked out once per instance from the first ApiObject seen: true for the Entity and
		// Account dimensions, or when the dimension's member model is the user-defined tree. The
		// dimension must already be loaded.
		if (hasSimpleName == null) {
			hasSimpleName = SysDimensionEnum.Entity.getNumber().equals(apiObject.dimNumber) || SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber) ||
					"epm_userdefinedmembertree".equals(apiObject.dimension.getString("membermodel"));
		}
		return hasSimpleName;
	}

	private IModelCacheHelper modelCacheHelper = null;

	protected IModelCacheHelper getModelCache(@NotNull Long modelId) {
		// The first model id wins; later calls with another id still return the helper cached for
		// the first model.
		if (modelCacheHelper == null) {
			modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		}
		return modelCacheHelper;
	}

	protected IModelCacheHelper getModelCache(@NotNull Long modelId, boolean create) {
		// Always fetches the helper again and replaces the cached one, so later
		// getModelCache(modelId) calls return this helper.
		modelCacheHelper = ModelCacheContext.getOrCreate(modelId, create);
		return modelCacheHelper;
	}

	/**
	 * Empty here; protected, so a subclass can add cleanup.
	 */
	protected void destory() {

	}

	private Set<String> EXCLUDE = null;

	protected Set<String> getEXCLUDE() {
		// Built lazily on first use and then reused as the same mutable set, so changes a caller
		// makes to it persist on this instance.
		if (EXCLUDE == null) {
			EXCLUDE = new HashSet<>();
			EXCLUDE.add(SysDimensionEnum.BudgetPeriod.getNumber());//预算期间
			EXCLUDE.add(SysDimensionEnum.Year.getNumber());//年
			EXCLUDE.add(SysDimensionEnum.Period.getNumber());//期间
			EXCLUDE.add(SysDimensionEnum.Version.getNumber());//版本
            EXCLUDE.add(SysDimensionEnum.Metric.getNumber());//度量
            EXCLUDE.add(SysDimensionEnum.AuditTrail.getNumber());//审计跟踪
            EXCLUDE.add(SysDimensionEnum.DataType.getNumber());//数据类型
            EXCLUDE.add(SysDimensionEnum.ChangeType.getNumber());//变动类型
            EXCLUDE.add(SysDimensionEnum.Scenario.getNumber());//情景
        }
        return EXCLUDE;
    }
}
