/*
 * Defines the string error codes for budget control and the static helpers that report those
 * failures. Most helpers throw a KDBizException whose ErrorCode pairs one of these constants with
 * a message. The message comes from ResManager as a default Chinese text plus a resource key and a
 * project name, with %1, %2 placeholders filled from the arguments. Other helpers only return a
 * formatted message string, which callers can join into a longer text before throwing it
 * themselves, for example through notExistMember or errorOutOfBalance. The class holds no mutable
 * state. Only notDimensionMappings with a group map reads data, by calling queryGroupName to fetch
 * rule-group names before building its message.
 */
package kd.epm.eb.common.resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.model.BizOrgUnit;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.permission.pojo.UserInfo;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;

/**
 * All members are static and there are no fields beyond constants, so the class is used as a
 * namespace: ControlException.someHelper(). A helper declared void that throws never returns
 * normally, so code after such a call in the caller is reached only if the helper is changed not
 * to throw.
 */
public class ControlException {


    /**
     * 该表单不参与控制
     */
    public static final String DONTCONTROL_FM ="dont-control-fm" ;
    /**
     * 未找到控制过程方案
     */
    public static final String DONTCONTROL_PROCESS_SCHEME="dont-control-process-scheme";

    ////***********************************预算接口返回信息************************************//////
    /**
     * 无需控制
     */
    public static final String SUCCESS_NO_MODEL = "success-no-model";
    /**
     * Shares the "success-" prefix with SUCCESS_NO_MODEL and SUCCESS, so it reports an outcome
     * rather than an error. No helper in this class builds an exception from it.
     */
    public static final String SUCCESS_EMPTY_PARAMS = "success-empty-params";
    /**
     * 操作成功
     */
    public static final String SUCCESS = "success";

    /**
     * Another "success-" outcome code. It is only declared here and is never wrapped in an
     * exception by this class.
     */
    public static final String SUCCESS_CHECK_IDEMPOTENT="success-check-idempotent";

    ////************************************预算控制参数********************************************////////

    /**
     * 预算控制参数为空
     */
    public static final String ERROR_CONTROL_PARAMETER = "error-control-parameter";
    /**
     * 业务单据对象为空（dynamicObject）或者业务单据数据类型为空（dynamicObjectType）
     */
    public static final String ERROR_DYNAMIC_OBJECT = "error-dynamic-object";
    /**
     * 业务对象编码为空（entityNumber）
     */
    public static final String ERROR_BIZ_ENTITY_NUMBER = "error-biz-entity-number";
    /**
     * 业务单据单据编码为空（number）
     */
    public static final String ERROR_BIZ_NUMBER = "error-biz-number";
    /**
     * 业务单据的默认控制组织在业务单元上不存在
     */
    public static final String ERROR_ORG_NULL = "error-org-null";
    /**
     * The error code thrown by both errorOrg overloads when an organization identifier is at hand
     * (a DynamicObject or a number string). The message then names the missing organization by its
     * number.
     */
    public static final String ERROR_ORG_NOT_EXIST = "error-org-not-exist";
    /**
     * 业务单元不存在名称为XXX，编码为XXX的组织
     */
    public static final String ERROR_ORG_NUMBER_NAME = "error-org-number-name";
    /**
     * 业务对象ID为空（bizId）
     */
    public static final String ERROR_BIZ_ID = "error-biz-id";
    /**
     * 基础服务未配置映射
     */
    public static final String ERROR_MAPPING_ID = "error-mapping-id";
    /**
     * 业务方法为空（operation）
     */
    public static final String ERROR_OPERATION = "error-operation";
    /**
     * 业务时间属性（bizTimeProp）为空或者业务属性值非日期类型（根据bizTimeProp获取）
     */
    public static final String ERROR_BIZ_TIME = "error-biz-time";
    /**
     * 占用、预留或执行申请锁失败
     */
    public static final String ERROR_LOCK = "error-lock";
    /**
     * 控制锁失败
     */
    public static final String ERROR_CONTROL_LOCK = "error-control-lock";
    /**
     * 体系或者体系维度为空（bizModel）
     */
    public static final String ERROR_BIZ_MODEL = "error-biz-model";

    ////************************************业务单据********************************************////////

    /**
     * 业务单据未注册（entityNumber）默认业务属性值
     */
    public static final String ERROR_NO_DEFAULT_BIZPROP = "error-no-default-bizprop";
    /**
     * 当前业务单据未设置默认组织属性
     */
    public static final String ERROR_NO_DEFAULT_BIZ_ORGUNITPROP = "error-no-default-biz-orgunitprop";
    /**
     * 当前业务单据的默认组织属性不允许使用多组织属性
     */
    public static final String ERROR_DEFAULT_BIZ_ORGUNITPROP = "error-default-biz-orgunitprop";
    /**
     * 当前业务单据未设置默认业务时间属性
     */
    public static final String ERROR_NOT_DEFAULT_BIZTIMEPROP = "error-not-default-biztimeprop";

    /**
     * The error code thrown by errorBizTimeProp, which takes no arguments and so cannot say which
     * property failed. errorBizTime, which names the property and its value, uses ERROR_BIZ_TIME
     * instead.
     */
    public static final String ERROR_BIZ_TIMEPROP = "error-biz-timeprop";

    /**
     * 属性值为空
     */
    public static final String ERROR_PROP_VALUE_IS_NULL = "error-prop-value-is-null";
    /**
     * The error code for two helpers: propValueIsNull(), which takes no argument and uses a fixed
     * message, and nullEntityErr, which uses the caller's own text. The overload that takes a
     * property name uses ERROR_PROP_VALUE_IS_NULL instead.
     */
    public static final String ERROR_PROP_VALUE_IS_NULL_OTHER = "error-prop-value-is-null-other";

    /**
     * The error code for every dimension-mapping failure in this class: notDimensionMapping in
     * both forms, all notDimensionMappings overloads and notDimensionMappings1. Callers that check
     * the code cannot tell these cases apart, only the messages differ.
     */
    public static final String ERROR_NOT_DIMENSION_MAPPING = "error-not-dimension-mapping";
    /**
     * The error code for the two loan-bill variants, notDimensionMappingByLoanBills and
     * notDimensionMappingByLoanBill. They differ only in whether one model or a set of models is
     * named.
     */
    public static final String ERROR_NOT_DIMENSION_MAPPING_BY_LOANBILL = "error-not-dimension-mapping-by-loanbill";
    /**
     * The error code thrown by errorMoreGroup. The constant name is spelled EROR, but its value
     * uses "error-".
     */
    public static final String EROR_EXIST_MORE_GROUP = "error-exist-more-group";
    public static final String EROR_EXIST_MORE_MODEL = "error-exist-more-model";

