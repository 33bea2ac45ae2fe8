/*
 * Turns adjustment bill detail rows into budget cells. getRowMembers walks the model's dimensions
 * in order and takes each member code from the bill header, the detail row, the given audit trail
 * or the row's custom dimensions, through getMember and getNumber. getKey joins those codes, so
 * two rows share a key only when every code matches in the same order. fillEntityBailOrg is a
 * separate pass over the detail entries of the bill data object.
 */
package kd.epm.eb.formplugin.bgadjust.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 调整单工具：分录对应的预算单元格（体系每个维度一个成员）与分录的承担组织。
 */
public class AdjustUtil {

    private AdjustUtil() {
    }

    /**
     * 分录的承担组织未填时取分录的组织（Entity 成员）
     */
    public static void fillEntityBailOrg(long modelId, DynamicObject adjustBill) {
        for (DynamicObject detail : adjustBill.getDynamicObjectCollection("adjdetailentity")) {
            // Zero marks an unset bearing org, which is then given the row's entity id.
            if (detail.getLong("bailorg") == 0L) {
                detail.set("bailorg", detail.getLong("entity"));
            }
        }
    }

    /**
     * 分录的预算单元格：体系的每个维度（按维度序号）一个成员编码。单据头给出年度、版本、数据类型、变动类型、币种，分录给出
     * 组织、科目、度量、期间、预算期间，审计线索取 auditTrail（为空时不含审计线索维度），其余维度取分录的自定义维度。
     * 缺成员的维度报错。
     */
    public static Map<String, String> getRowMembers(IModelCacheHelper helper, AdjustBill bill, AdjustBillDetail detail, String auditTrail) {
        Map<String, String> members = new LinkedHashMap<>(16);
        // The order of this list decides the member order, and with it the order of the key that
        // getKey builds.
        for (Dimension dimension : helper.getDimensionList()) {
            String dimNumber = dimension.getNumber();
            String member;
            if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)) {
                // A null audit trail drops the dimension entirely, so keys built with and without
                // a trail have different segment counts.
                if (auditTrail == null) {
                    continue;
                }
                member = auditTrail;
            } else {
                member = getNumber(getMember(bill, detail, dimNumber));
            }
            // Missing or blank codes raise an error naming the row one-based, so detail row 0 is
            // reported as row 1.
            if (member == null || member.trim().isEmpty()) {
                throw new KDBizException(ResManager.loadResFormat("第%1行分录的维度“%2”没有成员。",
                        "AdjustUtil_0", "epm-eb-formplugin", detail.getRow() + 1, dimension.getName()));
            }
            members.put(dimNumber, member);
        }
        return members;
    }

    /**
     * 单元格的键：按维度顺序的成员编码
     */
    public static String getKey(Map<String, String> members) {
        // For example, {Entity: E1, Account: A1} gives "E1!A1".
        return String.join("!", members.values());
    }

    private static Object getMember(AdjustBill bill, AdjustBillDetail detail, String dimNumber) {
        SysDimensionEnum sys = SysDimensionEnum.getEnumByNumber(dimNumber);
        // System dimensions are read from their fixed source; any other system dimension breaks
        // out and is searched among the custom dimensions.
        if (sys != null) {
            switch (sys) {
                case Entity:
                    return detail.getEntity();
                case Account:
                    return detail.getAccount();
                case Metric:
                    return detail.getMetric();
                case Period:
                    return detail.getPeriod();
                case BudgetPeriod:
                    return detail.getBudgetPeriod();
                case Year:
                    return bill.getYear();
                case Version:
                    return bill.getVersion();
                case DataType:
                    return bill.getDataType();
                case ChangeType:
                    return bill.getChangeType();
                case Currency:
                    return bill.getCurrency();
                default:
                    break;
            }
        }
        // The first custom dimension with a matching code wins; with no match the result is null,
        // which getRowMembers reports as missing.
        if (detail.getCustomDimList() != null) {
            for (CustomDim customDim : detail.getCustomDimList()) {
                if (dimNumber.equals(customDim.getDimNumber())) {
                    return customDim.getMemberNumber();
                }
            }
        }
        return null;
    }

    private static String getNumber(Object member) {
        // A BasicData gives its number; any other value is cast to String, and null stays null.
        return member instanceof BasicData ? ((BasicData) member).getNumber() : (String) member;
    }
}
