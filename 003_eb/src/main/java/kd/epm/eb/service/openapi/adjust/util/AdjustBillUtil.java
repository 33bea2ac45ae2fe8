/*
 * Supports the open-API adjustment bill code with page selection, permission and model-type
 * checks, and balance data. getCompareData merges entries per cell, keyed by the member
 * combination that AdjustUtil builds. queryBalance reuses that merge to ask QueryBalanceImpl for
 * the balance of each requested cell and attaches this bill's net adjustment to each.
 * isDimMemberSame lets callers pair a balance with its merged cell. The EB and budget-management
 * variants of both steps delegate to the same private methods.
 */
package kd.epm.eb.service.openapi.adjust.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.epm.eb.business.adjust.AdjustBillConvertor;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.AdjustConstant;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.impl.CalcMemberParameter;
import kd.epm.eb.control.impl.ControlParameter;
import kd.epm.eb.control.impl.QueryBalanceImpl;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;

/**
 * 调整单开放接口工具：单据页面、操作权限、体系类型、按单元格汇总分录与可用余额查询。
 */
public class AdjustBillUtil {

    /** 调整单页面 */
    public static final String ADJUST_BILL = "bgm_adjustbill";
    /** 调剂单页面 */
    public static final String REGULATE_BILL = "bgm_adjpstbill";

    /**
     * Parameters are bound in this order: user id, permission item id, page entity name, model id.
     */
    private static final String PERM_SQL = "select 1 from t_perm_userpermdetail where fuserid = ? and fpermitemid = ?"
            + " and fentitytypeid = ? and fdimtype = 'epm_model' and fdimid = ?";

    private AdjustBillUtil() {
    }

    /**
     * 单据类型对应的页面（调整单 1，调剂单 2；两者的单据同存于 t_eb_adjustbill）
     */
    public static String getPageEntityName(Long modelId, int billType) {
        // The type is compared as text against the constants, so any other value, for example 3,
        // throws.
        if (Integer.toString(billType).equals(AdjustConstant.ADJUST_TYPE)) {
            return ADJUST_BILL;
        }
        if (Integer.toString(billType).equals(AdjustConstant.REGULATE_TYPE)) {
            return REGULATE_BILL;
        }
        throw new KDBizException(ResManager.loadResFormat("单据类型%1不存在。", "AdjustBillUtil_0", "epm-eb-mservice", billType));
    }

    /**
     * 当前用户在该体系下对页面的操作权限：须有该权限项在该体系上的授权（用户权限明细 t_perm_userpermdetail：用户、权限项、
     * 页面、维度类型 epm_model、维度 = 体系）；没有时报错。
     */
    public static void checkPermission(Long modelId, String entityName, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        // Permission is granted when at least one matching row exists; the lambda only asks
        // whether the result set has a first row.
        boolean granted = DB.query(DBRoute.of("sys"), PERM_SQL, new Object[]{userId, permItemId, entityName, modelId},
                rs -> rs.next());
        if (!granted) {
            throw new KDBizException(ResManager.loadKDString("当前用户没有该操作的权限。", "AdjustBillUtil_1", "epm-eb-mservice"));
        }
    }

    /**
     * 体系是否属于预算应用（费用预算、总预算表）；否则为预算管理体系（整体预算表）
     */
    public static boolean isEb(Long modelId) {
        // The model's report type index is mapped to an application, and an unknown index yields
        // false.
        ApplicationTypeEnum app = ApplicationTypeEnum.getEnumByIndex(ModelCacheContext.getOrCreate(modelId).getModelobj().getReportType());
        return app != null && ApplicationTypeEnum.EB.getAppnum().equals(app.getAppnum());
    }

    /**
     * 总预算表：分录按单元格（期间、组织等维度组合，不含审计线索）汇总的调整数与提交值
     */
    public static List<CompareDataPojo> getFinalDataByPeriodAndOrg(DynamicObject adjustBill) {
        // Both public variants share getCompareData, so they return the same result for the same
        // bill.
        return getCompareData(adjustBill);
    }

    /**
     * 整体预算表：同 getFinalDataByPeriodAndOrg，期间为预算期间维度（单元格的维度取自体系）
     */
    public static List<CompareDataPojo> getBgmFinalDataByPeriodAndOrg(DynamicObject adjustBill) {
        return getCompareData(adjustBill);
    }