    /**
     * The error code for notExistMember. The text it carries is built by callers, for instance
     * from notExistByMember or notExistMemberByDim messages.
     */
    public static final String ERROR_NOT_EXIST_MEMBER = "error-not-exist-member";

    /**
     * The error code for notProcessSet, whose message names the model and the organization number.
     */
    public static final String ERROR_NOT_PROCESSSET = "error-not-processset";
    /**
     * The error code for errorProcessSet, which has no arguments.
     */
    public static final String ERROR_PROCESSSET = "error-processset";
    /**
     * The error code for notControlProcess.
     */
    public static final String ERROR_NOT_CONTROL_PROCESS = "error-not-control-process";
    /**
     * The error code shared by both errorEntryDc overloads. One reports a direction value it could
     * not accept, the other reports a missing value.
     */
    public static final String ERROR_ENTRYDC = "error-entrydc";

    /**
     * The error code for notDefaultRule, whose message names the model that has no default control
     * method.
     */
    public static final String ERROR_NOT_DEFAULT_RULE ="error-not-default-rule";

///-------------------------------------------预算控制处理-------------------------------------///////////

    public static final String ERROR_NOT_CONTROL_VERSION = "error-not-control-version";
    /**
     * The error code for notModelOrVersion. Its message covers three causes at once: no model, no
     * control version enabled, or no control dimension configured.
     */
    public static final String ERROR_NOT_CONTROL_VERSION_DIM = "error-not-control-version-dim";
    /**
     * The error code for connectOlapFail.
     */
    public static final String ERROR_CONNECT_OLAP_FAIL = "error-connect-olap-fail";
    /**
     * The error code for moreControlTable. Its message is loaded from the epm-eb-business project,
     * not epm-eb-common.
     */
    public static final String ERROR_MORE_CONTROL_TABLE = "error-more-control-table";
    /**
     * The error code for errorQueryTarget, also loaded from epm-eb-business.
     */
    public static final String ERROR_QUERY_TARGET = "error-query-target";

///-------------------------------------------网报生成的借款单-------------------------------------///////////

    public static final String ERROR_ER_LOANBILL = "error-er-loanbill";

///-------------------------------------------余额校验处理-------------------------------------///////////
    public static final String ERROR_BEYOND_BUDGET = "EB090001";
    ///-------------------------------------------取消单据-------------------------------------///////////
    public static final String ERROR_EXIST_WRITE_OFF = "error-exist-write-off";

    /**
     * The error code for errorNoControlDimension.
     */
    public static final String ERROR_NO_CONTROL_DIMENSION = "error-no-control-dimension";
    /**
     * The error code for errorOrgNoDynamicObject.
     */
    public static final String ERROR_ORG_NO_DYNAMIC_OBJECT = "error-org-no-dynamic-object";


    /**
     * The error code for errorNoExistRecordMember. It is raised when a member, or the member's
     * dimension, is empty while setting a control-record member.
     */
    public static final String ERROR_NOT_EXIST_RECORD_MEMBER ="error-not-exist-record-member";
    /**
     * The error code for errorGetRecordMemberDimensionNull. It is the dimension-missing case when
     * reading a member back from a control record.
     */
    public static final String ERROR_GET_RECORD_MEMBER_DIMENSION_NULL = "error-get-record-member-dimension-null";
    /**
     * The error code for errorGetRecordMemberNull. It is the member-missing case, and its message
     * names the dimension.
     */
    public static final String ERROR_GET_RECORD_MEMBER_NULL = "error-get-record-member-null";
    /**
     * The error code for errorRemoveRecordMember.
     */
    public static final String ERROR_REMOVE_RECORD_MEMBER = "error-remove-record-member";


    /**
     * The error code for errorNullControlScheme.
     */
    public static final String ERROR_NULL_CONTROL_SCHEME = "error-null-control-scheme";

    /**
     * The error code for errorMappingMemberNull, whose message names the dimension whose member
     * number is empty.
     */
    public static final String ERROR_MAPPING_MEMBER_NULL = "error-mapping-member-null";

    /**
     * The error code for errorControlSchemeCondition. The message echoes the condition text that
     * could not be parsed.
     */
    public static final String ERROR_CONTROL_SCHEME_CONDITION = "error-control-scheme-condition";


    /**
     * The error code for errorWriteOffEntity.
     */
    public static final String ERROR_WRITEOFF_ENTITY = "error-writeoff-entity";

    /**
     * The error code for errorWriteOffType.
     */
    public static final String ERROR_WRITEOFF_TYPE = "error-writeoff-type";

    /**
     * The error code carried by errorWriteOffValue and also by errorWriteOffMulti.
     */
    public static final String ERROR_WRITEOFF_VALUE = "error-writeoff-value";

    public static final String ERROR_WRITEOFF_MULTI = "error-writeoff-multi";

    /**
     * The error code for errorQueryRecordMember.
     */
    public static final String ERROR_QUERY_RECORD_MEMBER = "error-query-record-member";

    /**
     * The error code for both branches of errorAmountCheck and for errorDelEntryCheck. One code
     * therefore covers occupation changes, execution changes and entry deletion.
     */
    public static final String ERROR_AMOUNT_LESS_WRITEOFF = "error-amount-less-writeoff";
    /**
     * The error code for errorDelEntryCheck1, raised when a bill that deducts budget as a whole is
     * closed or returned per entry.
     */
    public static final String ERROR_DELENTRY_BYENTRY = "error-delentry-byentry";
    /**
     * The error code for errorReviewOccClosed and also for nullEntryId.
     */
    public static final String ERROR_REVIEWOCC_CLOSED = "error-reviewocc-closed";
    /**
     * The error code for errordeleteWriteoffs.
     */
    public static final String ERR_DEL_WRITEOFFS ="error-del-writeoffs";
    /**
     * The error code for errNegativeExecute. Its value uses underscores, so any caller matching on
     * the text must use it exactly as written.
     */
    public static final String ERR_NEGATIVE_EXECUTE ="err_negative_execute";
    /**
     * The catch-all error code. It is used by both erorrOther overloads and by the entry-ID and
     * write-off parameter checks near the end of the class (repeatEntryId, entryIdMustInput,
     * entryIdWriteOff, bostTypeMustInput, errorWriteOffInfoError1, errorParamEntryId,
     * errorSourceAmountParam).
     */
    public static final String ERROR_OTHER = "error-other";
    public static final String MAPPING_MORE_ERR = "EB_EXCEPTION_00001";
    /**
     * Throws unconditionally. The throws clause only documents the unchecked KDBizException, so
     * callers are not forced to catch it.
     */
    public static void errorControlParameter() throws KDBizException {
        throw new KDBizException(new ErrorCode(ERROR_CONTROL_PARAMETER, ResManager.loadKDString("预算控制参数为空。", "ResourceUtils_0", "epm-eb-common", new Object[0])));
    }

