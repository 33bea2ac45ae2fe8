/*
 * Helpers for checking available balance on adjustment and transfer bills. One decides whether the
 * audit trail that adjustments write to equals the displayed audit trail or lies below it. The
 * other sums compared data rows per cell key.
 */
package kd.epm.eb.control.utils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;

/**
 * 调整单的可用余额校验工具。
 */
public class BudgetAdjustCheckUtils {

    private BudgetAdjustCheckUtils() {
    }

    /**
     * 调整数写入的审计线索是否计入显示数的审计线索（相同，或为其下级）：只有这样调减才减少可用余额，才需要校验
     *
     * @param formType 单据类型 1：调整单 2：调剂单
     */
    public static boolean checkAuditTrailParamRelation(long modelId, String formType) {
        String adjustTrail = ControlParamsSettingUtil.getAuditTrail(modelId, formType, true);
        String showTrail = ControlParamsSettingUtil.getAuditTrailShow(modelId, formType, true);
        // Equal trail codes return true at once, without the model cache.
        if (adjustTrail.equals(showTrail)) {
            return true;
        }
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        Member member = helper.getMember(SysDimensionEnum.AuditTrail.getNumber(), 0L, adjustTrail);
        // An adjust trail code that is not in the model counts as unrelated.
        if (member == null) {
            return false;
        }
        // Any ancestor of the adjust trail member whose code matches the displayed trail gives
        // true.
        for (Member parent : helper.getParents(0L, member, false)) {
            if (showTrail.equals(parent.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 单元格键 -> 值：valueType 为 "adjustValue" 取调整数，"submitValue" 取提交值
     *
     * @param formType 单据类型（行已按该单据取得）
     */
    public static Map<String, BigDecimal> getAdjustValueMap(List<CompareDataPojo> compareData, String valueType, String formType) {
        Map<String, BigDecimal> values = new LinkedHashMap<>(compareData.size());
        for (CompareDataPojo pojo : compareData) {
            // Any valueType other than "submitValue" reads the adjust data.
            BigDecimal value = "submitValue".equals(valueType) ? pojo.getSubmitvalue() : pojo.getAdjustdata();
            // Rows sharing a key are summed; for example, 100 and -30 give 70. The map keeps
            // first-seen key order.
            values.merge(pojo.getKey(), value, BigDecimal::add);
        }
        return values;
    }
}
