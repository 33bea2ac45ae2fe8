/*
 * Converts an adjustment bill data package into an AdjustBill object, looking up each member-id
 * field in the model cache to copy its id, number and name. The cache is fetched once from the
 * bill's model id and reused for the header dimensions and, when details are requested, for every
 * entry and its custom dimensions. Members that cannot be resolved become null or are skipped, not
 * errors.
 */
package kd.epm.eb.business.adjust;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 调整单数据包与调整单对象的转换：数据包的成员字段存成员ID，对象上为成员的ID、编码和名称（取自体系缓存）。
 */
public class AdjustBillConvertor {

    private AdjustBillConvertor() {
    }

    /**
     * @param adjustBill    调整单数据包（实体 bgm_adjustbill / bgm_adjpstbill）
     * @param includeDetail 是否带出调整分录
     */
    public static AdjustBill dynamic2AdjustBill(DynamicObject adjustBill, boolean includeDetail) {
        long modelId = adjustBill.getLong("model.id");
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        Model model = helper.getModelobj();
        AdjustBill bill = new AdjustBill();
        bill.setId(adjustBill.getLong("id"));
        bill.setBillNumber(adjustBill.getString("billnumber"));
        // The bill id is filled with the bill number; the database id goes to setId above.
        bill.setBillId(bill.getBillNumber());
        bill.setBillType(adjustBill.getString("billtype"));
        bill.setBillStatus(adjustBill.getString("billstatus"));
        bill.setAdjustReason(adjustBill.getString("adjustreason"));
        bill.setModel(new BasicData(model.getId(), model.getNumber(), model.getName()));
        long bizModelId = adjustBill.getLong("bizmodel");
        // A zero business model id means none is set; otherwise only the id is kept, with number
        // and name left null.
        if (bizModelId != 0L) {
            bill.setBizModel(new BasicData(bizModelId, null, null));
        }
        bill.setDataType(member(helper, SysDimensionEnum.DataType, adjustBill.getLong("datatype")));
        bill.setChangeType(member(helper, SysDimensionEnum.ChangeType, adjustBill.getLong("changetype")));
        bill.setYear(member(helper, SysDimensionEnum.Year, adjustBill.getLong("year")));
        bill.setVersion(member(helper, SysDimensionEnum.Version, adjustBill.getLong("version")));
        bill.setCurrency(member(helper, SysDimensionEnum.Currency, adjustBill.getLong("currency")));
        // A header-only conversion stops here and never adds details.
        if (!includeDetail) {
            return bill;
        }
        // Rows are numbered from 0 in entry order; AdjustBillValidator adds 1 when it names a row
        // in a message.
        int row = 0;
        for (DynamicObject entry : adjustBill.getDynamicObjectCollection("adjdetailentity")) {
            AdjustBillDetail detail = new AdjustBillDetail();
            detail.setRow(row++);
            detail.setPeriod(member(helper, SysDimensionEnum.Period, entry.getLong("period")));
            detail.setBudgetPeriod(member(helper, SysDimensionEnum.BudgetPeriod, entry.getLong("budgetperiod")));
            detail.setGroupNum(entry.getInt("groupnum"));
            detail.setEntity(member(helper, SysDimensionEnum.Entity, entry.getLong("entity")));
            detail.setAccount(member(helper, SysDimensionEnum.Account, entry.getLong("account")));
            detail.setMetric(member(helper, SysDimensionEnum.Metric, entry.getLong("metric")));
            detail.setAdjustData(entry.getBigDecimal("adjustdata"));
            detail.setSubmitValue(entry.getBigDecimal("submitvalue"));
            for (DynamicObject custom : entry.getDynamicObjectCollection("customdims")) {
                Dimension dimension = helper.getDimension(custom.getLong("dimension"));
                // A custom dimension missing from the cache is skipped, as is one whose member is
                // missing below, so customDimList can hold fewer items than the entry has.
                if (dimension == null) {
                    continue;
                }
                Member member = helper.getMember(dimension.getNumber(), 0L, custom.getLong("member"));
                if (member != null) {
                    detail.getCustomDimList().add(new CustomDim(dimension.getNumber(), member.getNumber(), member.getName()));
                }
            }
            bill.getDetailList().add(detail);
        }
        return bill;
    }

    /**
     * 维度成员（ID 为 0 或体系中没有该成员时为 null）
     */
    private static BasicData member(IModelCacheHelper helper, SysDimensionEnum dimension, long memberId) {
        // Zero means the field is not filled, and null is returned without a cache lookup.
        if (memberId == 0L) {
            return null;
        }
        Member member = helper.getMember(dimension.getNumber(), 0L, memberId);
        return member == null ? null : new BasicData(member.getId(), member.getNumber(), member.getName());
    }
}