    public static void errorDynamicObject() {
        throw new KDBizException(new ErrorCode(ERROR_DYNAMIC_OBJECT, ResManager.loadKDString("业务单据对象或者业务单据数据类型为空。", "ResourceUtils_1", "epm-eb-common", new Object[0])));
    }

    public static void errorBizEntityNumber() {
        throw new KDBizException(new ErrorCode(ERROR_BIZ_ENTITY_NUMBER, ResManager.loadKDString("业务对象编码为空（entityNumber）。", "ResourceUtils_2", "epm-eb-common", new Object[0])));
    }

    public static void errorBizNumber() {
        throw new KDBizException(new ErrorCode(ERROR_BIZ_NUMBER, ResManager.loadKDString("业务单据编码为空（number）。", "ResourceUtils_3", "epm-eb-common", new Object[0])));
    }

    /**
     * Picks the error code from whether the organization object exists. A non-null bizOrg gives
     * ERROR_ORG_NOT_EXIST with its "number" field in the message, and null gives ERROR_ORG_NULL
     * with a fixed message.
     */
    public static void errorOrg(DynamicObject bizOrg) {
        if(bizOrg != null) {
            throw new KDBizException(new ErrorCode(ERROR_ORG_NOT_EXIST,
                    ResManager.loadResFormat("业务单元不存在编码为“%1”的组织。", "ResourceUtils_5", "epm-eb-common", new Object[]{bizOrg.getString("number")})));
        }else {
            throw new KDBizException(new ErrorCode(ERROR_ORG_NULL, ResManager.loadKDString("业务单据的默认控制组织在业务单元上不存在。", "ResourceUtils_7", "epm-eb-common", new Object[0])));
        }
    }

    /**
     * Always throws ERROR_ORG_NUMBER_NAME with the name as %1 and the number as %2, so the
     * argument order must match that.
     */
    public static void errorOrgNumberAndName(String name,String number){
        throw new KDBizException(new ErrorCode(ERROR_ORG_NUMBER_NAME, ResManager.loadResFormat("业务单元不存在名称为“%1”编码为“%2”的组织。","ResourceUtils_8", "epm-eb-common",new Object[]{name,number})));
    }

    /**
     * Same split as the DynamicObject overload, keyed on the number string. For example, "1001"
     * gives ERROR_ORG_NOT_EXIST naming 1001, and null gives ERROR_ORG_NULL.
     */
    public static void errorOrg(String bizOrgNumber) {
        if(bizOrgNumber != null) {
            throw new KDBizException(new ErrorCode(ERROR_ORG_NOT_EXIST,
                    ResManager.loadResFormat("业务单元不存在编码为“%1”的组织。", "ResourceUtils_5", "epm-eb-common", new Object[]{bizOrgNumber})));
        }else {
            throw new KDBizException(new ErrorCode(ERROR_ORG_NULL, ResManager.loadKDString("业务单据的默认控制组织在业务单元上不存在。", "ResourceUtils_7", "epm-eb-common", new Object[0])));
        }
    }


    public static void errorBizId() {
        throw new KDBizException(new ErrorCode(ERROR_BIZ_ID, ResManager.loadKDString("业务对象ID为空（bizId）。", "ResourceUtils_11", "epm-eb-common", new Object[0])));
    }

    public static void errorMappingId() {
        throw new KDBizException(new ErrorCode(ERROR_MAPPING_ID, ResManager.loadKDString("基础服务未配置映射。", "ResourceUtils_12", "epm-eb-common", new Object[0])));
    }

    public static void errorOperation() {
        throw new KDBizException(new ErrorCode(ERROR_OPERATION, ResManager.loadResFormat("业务方法为空（operation）。", "ResourceUtils_13", "epm-eb-common", new Object[]{"operation"})));
    }

    /**
     * A null propValue becomes an empty string in the message, so a missing value does not print
     * as "null". Any other value is shown through its toString().
     */
    public static void errorBizTime(String bizTimeProp, Object propValue) {
        throw new KDBizException(new ErrorCode(ERROR_BIZ_TIME, ResManager.loadResFormat("错误的业务时间属性，业务属性：%1，业务属性值：%2。", "ResourceUtils_14", "epm-eb-common",
                new Object[]{bizTimeProp, propValue != null ? propValue.toString() : ""})));
    }

    public static void errorLock() {
        throw new KDBizException(new ErrorCode(ERROR_LOCK, ResManager.loadKDString("预算申请锁失败，请稍后再尝试。", "ResourceUtils_17", "epm-eb-common", new Object[0])));
    }

    public static void errorControlLock() {
        throw new KDBizException(new ErrorCode(ERROR_CONTROL_LOCK, ResManager.loadKDString("预算控制申请锁失败，请稍后再尝试。", "ResourceUtils_18", "epm-eb-common", new Object[0])));
    }

    public static void errorBizModel() {
        throw new KDBizException(new ErrorCode(ERROR_BIZ_MODEL, ResManager.loadKDString("体系或者体系维度为空。", "ResourceUtils_19", "epm-eb-common", new Object[0])));
    }

    /**
     * The entity number fills %1, so the message tells which bill type has no registered default
     * properties.
     */
    public static void notDefaultBizProp(String entityNumber) {
        throw new KDBizException(new ErrorCode(ERROR_NO_DEFAULT_BIZPROP,
                ResManager.loadResFormat("预算控制没有注册业务单据：%1的默认属性值。", "ResourceUtils_20", "epm-eb-common", new Object[]{entityNumber})));
    }

    public static void notDefaultBizOrgUnitProp() {
        throw new KDBizException(new ErrorCode(ERROR_NO_DEFAULT_BIZ_ORGUNITPROP, ResManager.loadKDString("当前业务单据未设置默认组织属性。", "ResourceUtils_21", "epm-eb-common", new Object[0])));
    }

    public static void errorDefaultBizOrgUnitProp() {
        throw new KDBizException(new ErrorCode(ERROR_DEFAULT_BIZ_ORGUNITPROP, ResManager.loadKDString("当前业务单据的默认组织属性不允许使用多组织属性。", "ResourceUtils_22", "epm-eb-common", new Object[0])));
    }

