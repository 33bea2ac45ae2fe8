/*
 * Static read-only helpers that turn per-model parameter settings into budget-control decisions.
 * Each method picks a ParamEnum, often by a form-type string where "1" selects the first parameter
 * and any other value, null included, selects the second, and then reads it through
 * ParamQueryServiceHelper. The two audit-trail methods additionally read a child id from the
 * parameter and resolve it to a member number through the model cache, falling back to a fixed
 * number. The precision method scans a set of models and keeps only valid non-negative values.
 */
package kd.epm.eb.common.utils.controlParamsSetting;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

/**
 * ControlParamsSettingUtil
 * 控制参数-参数设置参数 工具类
 *
 */
public class ControlParamsSettingUtil {

    /**
     * 私有构造方法
     */
    private ControlParamsSettingUtil(){
    }


    /**
     * 是否启动采购申请预算控制
     *
     * @param modelId   模型id
     * @param formType  表单类型 1：采购申请 2：合同申请
     */
    public static boolean isOnOrder(Long modelId, String formType) {
        // Only the exact string "1" selects EB001; "2", null or anything else selects EB002.
        ParamEnum paramEnum = "1".equals(formType) ? ParamEnum.EB001 : ParamEnum.EB002;
        return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
    }

    /**
     * 获取审计跟踪成员编码
     *
     * @param modelId          模型id
     * @param formType         表单类型
     * @param isExpenseBudget  是否费用预算
     */
    public static String getAuditTrail(Long modelId, String formType, boolean isExpenseBudget) {
        // Fallback number returned when the parameter has no usable child id or that id matches no
        // member.
        String  auditTrail    = "EntityInput";
        ParamEnum paramEnum = "1".equals(formType) ? ParamEnum.BG001 : ParamEnum.BG004;
        // Reads the child value "adjust_small" of BG001 or BG004, chosen by formType.
        Long              auditId    = ParamQueryServiceHelper.getChildLong(modelId, paramEnum, "adjust_small");
        if(IDUtils.isNotEmptyLong(auditId)){
            // The id is resolved in the AuditTrail dimension of the model's cache; a missing
            // member keeps the fallback number.
            Member member = ModelCacheContext.getOrCreate(modelId).getMember("AuditTrail",
                    0L, auditId);
            if(member != null){
                auditTrail = member.getNumber();
            }
        }

        return auditTrail;
    }

    /**
     * 获取审计跟踪（前端展示）成员编码
     *
     * @param modelId
     * @param formType
     * @param isExpenseBudget
     */
    public static String getAuditTrailShow(Long modelId, String formType, boolean isExpenseBudget) {
        // Same lookup as getAuditTrail, but reads the child value "adjust_show" and falls back to
        // "ATTotal".
        String  auditTrail    = "ATTotal";
        ParamEnum paramEnum = "1".equals(formType) ? ParamEnum.BG001 : ParamEnum.BG004;
        Long              auditId    = ParamQueryServiceHelper.getChildLong(modelId, paramEnum, "adjust_show");
        if(IDUtils.isNotEmptyLong(auditId)){
            Member member = ModelCacheContext.getOrCreate(modelId).getMember("AuditTrail",
                    0L, auditId);
            if(member != null){
                auditTrail = member.getNumber();
            }
        }

        return auditTrail;
    }


    /**
     * 是否预算数据录入前进行冲减操作
     *
     * @param modelId               模型id
     */
    public static boolean isOpenReduceBill(Long modelId) {
        // Both parameters are always queried; the result is true when either one is on.
        boolean reduceAdjust   = ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC001);
        boolean reduceRedistribute = ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC002);

        return reduceAdjust || reduceRedistribute;
    }

    /**
     * 是否调剂申请或再分配申请预算数据录入前进行冲减操作
     *
     * @param modelId               模型id
     * @param formType              表单类型 1：调剂申请 2：再分配申请
     */
    public static boolean isOpenReduceBill(Long modelId, String formType) {
        // Per-form variant: "1" checks only BGC001, any other value checks only BGC002.
        if ("1".equals(formType)) {
            return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC001);
        } else {
            return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC002);
        }
    }

    /**
     * 数据录入是否操作控制 lock_org_unit
     *
     * @param modelId               模型id
     */
    public static boolean isLockOrgUnit(Long modelId) {
        return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC005);
    }

    /**
     * 是否通过占用进行预算检查
     *
     * @param modelId               模型id
     */
    public static boolean isBalanceCheckOccupation(Long modelId) {
        return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC004);
    }

    /**
     * 获取预算检查精确度
     *
     * @param modelIdSet
     * @return  key: modelId, value: balance_check_precision
     */
    public static Map<Long, Integer> getBalanceCheckPrecisionByModelSet(Set<Long> modelIdSet) {
        // Models without a usable value are left out of the map, so callers must handle missing
        // keys.
        Map<Long, Integer> modelPrecisionMap = new HashMap<>(16);
        for (Long modelId : modelIdSet) {
            String paramValue = ParamQueryServiceHelper.getString(modelId, ParamEnum.BGC003);
            // A null value maps to -1 and is skipped; "2" is stored as 2; a negative value is
            // skipped; a non-numeric value makes Integer.parseInt throw NumberFormatException and
            // ends the whole loop.
            int    number     = paramValue == null ? -1 : Integer.parseInt(paramValue);
            if (number >= 0) {
                modelPrecisionMap.put(modelId, number);
            }
        }

        return modelPrecisionMap;
    }

    /**
     * 费用预算查看类表单是否显示预算余额
     *
     * @param modelId               模型id
     * @param formType              采购申请合同申请表单类型 1：采购申请 2：合同申请
     * @param isExpenseBudget       是否费用预算
     */
    public static boolean isShowBudgetBalance(Long modelId,String formType, boolean isExpenseBudget) {
        // "1" reads BG002 and any other value reads BG005.
        ParamEnum paramEnum = "1".equals(formType) ? ParamEnum.BG002 : ParamEnum.BG005;
        return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
    }

    /**
     * 费用预算查看类表单是否显示金额余额
     *
     * @param modelId               模型id
     * @param formType              采购申请合同申请表单类型 1：采购申请 2：合同申请
     * @param isExpenseBudget       是否费用预算
     */
    public static boolean isShowLimitBalance(Long modelId,  String formType, boolean isExpenseBudget) {
        // "1" reads BG060 and any other value reads BG061.
        ParamEnum paramEnum = "1".equals(formType) ? ParamEnum.BG060 : ParamEnum.BG061;
        return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
    }

    /**
     * 是否开启未编制报表确认
     *
     * @param modelId
     */
    public static boolean getUnWeaveReportConfirm(Long modelId) {
        // When IDUtils.isEmptyLong reports the id as empty, the method returns false without
        // querying.
        if (IDUtils.isEmptyLong(modelId)) {
            return false;
        }
        return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG016);
    }

    /**
     * 是否禁止提交上级
     *
     * @param modelId
     */
    public static boolean forbidCommitParent(Long modelId) {
        // When IDUtils.isNull reports the id as null, the method returns false without querying
        // BG055.
        if (IDUtils.isNull(modelId)) {
            return false;
        }
        return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG055);
    }

}
