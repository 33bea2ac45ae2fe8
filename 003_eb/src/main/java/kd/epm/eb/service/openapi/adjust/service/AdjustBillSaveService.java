/*
 * Builds or refreshes one adjustment bill from a save request and persists it. saveBill checks the
 * model and the bill type and picks the bill page from the type. It then reloads the draft with
 * the requested number or creates a new one, fills the header and rebuilds every entry, resolving
 * each member by number through the model cache in the two memberId overloads. The whole bill is
 * validated before the single save call, so any rejected field throws before anything is written.
 */
package kd.epm.eb.service.openapi.adjust.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.adjust.AdjustBillValidator;
import kd.epm.eb.common.adjust.AdjustBillEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.service.openapi.adjust.dto.AdjustBillDetailRequestDto;
import kd.epm.eb.service.openapi.adjust.dto.AdjustBillSaveRequestDto;
import kd.epm.eb.service.openapi.adjust.dto.BaseDataDto;
import kd.epm.eb.service.openapi.adjust.dto.CustomDimDto;
import kd.epm.eb.service.openapi.adjust.util.AdjustBillUtil;

/**
 * 开放接口：保存预算调整单（暂存状态）。基础资料以编码匹配体系中的成员，体系有该维度时必填；billId 为单据编号（为空时生成），
 * 同一编号的暂存单据被覆盖，已提交或审核的单据不能再保存。保存前做单据整体校验（AdjustBillValidator）。
 */
public class AdjustBillSaveService {

    /**
     * Throws KDBizException at the first problem, in this order: missing model or type, unknown
     * model, unknown bill type, non-draft existing bill, then header fields, then entries row by
     * row.
     */
    public void saveBill(AdjustBillSaveRequestDto dto) {
        if (dto.getModel() == null || StringUtils.isEmpty(dto.getModel().getNumber())) {
            throw new KDBizException(ResManager.loadKDString("体系不能为空", "AdjustBillSaveService_0", "epm-eb-mservice"));
        }
        if (dto.getBillType() == null) {
            throw new KDBizException(ResManager.loadKDString("单据类型不能为空", "AdjustBillSaveService_1", "epm-eb-mservice"));
        }
        // Models are matched on shownumber, while business models further down are matched on
        // number within the model.
        DynamicObject modelObj = QueryServiceHelper.queryOne("epm_model", "id",
                new QFilter[]{new QFilter("shownumber", "=", dto.getModel().getNumber())});
        if (modelObj == null) {
            throw new KDBizException(ResManager.loadResFormat("体系%1不存在。", "AdjustBillSaveService_2", "epm-eb-mservice",
                    dto.getModel().getNumber()));
        }
        long modelId = modelObj.getLong("id");
        String entityName = AdjustBillUtil.getPageEntityName(modelId, dto.getBillType());
        // This cache helper serves every dimension and member lookup below, so all members must
        // belong to this model.
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);

        DynamicObject bill = null;
        // A given billId is looked up by billnumber. Loading only the id first and then reloading
        // by primary key brings in the full bill with its entry collections.
        if (StringUtils.isNotEmpty(dto.getBillId())) {
            DynamicObject head = BusinessDataServiceHelper.loadSingle(entityName, "id", new QFilter[]{new QFilter("billnumber", "=", dto.getBillId())});
            if (head != null) {
                bill = BusinessDataServiceHelper.loadSingle(head.getPkValue(), entityName);
            }
        }
        // Either no billId was given or no bill has that number, so a new draft is created. With
        // an empty billId and id 123, the number becomes ADJ123.
        if (bill == null) {
            bill = BusinessDataServiceHelper.newDynamicObject(entityName);
            long id = DBServiceHelper.genGlobalLongId();
            bill.set("id", id);
            bill.set("billnumber", StringUtils.isNotEmpty(dto.getBillId()) ? dto.getBillId() : "ADJ" + id);
            bill.set("billstatus", AdjustBillStateEnum.SAVE.getShortNumber());
        } else if (!AdjustBillStateEnum.SAVE.getShortNumber().equals(bill.getString("billstatus"))) {
            throw new KDBizException(ResManager.loadKDString("单据非暂存状态，不能保存", "AdjustBillSaveService_3", "epm-eb-mservice"));
        }
        // The type is stored as text; for example, 1 becomes "1".
        bill.set("billtype", String.valueOf(dto.getBillType()));
        bill.set("model", modelId);
        bill.set("bizmodel", getBizModelId(modelId, dto.getBizModel()));
        bill.set("datatype", memberId(helper, SysDimensionEnum.DataType, dto.getDataType(), 0));
        bill.set("changetype", memberId(helper, SysDimensionEnum.ChangeType, dto.getChangeType(), 0));
        bill.set("year", memberId(helper, SysDimensionEnum.Year, dto.getYear(), 0));
        bill.set("version", memberId(helper, SysDimensionEnum.Version, dto.getVersion(), 0));
        bill.set("currency", memberId(helper, SysDimensionEnum.Currency, dto.getCurrency(), 0));
        bill.set("adjustreason", dto.getAdjustReason());