    public static void notDefaultBizTimeProp() {
        throw new KDBizException(new ErrorCode(ERROR_NOT_DEFAULT_BIZTIMEPROP, ResManager.loadKDString("当前业务单据未设置默认业务时间属性。", "ResourceUtils_23", "epm-eb-common", new Object[0])));
    }

    public static void errorBizTimeProp() {
        throw new KDBizException(new ErrorCode(ERROR_BIZ_TIMEPROP, ResManager.loadKDString("当前业务单据的默认业务时间属性非日期类型。", "ResourceUtils_24", "epm-eb-common", new Object[0])));
    }

    public static void propValueIsNull(String propName) {
        throw new KDBizException(new ErrorCode(ERROR_PROP_VALUE_IS_NULL,
                ResManager.loadResFormat("维度匹配规则业务字段：%1的属性值为空，请检查业务单据数据、维度匹配规则是否正确。", "ResourceUtils_25", "epm-eb-common", new Object[]{propName})));
    }

    public static void propValueIsNull() {
        throw new KDBizException(new ErrorCode(ERROR_PROP_VALUE_IS_NULL_OTHER, ResManager.loadKDString("业务对象传入的属性值为空，请检查业务单据上的数据或者维度匹配规则配置是否正确。", "ResourceUtils_27", "epm-eb-common", new Object[0])));
    }

    /**
     * Unlike the other helpers, the message is taken as given and not looked up through
     * ResManager, so the caller must supply the final, already-translated text.
     */
    public static void nullEntityErr(String msg) {
        throw new KDBizException(new ErrorCode(ERROR_PROP_VALUE_IS_NULL_OTHER, msg));
    }