    private static List<CompareDataPojo> getCompareData(DynamicObject adjustBill) {
        AdjustBill bill = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(bill.getModel().getId());
        // LinkedHashMap keeps cells in first-seen order. Rows with the same member key share the
        // pojo created for the first of them, and each row's adjust and submit values are passed
        // to its add.
        Map<String, CompareDataPojo> result = new LinkedHashMap<>(16);
        for (AdjustBillDetail detail : bill.getDetailList()) {
            Map<String, String> members = AdjustUtil.getRowMembers(helper, bill, detail, null);
            CompareDataPojo pojo = result.computeIfAbsent(AdjustUtil.getKey(members),
                    key -> new CompareDataPojo(detail.getRow(), key, members));
            pojo.add(detail.getAdjustData(), detail.getSubmitValue());
        }
        return new ArrayList<>(result.values());
    }

    /**
     * 总预算表单元格的可用余额，加上本单的调整值：调整数；开启调减数参与余额计算时，提交时已占用的数已在余额中，扣除提交值
     */
    public static Collection<IBudgetBalance> queryEbBalance(DynamicObject adjustBill, Map<String, BigDecimal> adjustValueMap,
                                                            Map<String, BigDecimal> submitValueMap) {
        return queryBalance(adjustBill, adjustValueMap, submitValueMap);
    }

    /**
     * 整体预算表单元格的可用余额，同 queryEbBalance
     */
    public static Collection<IBudgetBalance> queryBgmBalance(DynamicObject adjustBill, Map<String, BigDecimal> adjustValueMap,
                                                             Map<String, BigDecimal> submitValueMap) {
        return queryBalance(adjustBill, adjustValueMap, submitValueMap);
    }

    private static Collection<IBudgetBalance> queryBalance(DynamicObject adjustBill, Map<String, BigDecimal> adjustValueMap,
                                                          Map<String, BigDecimal> submitValueMap) {
        long modelId = adjustBill.getLong("model.id");
        // This option decides whether submit values are subtracted from the adjustment below.
        boolean occupied = ControlParamsSettingUtil.isOpenReduceBill(modelId, adjustBill.getString("billtype"));
        List<String> keys = new ArrayList<>(adjustValueMap.size());
        List<Map<String, String>> members = new ArrayList<>(adjustValueMap.size());
        // Only cells whose key is in adjustValueMap are queried, in cell order, so keys and
        // members stay aligned by index.
        for (CompareDataPojo pojo : getCompareData(adjustBill)) {
            if (adjustValueMap.containsKey(pojo.getKey())) {
                keys.add(pojo.getKey());
                members.add(pojo.getMembers());
            }
        }
        ControlParameter parameter = new ControlParameter();
        parameter.setCalcParameter(new CalcMemberParameter(modelId, members, Collections.emptyList()));
        // Balances are paired with keys by position: balance i receives the amount of key i.
        List<IBudgetBalance> balances = new ArrayList<>(new QueryBalanceImpl(parameter).queryMemberBalance());
        for (int i = 0; i < balances.size(); i++) {
            // For example, adjust 100 and submit 40 give 60 with the option on and 100 with it
            // off.
            BigDecimal amount = adjustValueMap.getOrDefault(keys.get(i), BigDecimal.ZERO);
            if (occupied) {
                amount = amount.subtract(submitValueMap.getOrDefault(keys.get(i), BigDecimal.ZERO));
            }
            balances.get(i).setAdjustAmount(amount);
        }
        return balances;
    }

    /**
     * 余额单元与汇总的分录是否同一单元格：余额单元的每个维度成员与分录的相同（分录没有的维度不比较）
     */
    public static boolean isDimMemberSame(IBudgetBalance balance, CompareDataPojo compareData) {
        // A dimension missing from the entry's members gives null and is skipped, so only shared
        // dimensions must agree. For example, a balance of {Entity: E1, Account: A1} matches an
        // entry of {Entity: E1}.
        for (Map.Entry<String, String> entry : balance.getMembers().entrySet()) {
            String member = compareData.getMembers().get(entry.getKey());
            if (member != null && !member.equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }
}