        // EB models use the EXPENSE kind and the rest use OVERALL; only its custom-dimension limit
        // is used here.
        AdjustBillEnum billEnum = AdjustBillUtil.isEb(modelId) ? AdjustBillEnum.EXPENSE : AdjustBillEnum.OVERALL;
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("adjdetailentity");
        // Clearing first makes the request's list replace the entries entirely, so a reloaded
        // draft keeps none of its old rows.
        entries.clear();
        List<AdjustBillDetailRequestDto> details = dto.getDetailList();
        // Rows count from 1, and this count is the number that entry error messages report.
        int row = 0;
        for (AdjustBillDetailRequestDto detail : details == null ? java.util.Collections.<AdjustBillDetailRequestDto>emptyList() : details) {
            row++;
            DynamicObject entry = entries.addNew();
            entry.set("period", memberId(helper, SysDimensionEnum.Period, detail.getPeriod(), row));
            entry.set("budgetperiod", memberId(helper, SysDimensionEnum.BudgetPeriod, detail.getBudgetPeriod(), row));
            entry.set("groupnum", detail.getGroupNum() == null ? 0 : detail.getGroupNum());
            entry.set("entity", memberId(helper, SysDimensionEnum.Entity, detail.getEntity(), row));
            entry.set("account", memberId(helper, SysDimensionEnum.Account, detail.getAccount(), row));
            entry.set("metric", memberId(helper, SysDimensionEnum.Metric, detail.getMetric(), row));
            entry.set("adjustdata", detail.getAdjustData());
            List<CustomDimDto> customDims = detail.getCustomDimList();
            // The count is checked before any custom dimension is resolved: with a limit of n, a
            // row holding n+1 fails at once.
            if (customDims != null && customDims.size() > billEnum.getCustomSize()) {
                throw new KDBizException(ResManager.loadResFormat("第%1行分录的自定义维度超过%2个。", "AdjustBillSaveService_4",
                        "epm-eb-mservice", row, billEnum.getCustomSize()));
            }
            DynamicObjectCollection customRows = entry.getDynamicObjectCollection("customdims");
            for (CustomDimDto customDim : customDims == null ? java.util.Collections.<CustomDimDto>emptyList() : customDims) {
                Dimension dimension = helper.getDimension(customDim.getDimNumber());
                // A number that names a system dimension is rejected even if the model has that
                // dimension, so preset dimensions can only come through the entry's own fields.
                if (dimension == null || SysDimensionEnum.getEnumByNumber(customDim.getDimNumber()) != null) {
                    throw new KDBizException(ResManager.loadResFormat("第%1行分录的自定义维度%2不存在。", "AdjustBillSaveService_5",
                            "epm-eb-mservice", row, customDim.getDimNumber()));
                }
                DynamicObject customRow = customRows.addNew();
                customRow.set("dimension", dimension.getId());
                customRow.set("member", memberId(helper, dimension, customDim.getMemberNumber(), row));
            }
        }
        // Whole-bill checks run on the built object under the save operation; a failure throws
        // here, before the save.
        AdjustBillValidator.singleValidate(bill, "save");
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * 业务模型ID（未给出时为 0）
     */
    private long getBizModelId(long modelId, BaseDataDto bizModel) {
        // An absent business model is not an error.
        if (bizModel == null || StringUtils.isEmpty(bizModel.getNumber())) {
            return 0L;
        }
        DynamicObject obj = QueryServiceHelper.queryOne("eb_businessmodel", "id",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("number", "=", bizModel.getNumber())});
        if (obj == null) {
            throw new KDBizException(ResManager.loadResFormat("业务模型%1不存在。", "AdjustBillSaveService_6", "epm-eb-mservice",
                    bizModel.getNumber()));
        }
        return obj.getLong("id");
    }

    /**
     * 系统维度上的成员ID：体系没有该维度时为 0；有时必填且须存在
     *
     * @param row 分录行号（从 1 起），单据头为 0
     */
    private long memberId(IModelCacheHelper helper, SysDimensionEnum sys, BaseDataDto data, int row) {
        // The dimension is checked first, so a null data object is harmless for a model without
        // the dimension. When the model has the dimension, null data becomes an empty number and
        // fails as required.
        Dimension dimension = helper.getDimension(sys.getNumber());
        if (dimension == null) {
            return 0L;
        }
        return memberId(helper, dimension, data == null ? null : data.getNumber(), row);
    }

    private long memberId(IModelCacheHelper helper, Dimension dimension, String number, int row) {
        // Entry messages get a row prefix, for example the text for row 3 placed before the field
        // message; header messages get none.
        String prefix = row == 0 ? "" : ResManager.loadResFormat("第%1行分录的", "AdjustBillSaveService_7", "epm-eb-mservice", row);
        if (StringUtils.isEmpty(number)) {
            throw new KDBizException(prefix + ResManager.loadResFormat("%1不能为空。", "AdjustBillSaveService_8", "epm-eb-mservice",
                    dimension.getName()));
        }
        // An unknown number throws. The returned id is what both the header and the entries store.
        Member member = helper.getMember(dimension.getNumber(), 0L, number);
        if (member == null) {
            throw new KDBizException(prefix + ResManager.loadResFormat("维度%1不存在成员%2。", "AdjustBillSaveService_9",
                    "epm-eb-mservice", dimension.getName(), number));
        }
        return member.getId();
    }
}