    /**
     * Reads bizModel.getName() to build the message, so the model must be non-null when this is
     * called.
     */
    public static void notDimensionMapping(BizModel bizModel,String entityNumber){
        throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING,ResManager.loadResFormat("未找到体系“%1”的维度匹配规则或者适用条件不满足，请检查配置是否正确，单据类型编码：%2。","ResourceUtils_28","epm-eb-common",new Object[]{bizModel.getName(),entityNumber})));
    }
    
    /**
     * Builds one message for all rule groups and always throws ERROR_NOT_DIMENSION_MAPPING. The
     * map key is a rule-group ID as a string, and the value holds the models lacking a rule in
     * that group. A model goes to the "record actual" list when hasOnlyCheck contains the key
     * "groupId!modelId", and to the plain list otherwise. Example: {"100": [A id 1, B id 2]} with
     * hasOnlyCheck {"100!2"} gives two lines, one for A (ResourceUtils_63) and one for B
     * (ResourceUtils_67).
     */
    public static void notDimensionMappings(Map<String, Collection<BizModel>> bizModels, String entityNumber, Set<String> hasOnlyCheck){
        StringBuilder msg = new StringBuilder();
        Set<String> namesNoCheck = new HashSet<>(10),namesHasCheck = new HashSet<>(10);
        // Group names are fetched in one query before the loop. The string keys are converted to
        // longs for the filter, and the results come back keyed by the id string so the loop can
        // look them up.
        Map<String,String> groupNames = queryGroupName(IDUtils.toLongs(bizModels.keySet()));
        for (Map.Entry<String,Collection<BizModel>> entry : bizModels.entrySet()) {
        	// Null or empty groups add nothing. If every group is empty the message stays empty,
        	// but the exception is still thrown.
        	if(entry.getValue() == null || entry.getValue().isEmpty()) {
            	continue;
            }
        	// The two sets are reused across groups, so they are cleared here. Without this, names
        	// from an earlier group would leak into a later group's line.
        	namesNoCheck.clear();
        	namesHasCheck.clear();
        	for (BizModel bizModel : entry.getValue()) {
        		if(hasOnlyCheck != null && hasOnlyCheck.contains(entry.getKey() + "!" + bizModel.getId())) {
        			namesHasCheck.add(bizModel.getName());
        		}else {
        			namesNoCheck.add(bizModel.getName());
        		}
			}
        	if(!namesNoCheck.isEmpty()) {
        		// A CRLF separates lines, so the first line has no leading break.
        		if(msg.length() > 0) {
                	msg.append("\r\n");
                }
        		// When the query found no name for the group, the raw ID key is shown instead.
        		// Model names are joined with ", " in HashSet order, which is not fixed.
        		msg.append(ResourceUtils.loadResFormat( "%1匹配规则组中%2体系未设置匹配规则。", "ResourceUtils_63", "epm-eb-common",
                        groupNames.get(entry.getKey()) == null ? entry.getKey() : groupNames.get(entry.getKey()),
                                		String.join(", ", namesNoCheck)));
        	}
        	if(!namesHasCheck.isEmpty()) {
        		if(msg.length() > 0) {
                	msg.append("\r\n");
                }
        		msg.append(ResourceUtils.loadResFormat( "%1匹配规则组中%2体系未设置记录实际数的匹配规则。", "ResourceUtils_67", "epm-eb-common",
                                        groupNames.get(entry.getKey()) == null ? entry.getKey() : groupNames.get(entry.getKey()),
                                        		String.join(", ", namesHasCheck)));
        	}
        }
        // Reached after the loop in every case, so this method never returns normally.
        throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING,msg.toString()));
    }
    
    /**
     * Returns id-string to name for the given rule-group IDs. A null or empty set returns an empty
     * map without running a query. IDs that the query does not find are simply absent, so callers
     * must be ready for get() to return null, as notDimensionMappings is.
     */
    public static Map<String,String> queryGroupName(Set<Long> groupIds){
    	Map<String,String> groupNames = new HashMap<>(10);
    	if(groupIds == null || groupIds.isEmpty()) {
    		return groupNames;
    	}
    	QFilter qf = new QFilter("id", "in", groupIds);
    	// Reads the eb_adddimmaterule entity with QueryServiceHelper, filtered by "id in
    	// groupIds". The filter is passed as an array because query takes a QFilter[].
    	DynamicObjectCollection doc = QueryServiceHelper.query("eb_adddimmaterule", "id, number, name", qf.toArray());
    	for (DynamicObject group : doc) {
    		// Keys are stored as strings so they line up with the String keys of the bizModels map
    		// in notDimensionMappings.
    		groupNames.put(group.getString("id"), group.getString("name"));
		}
    	return groupNames;
    }

    /**
     * The entityNumber argument is not used in the message. The text is a fixed "no enabled rule
     * group found", with an empty argument array.
     */
    public static void notDimensionMappings(String entityNumber){
        throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING,
        		ResManager.loadResFormat("没有找到启用的匹配规则组。", "ResourceUtils_64", "epm-eb-common", new Object[]{})));
    }
    
    /**
     * Formats through ResourceUtils with varargs, group name as %1 and model name as %2.
     */
    public static void notDimensionMappings1(String groupName,String modelName){
    	throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING,ResourceUtils.loadResFormat("生效的规则组%1中未设置%2体系的匹配规则",
                "ResourceUtils_72", "epm-eb-common",groupName,modelName)));
    }

    /**
     * Model names are gathered into a HashSet, so duplicates appear once. The set itself is passed
     * as %2, so it prints in the set's toString form, in no fixed order.
     */
    public static void notDimensionMappingByLoanBills(String entityNumber, Collection<BizModel> bizModels, BizOrgUnit bizOrgUnit) {
        Set<String> names = new HashSet<>(10);
        for (BizModel bizModel : bizModels) {
            names.add(bizModel.getName());
        }
        throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING_BY_LOANBILL,
                ResManager.loadResFormat("目标单据(%1)没有设置维度匹配规则。体系（%2），组织（%3）。", "ResourceUtils_65", "epm-eb-common",
                        new Object[]{entityNumber, names, bizOrgUnit.getName()})));
    }

    /**
     * The creator shown in the message defaults to bizModel.getCreator(). It is replaced by the
     * user name from UserUtils only when creator.id is a valid ID and a UserInfo is found.
     */
    public static void notDimensionMappingByLoanBill(String entityNumber, BizModel bizModel,BizOrgUnit bizOrgUnit) {
        String username = bizModel.getCreator();
        try {
            Long creatorid = bizModel.getObject().getLong("creator.id");
            if(IDUtils.isNotNull(creatorid)){
                UserInfo u = UserUtils.getUserInfo(creatorid);
                if(u != null){
                    username = u.getName();
                }
            }
        }catch (Throwable e){
        }
        throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING_BY_LOANBILL,
                ResManager.loadResFormat("目标单据(%1)没有设置维度匹配规则。体系（%2），创建人（%3），组织（%4）。", "ResourceUtils_44", "epm-eb-common",
                        new Object[]{entityNumber, bizModel.getName(), username != null ? username: "", bizOrgUnit.getName()})));
    }

    public static void notDimensionMapping() {
        throw new KDBizException(new ErrorCode(ERROR_NOT_DIMENSION_MAPPING, ResManager.loadKDString("未设置维度匹配规则。", "ResourceUtils_60", "epm-eb-common", new Object[0])));
    }

    /**
     * The entity number fills %1, naming the bill that has several enabled rule groups without
     * multiple control.
     */
    public static void errorMoreGroup(String entityNumber){
        throw new KDBizException(new ErrorCode(EROR_EXIST_MORE_GROUP,
                ResManager.loadResFormat("目标单据(%1)未启用多重控制，但存在多个启用的匹配规则组。", "ResourceUtils_66", "epm-eb-common", new Object[]{entityNumber})));
    }

    public static void notDefaultRule(BizModel bizModel){
        throw new KDBizException(new ErrorCode(ERROR_NOT_DEFAULT_RULE,
                ResManager.loadResFormat("体系“%1”未设置默认的预算控制方式。", "ResourceUtils_31", "epm-eb-common", new Object[]{bizModel.getName()})));
    }

    public static void notProcessSet(String modelName,String orgUnitNumber){
        throw new KDBizException(new ErrorCode(ERROR_NOT_PROCESSSET,
                ResManager.loadResFormat("未设置“预算控制过程方案（体系%1，组织编码：%2）”。", "ResourceUtils_33", "epm-eb-common", new Object[]{modelName,orgUnitNumber})));
    }

    /**
     * Returns a message and does not throw, except when any argument is null. The model is shown
     * as "number - name" and the member as "number", with " - name" added only if the name is
     * non-empty. Example: member 6001 named Travel gives "6001 - Travel", while an empty name
     * gives just "6001".
     */
    public static String notExistByMember(Dimension dimension,BizModel bizModel,Member member){
        if(dimension == null || bizModel == null || member == null) {
            throw new KDBizException("model or dimension or member is null.");
        }
        String showModel = bizModel.getNumber() + " - " + bizModel.getName();
        String showMember = member.getNumber();
        if(StringUtils.isNotEmpty(member.getName())) {
            showMember += " - " + member.getName();
        }
        return ResManager.loadResFormat("“预算体系：%1；维度管理：%2”下指定的成员“%3”不存在，请添加。",
                "ResourceUtils_36", "epm-eb-common", new Object[] {showModel, dimension.getName(), showMember});
    }

    public static void notExistMember(String msg){
        throw new KDBizException(new ErrorCode(ERROR_NOT_EXIST_MEMBER, msg));
    }

    /**
     * Only bizModel is checked for null. prop, groupName and title go into the message as they
     * are, in that placeholder order, with the model as %4.
     */
    public static String notExistByMemberFirst(String prop, BizModel bizModel, String groupName, String title) {
        if(bizModel == null) {
            throw new KDBizException("model or dimension is null.");
        }
        String showModel = bizModel.getNumber() + " - " + bizModel.getName();
        return ResManager.loadResFormat("业务字段“%1”使用规则组“%2”的规则“%3”，在预算体系“%4”匹配不到预算维度成员，请联系系统运维人员。",
                "ResourceUtils_46", "epm-eb-common", new Object[] {prop, groupName, title, showModel});
    }

    /**
     * Gives the same "number - name" display as notExistByMember, so callers can format a member
     * on its own. A null member throws instead of returning.
     */
    public static String memberNameAndNumberFormat(Member member) {
        if(member == null) {
            throw new KDBizException("member is null.");
        }
        String showMember = member.getNumber();
        if(StringUtils.isNotEmpty(member.getName())) {
            showMember += " - " + member.getName();
        }
        return showMember;
    }

    /**
     * Uses String.format with %s, not ResManager placeholders. Example: "1,000.00" gives the
     * resource text with %s replaced by that value.
     */
    public static String beyondBalanceValueMessage(String value) {
    	return String.format(ResManager.loadKDString("超额%s", "ResourceUtils_56", "epm-eb-common", new Object[] {}), value);
    }

    /**
     * Builds one numbered line of a longer message. The index is the prefix, and the members are
     * joined with a full-width comma. A null list throws, while an empty list gives an empty
     * member part.
     */
    public static String notExistMemberByDim(int index,String dimName,List<String> notExistMembers) {
        if(notExistMembers == null) {
            throw new KDBizException("member is null.");
        }
        return ResManager.loadResFormat("%1.匹配不到%2成员：%3。","ResourceUtils_47","epm-eb-common",
                new Object[]{index,dimName,StringUtils.join(notExistMembers, "，")});
    }

    /**
     * Same format as notExistMemberByDim but with no null check on the list. What happens on null
     * depends on StringUtils.join.
     */
    public static String existMoreMemberByDim(int index,String dimName,List<String> notExistMembers) {
        return ResManager.loadResFormat("%1.匹配%2成员时匹配到多个成员：%3。","ResourceUtils_73","epm-eb-common",
        		new Object[]{index,dimName, StringUtils.join(notExistMembers, "，")});
    }

    /**
     * Dimension names are joined with "、" into %2. Both arguments must be non-null.
     */
    public static String notLeafByMemberFirst(List<String> dimNames, BizModel bizModel) {
        if(dimNames == null || bizModel == null) {
            throw new KDBizException("model or dimension is null.");
        }
        String showModel = bizModel.getNumber() + " - " + bizModel.getName();
        String join = StringUtils.join(dimNames, "、");
        return ResManager.loadResFormat("业务基础资料在预算体系“%1”的维度“%2”中匹配到非明细成员，请检查。",
                "ResourceUtils_48", "epm-eb-common", new Object[] {showModel, join});
    }

    /**
     * The index is placed right before the dimension name with no separator, unlike
     * notExistMemberByDim, which adds a period.
     */
    public static String notLeafMemberByDim(int index,String dimName,List<String> notLeafMembers ){
        if(notLeafMembers == null ) {
            throw new KDBizException("member is null.");
        }
        return ResManager.loadResFormat("%1匹配到的%2非明细成员“%3”。", "ResourceUtils_49", "epm-eb-common",
                new Object[]{index,dimName, StringUtils.join(notLeafMembers, "，")});
    }

    /**
     * Returns the insufficient-balance text for a model shown as "number - name". A null model
     * throws.
     */
    public static String outOfBalanceByBg(BizModel bizModel) {
        if(bizModel == null) {
            throw new KDBizException("model is null.");
        }
        String showModel = bizModel.getNumber() + " - " + bizModel.getName();
        return ResManager.loadResFormat("预算体系：%1以下可用预算余额不足，请检查。",
                "ResourceUtils_50", "epm-eb-common", new Object[] {showModel});
    }

    /**
     * Shows the raw member ID instead of a member's number and name. This is for cases where only
     * the ID is known and the member could not be loaded.
     */
    public static String notExistByMember1(Dimension dimension,BizModel bizModel,Long memberId){
        if(dimension == null || bizModel == null || memberId == null) {
            throw new KDBizException("model or dimension or member is null.");
        }
        String showModel = bizModel.getNumber() + " - " + bizModel.getName();
        String showMember = memberId.toString();
        return ResManager.loadResFormat("预算体系：%1维度管理-%2下指定成员ID：%3不存在。",
                "ResourceUtils_35", "epm-eb-common", new Object[] {showModel, dimension.getName(), showMember});
    }

    public static void notControlVersion(){
        throw new KDBizException(new ErrorCode(ERROR_NOT_CONTROL_VERSION,
                ResManager.loadKDString("已选期间未查询到生效的控制版本。", "ResourceUtils_52", "epm-eb-common", new Object[0])));
    }

    public static void notModelOrVersion(){
        throw new KDBizException(new ErrorCode(ERROR_NOT_CONTROL_VERSION_DIM,
                ResManager.loadKDString("未找到体系，或体系未启用控制版本，或未配置控制维度。", "ResourceUtils_40", "epm-eb-common", new Object[0])));
    }

    public static void existMoreModel(Collection<BizModel> models){
    }

    /**
     * Returns a success message with the bill number as %1. Nothing is thrown.
     */
    public static String requestBudget(String bizNo) {
        return ResManager.loadResFormat("%1业务单据提交预算成功",
                "ResourceUtils_42", "epm-eb-common", new Object[] {bizNo});
    }

    /**
     * The return-budget counterpart of requestBudget, with its own resource key.
     */
    public static String returnBudget(String bizNo) {
        return ResManager.loadResFormat("%1业务单据返还预算成功",
                "ResourceUtils_71", "epm-eb-common", new Object[] {bizNo});
    }

    public static void errorProcessSet(){
        throw new KDBizException(new ErrorCode(ERROR_PROCESSSET,
                ResManager.loadKDString("未找到控制过程参数或者控制过程参数的控制值属性为空。", "ResourceUtils_43", "epm-eb-common", new Object[0])));
    }

    public static void errorEntryDc(String entryDc){
        throw new KDBizException(new ErrorCode(ERROR_ENTRYDC,
                ResManager.loadResFormat("凭证分录的方向属性不正确（“%1”）。", "ResourceUtils_45", "epm-eb-common", new Object[]{entryDc})));
    }

    public static void errorEntryDc(){
        throw new KDBizException(new ErrorCode(ERROR_ENTRYDC,
                ResManager.loadKDString("凭证分录方向属性为空。", "ResourceUtils_70", "epm-eb-common", new Object[]{})));
    }

    public static void notControlProcess(){
        throw new KDBizException(new ErrorCode(ERROR_NOT_CONTROL_PROCESS,
                ResManager.loadKDString("未匹配到启用的控制过程方案。", "ResourceUtils_53", "epm-eb-common", new Object[0])));
    }

    public static void connectOlapFail(){
        throw new KDBizException(new ErrorCode(ERROR_CONNECT_OLAP_FAIL,
                ResManager.loadKDString("查询多维数据库失败，请检查配置。", "ResourceUtils_54", "epm-eb-common", new Object[0])));
    }

    /**
     * The resource key and project point at epm-eb-business, not epm-eb-common.
     */
    public static void moreControlTable(){
        throw new KDBizException(new ErrorCode(ERROR_MORE_CONTROL_TABLE,
                ResManager.loadKDString("当前单据的存在多张控制记录表数据，不允许进行关闭操作，请检查。",
                        "CloseBudgetImpl_1", "epm-eb-business", new Object[0])));
    }

    public static void errorQueryTarget(){
        throw new KDBizException(new ErrorCode(ERROR_QUERY_TARGET,
                ResManager.loadKDString("查询下游单据发生异常。",
                        "CloseBudgetImpl_0", "epm-eb-business", new Object[0])));
    }

    public static void errorErLoanBill(){
        throw new KDBizException(new ErrorCode(ERROR_ER_LOANBILL,
                ResManager.loadKDString("没有从业务单据上读取到关联的上游单据信息，请保存后重新提交。",
                        "AbstractControlImpl_0", "epm-eb-business", new Object[0])));
    }

    /**
     * The message is used as given, so the caller provides the full text, for example one built
     * from outOfBalanceByBg or beyondBalanceValueMessage.
     */
    public static void errorOutOfBalance(String message){
        throw new KDBizException(new ErrorCode(ERROR_BEYOND_BUDGET, message));
    }

    public static void errorExistWriteOff(){
        throw new KDBizException(new ErrorCode(ERROR_EXIST_WRITE_OFF,
                ResManager.loadKDString("下游单据已经有对当前单据的冲减记录，不能再进行删除预算的操作。",
                        "ReturnBudgetImpl_0", "epm-eb-business", new Object[0])));
    }

    public static void errorNoControlDimension(){
        throw new KDBizException(new ErrorCode(ERROR_NO_CONTROL_DIMENSION,
                ResManager.loadKDString("当前预算体系没有设置控制维度，请检查。",
                        "CalcBalance_2", "epm-eb-business", new Object[0])));
    }

    public static void errorOrgNoDynamicObject(){
        throw new KDBizException(new ErrorCode(ERROR_ORG_NO_DYNAMIC_OBJECT,
                ResManager.loadKDString("组织字段不是动态基础资料，请修改维度匹配规则。",
                        "CalcBalance_0", "epm-eb-business", new Object[0])));
    }

    public static void errorNoExistRecordMember(){
        throw new KDBizException(new ErrorCode(ERROR_NOT_EXIST_RECORD_MEMBER,
                ResManager.loadKDString("预算控制记录设置成员错误，维度成员为空或者维度成员的维度信息为空。",
                        "AbstractBgControlRecord_3", "epm-eb-business", new Object[0])));
    }

    public static void errorGetRecordMemberDimensionNull(){
        throw new KDBizException(new ErrorCode(ERROR_GET_RECORD_MEMBER_DIMENSION_NULL,
                ResManager.loadKDString("预算控制记录返回维度成员失败，维度不能为空。",
                        "AbstractBgControlRecord_0", "epm-eb-business", new Object[0])));
    }

    public static void errorGetRecordMemberNull(String dimension){
        throw new KDBizException(new ErrorCode(ERROR_GET_RECORD_MEMBER_NULL,
                ResManager.loadResFormat("预算控制记录返回“%1”维度的维度成员失败，维度成员不能为空。",
                        "AbstractBgControlRecord_4", "epm-eb-business", new Object[]{dimension})));
    }

    public static void errorRemoveRecordMember(){
        throw new KDBizException(new ErrorCode(ERROR_REMOVE_RECORD_MEMBER,
                ResManager.loadKDString("预算控制记录删除维度成员失败，维度不能为空。",
                        "AbstractBgControlRecord_2", "epm-eb-business", new Object[0])));
    }

    public static void errorNullControlScheme(){
        throw new KDBizException(new ErrorCode(ERROR_NULL_CONTROL_SCHEME,
                ResManager.loadKDString("预算单据映射配置不能为空。",
                        "BgControlScheme_0", "epm-eb-business", new Object[0])));
    }

    public static void errorMappingMemberNull(String dimension){
        throw new KDBizException(new ErrorCode(ERROR_MAPPING_MEMBER_NULL,
                ResManager.loadResFormat("维度(%1)成员编码不能为空。",
                        "BgControlScheme_1", "epm-eb-business", new Object[]{dimension})));
    }

    public static void errorControlSchemeCondition(String condition){
        throw new KDBizException(new ErrorCode(ERROR_CONTROL_SCHEME_CONDITION,
                ResManager.loadResFormat("维度匹配规则的适用条件(%1)解析不正确，请检查。",
                        "BgControlScheme_2", "epm-eb-business", new Object[]{condition})));
    }

    public static void errorWriteOffEntity(String writeOffNumber){
        throw new KDBizException(new ErrorCode(ERROR_WRITEOFF_ENTITY,
                ResManager.loadResFormat("冲销方案(%1)单据实体编码不能为空。",
                        "WriteOff_0", "epm-eb-business", new Object[]{writeOffNumber})));
    }

    /**
     * The second argument is a DynamicObject, so %2 shows whatever its toString() produces, not a
     * specific field.
     */
    public static void errorWriteOffType(String writeOffNumber, DynamicObject entityNumber){
        throw new KDBizException(new ErrorCode(ERROR_WRITEOFF_TYPE,
                ResManager.loadResFormat("冲销方案(%1)单据(%2)的冲销类型不能为空。",
                        "WriteOff_2", "epm-eb-business", new Object[]{writeOffNumber,entityNumber})));
    }

    public static void errorWriteOffValue(String writeOffNumber, DynamicObject entityNumber){
        throw new KDBizException(new ErrorCode(ERROR_WRITEOFF_VALUE,
                ResManager.loadResFormat("冲销方案(%1)单据(%2)的冲销金额属性值不能为空。",
                        "WriteOff_3", "epm-eb-business", new Object[]{writeOffNumber,entityNumber})));
    }

    /**
     * Picks one of three messages. With no model it uses a generic text. If the model is an EB
     * model by either check, it names the model. Otherwise it loads the controlling business model
     * (id and name) from cache: if found, both names are shown, and if not, the model-only text is
     * used. It always throws at the end.
     */
    public static void errorWriteOffMulti(BizModel bizModel){
        String notNull = null;
        DynamicObject bussModel = null;
        if(bizModel == null){
            notNull = ResManager.loadResFormat("下游单据控制重数小于上游，冲销失败。",
                    "WriteOff_4", "epm-eb-business", new Object[]{});
        }else if(bizModel.isEBByModel() || BizModel.isNewEBByModel(bizModel.getObject())){
            notNull = ResManager.loadResFormat("%1体系的下游单据控制重数小于上游，冲销失败。",
                    "WriteOff_5", "epm-eb-business", new Object[]{bizModel.getName()});
        }else {
            // Only id and name are loaded, because the name is the only field the message needs.
            bussModel = BusinessDataServiceHelper.loadSingleFromCache(
                    bizModel.getControlBusModelId(), "eb_businessmodel", "id,name");
            if(bussModel == null){
                notNull = ResManager.loadResFormat("%1体系的下游单据控制重数小于上游，冲销失败。",
                        "WriteOff_5", "epm-eb-business", new Object[]{bizModel.getName()});
            }else {
                notNull = ResManager.loadResFormat("%1体系%2业务模型管控的下游单据控制重数小于上游，冲销失败。",
                        "WriteOff_6", "epm-eb-business", new Object[]{bizModel.getName(), bussModel.getString("name")});
            }
        }
        throw new KDBizException(new ErrorCode(ERROR_WRITEOFF_VALUE, notNull));
    }

    public static void errorQueryRecordMember(String dimension){
        throw new KDBizException(new ErrorCode(ERROR_QUERY_RECORD_MEMBER,
                ResManager.loadResFormat("控制记录查询维度成员失败，(%1)维度的成员不能为空。",
                        "BgControlRecordUtils_1", "epm-eb-business", new Object[]{dimension})));
    }

    /**
     * Throws the given message as is under ERROR_OTHER.
     */
    public static void erorrOther(String message){
        throw new KDBizException(new ErrorCode(ERROR_OTHER, message));
    }

    /**
     * Returns the exception instead of throwing it, so the caller writes "throw
     * ControlException.erorrOther(e)". The message is e.getMessage(), which may be null.
     */
    public static KDBizException erorrOther(Throwable e){
        return new KDBizException(new ErrorCode(ERROR_OTHER, e.getMessage()));
    }

    /**
     * isOcc chooses between the occupation wording and the execution wording. Both carry the same
     * code.
     */
    public static void errorAmountCheck(boolean isOcc) throws KDBizException {
        if(isOcc){
            throw new KDBizException(new ErrorCode(ERROR_AMOUNT_LESS_WRITEOFF,
                    ResManager.loadKDString("本单预算占用总额不允许小于下游已冲销金额，占用变更失败。",
                            "BalanceCheck_4", "epm-eb-business", new Object[0])));
        }else {
            throw new KDBizException(new ErrorCode(ERROR_AMOUNT_LESS_WRITEOFF,
                    ResManager.loadKDString("本单预算执行总额不允许小于下游已冲销金额，执行变更失败。",
                            "BalanceCheck_8", "epm-eb-business", new Object[0])));
        }
    }

    public static void errorReviewOccClosed(){
        throw new KDBizException(new ErrorCode(ERROR_REVIEWOCC_CLOSED,
                ResManager.loadKDString("该单据已返还占用，请重启占用后再进行补充占用。",
                        "BalanceCheck_3", "epm-eb-business", new Object[0])));
    }

    public static void errordeleteWriteoffs(){
        throw new KDBizException(new ErrorCode(ERR_DEL_WRITEOFFS,
                ResManager.loadKDString("单据原扣减记录已被冲销，不允许变更扣减维度成员。",
                        "BalanceCheck_6", "epm-eb-business", new Object[0])));
    }

    public static void errNegativeExecute(){
        throw new KDBizException(new ErrorCode(ERR_NEGATIVE_EXECUTE,
                ResManager.loadKDString("当前接口参数不支持预算执行操作。",
                        "BalanceCheck_19", "epm-eb-business", new Object[0])));
    }

    /**
     * 返还时因为预算不足抛出健全的提示信息
     * @param returnType  返还类别
     * @param detail  细节信息
     * @return 提示信息
     */
    public static String getReturnErrMsg(String returnType, String detail){
        // Returns, rather than throws, a two-line text: the return type on the first line, then
        // the detail after a newline.
        return ResManager.loadResFormat("返还%1时预算不足\n%2",
                "ControlException_0", "epm-eb-common", new Object[]{returnType, detail});
    }

    /**
     * Throws under ERROR_REVIEWOCC_CLOSED. Its message asks the user to turn off per-entry
     * deduction because no entry identifier was passed.
     */
    public static void nullEntryId(){
        throw new KDBizException(new ErrorCode(ERROR_REVIEWOCC_CLOSED,
                ResManager.loadKDString("扣减失败：业务单据未传入分录唯一标识信息，请关闭“按单据分录扣减预算”功能。",
                        "BalanceCheck_7", "epm-eb-business", new Object[0])));
    }

    public static void errorDelEntryCheck() throws KDBizException {
        throw new KDBizException(new ErrorCode(ERROR_AMOUNT_LESS_WRITEOFF,
                ResManager.loadKDString("删除分录预算时，因本分录发生过冲减导致删除失败，请检查。",
                        "BalanceCheck_9", "epm-eb-business", new Object[0])));
    }

    /**
     * Differs from errorDelEntryCheck by its code, ERROR_DELENTRY_BYENTRY instead of
     * ERROR_AMOUNT_LESS_WRITEOFF, so callers can tell the two cases apart.
     */
    public static void errorDelEntryCheck1() throws KDBizException {
        throw new KDBizException(new ErrorCode(ERROR_DELENTRY_BYENTRY,
                ResManager.loadKDString("按照整单扣减预算的业务单据，不支持按照单据分录关闭和返还预算，请按照整单关闭和返还预算。",
                        "BalanceCheck_12", "epm-eb-business", new Object[0])));
    }


    public static void repeatEntryId() throws KDBizException {
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadKDString("扣减失败：本单据传入的参数存在重复的分录ID。",
                        "BalanceCheck_16", "epm-eb-business", new Object[0])));
    }

    public static void entryIdMustInput(){
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadKDString("扣减失败：上游的单据已开启“按分录扣减预算”，冲销上游单据时需传入上游单据分录“id”。",
                        "BalanceCheck_10", "epm-eb-business", new Object[0])));
    }

    public static void entryIdWriteOff(){
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadKDString("扣减失败：冲销参数中存在重复的分录ID。",
                        "BalanceCheck_17", "epm-eb-business", new Object[0])));
    }

    /**
     * The offered bill type fills %1, so the message shows the value that was rejected.
     */
    public static void bostTypeMustInput(String billType){
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadResFormat("扣减失败：预算接口的冲销参数“单据类型”不支持传入%1或者不传。",
                        "BalanceCheck_13", "epm-eb-business", new Object[]{billType})));
    }

    /**
     * entryMode fills %1. The caller supplies the name of the per-entry operation that was
     * refused.
     */
    public static void errorWriteOffInfoError1(String entryMode){
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadResFormat("存在未按分录扣减的控制记录，不允许按分录%1",
                        "BalanceCheck_11", "epm-eb-business", new Object[]{entryMode})));
    }

    public static void errorParamEntryId(){
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadKDString("操作失败，“entryId”传参格式不正确",
                        "BalanceCheck_15", "epm-eb-business", new Object[0])));
    }

    /**
     * Raised under ERROR_OTHER when the write-off parameters repeat a unique identifier.
     */
    public static void errorSourceAmountParam(){
        throw new KDBizException(new ErrorCode(ERROR_OTHER,
                ResManager.loadKDString("扣减失败：冲减参数中存在重复的唯一标识。",
                        "BalanceCheck_18", "epm-eb-business", new Object[0])));
    }
}
