/*
 * Validates a whole adjustment bill before save or submit and throws KDBizException at the first
 * rule broken. The package is converted with its details. The details are then walked in row
 * order, checking each adjustment amount, spotting repeated dimension combinations by a key built
 * from the row's members, and totalling amounts per group number. After the loop, a regulate bill
 * being submitted must have every group total equal to zero.
 */
package kd.epm.eb.business.adjust;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.AdjustConstant;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;

/**
 * 调整单整体校验：有分录，每行的预算单元格完整，调整数不为空（提交时不为 0），不允许时同一单据不得有维度组合相同的分录，
 * 调剂单提交时每组的调整数合计为 0。
 */
public class AdjustBillValidator {

    private AdjustBillValidator() {
    }

    /**
     * @param operate 操作：save 保存、submit 提交
     */
    public static void singleValidate(DynamicObject adjustBill, String operate) {
        AdjustBill bill = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
        long modelId = adjustBill.getLong("model.id");
        String billType = bill.getBillType();
        // Any operate value other than "submit" gets the save rules, under which a zero amount is
        // allowed.
        boolean isSubmit = "submit".equals(operate);
        if (bill.getDetailList().isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("调整分录不能为空。", "AdjustBillValidator_0", "epm-eb-mservice"));
        }
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        boolean allowSame = AdjustHelper.isAllowSameDims(modelId, billType);
        // Maps each combination key to the first row that used it, so the error can name the
        // earlier row; groups is a TreeMap so group totals are checked in ascending group order.
        Map<String, Integer> keys = new HashMap<>(16);
        Map<Integer, BigDecimal> groups = new TreeMap<>();
        for (AdjustBillDetail detail : bill.getDetailList()) {
            int row = detail.getRow() + 1;
            BigDecimal adjustData = detail.getAdjustData();
            if (adjustData == null || (isSubmit && adjustData.signum() == 0)) {
                throw new KDBizException(ResManager.loadResFormat("第%1行分录的调整数不能为空或0。",
                        "AdjustBillValidator_1", "epm-eb-mservice", row));
            }
            String key = AdjustUtil.getKey(AdjustUtil.getRowMembers(helper, bill, detail, null));
            // putIfAbsent keeps the first row for a key. Example: rows 1 and 3 share a key and
            // give "row 1 and row 3"; when duplicates are allowed the later row is simply passed
            // over.
            Integer sameRow = keys.putIfAbsent(key, row);
            if (sameRow != null && !allowSame) {
                throw new KDBizException(ResManager.loadResFormat("第%1行与第%2行分录的维度组合相同。",
                        "AdjustBillValidator_2", "epm-eb-mservice", sameRow, row));
            }
            // A null group number counts as group 0. Example: group 1 holding +100 and -60 totals
            // 40, so submitting a regulate bill fails on group 1.
            groups.merge(detail.getGroupNum() == null ? 0 : detail.getGroupNum(), adjustData, BigDecimal::add);
        }
        if (isSubmit && AdjustConstant.REGULATE_TYPE.equals(billType)) {
            for (Map.Entry<Integer, BigDecimal> group : groups.entrySet()) {
                if (group.getValue().signum() != 0) {
                    throw new KDBizException(ResManager.loadResFormat("调剂单第%1组分录的调整数合计不为0。",
                            "AdjustBillValidator_3", "epm-eb-mservice", group.getKey()));
                }
            }
        }
    }
}
