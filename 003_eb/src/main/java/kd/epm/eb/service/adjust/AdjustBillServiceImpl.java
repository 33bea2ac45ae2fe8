/*
 * Checks that an adjustment bill has a model and a bill type, copies the bill into the open API
 * save request, and hands that request to a new AdjustBillSaveService. saveBill is the only public
 * entry, and checkParam must run before getRequestDto, which parses the bill type as an integer.
 * That order makes a missing bill type raise the localized business message rather than a
 * NumberFormatException. Each reference field is carried over as a number and name pair. Each
 * detail row is copied together with its custom dimension members.
 */
package kd.epm.eb.service.adjust;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.service.openapi.adjust.dto.AdjustBillDetailRequestDto;
import kd.epm.eb.service.openapi.adjust.dto.AdjustBillSaveRequestDto;
import kd.epm.eb.service.openapi.adjust.dto.BaseDataDto;
import kd.epm.eb.service.openapi.adjust.dto.CustomDimDto;
import kd.epm.eb.service.openapi.adjust.service.AdjustBillSaveService;

public class AdjustBillServiceImpl {
    /**
     * Validation throws KDBizException before any conversion, so a bill that fails it never
     * reaches the save service. A new save service instance is created on every call, and this
     * class keeps no state between calls.
     */
    public void saveBill(AdjustBill adjustBill) {
        checkParam(adjustBill);
        AdjustBillSaveRequestDto dto = getRequestDto(adjustBill);
        AdjustBillSaveService saveService = new AdjustBillSaveService();
        saveService.saveBill(dto);
    }

    /**
     * Only the model and the bill type are checked here. Every other reference and the detail list
     * may be absent, and are then simply left unset on the request.
     */
    private void checkParam(AdjustBill adjustBill) {
        BasicData model = adjustBill.getModel();
        if (model == null) {
            throw new KDBizException(ResManager.loadKDString("体系不能为空","MemberF7Parameter_0","epm-eb-common"));
        }
        String billType = adjustBill.getBillType();
        // The bill type must also be a numeric string, because getRequestDto converts it with
        // Integer.parseInt. For example, "1" becomes 1, while a non-numeric value passes this
        // check and then throws NumberFormatException during conversion.
        if (StringUtils.isEmpty(billType)){
            throw new KDBizException(ResManager.loadKDString("单据类型不能为空","AdjustBillOperate_10","epm-eb-formplugin"));
        }
    }

    /**
     * Builds the request field by field. Each BasicData reference becomes a fresh BaseDataDto
     * holding only its number and name, and a null reference leaves the matching request field
     * unset instead of failing.
     */
    private AdjustBillSaveRequestDto getRequestDto(AdjustBill adjustBill) {
        AdjustBillSaveRequestDto dto = new AdjustBillSaveRequestDto();
        dto.setBillId(adjustBill.getBillId());
        dto.setBillType(Integer.parseInt(adjustBill.getBillType()));
        BasicData modelObj = adjustBill.getModel();
        if (modelObj != null) {
            BaseDataDto model = new BaseDataDto();
            model.setNumber(modelObj.getNumber());
            model.setName(modelObj.getName());
            dto.setModel(model);
        }

        BasicData bizModelObj = adjustBill.getBizModel();
        if (bizModelObj != null) {
            BaseDataDto bizModel = new BaseDataDto();
            bizModel.setNumber(bizModelObj.getNumber());
            bizModel.setName(bizModelObj.getName());
            dto.setBizModel(bizModel);
        }

        BasicData dataTypeObj = adjustBill.getDataType();
        if (dataTypeObj != null) {
            BaseDataDto dataType = new BaseDataDto();
            dataType.setNumber(dataTypeObj.getNumber());
            dataType.setName(dataTypeObj.getName());
            dto.setDataType(dataType);
        }

        // The change type is filled from the bill's own change type.
        BasicData changeTypeObj = adjustBill.getChangeType();
        if (changeTypeObj != null) {
            BaseDataDto changeType = new BaseDataDto();
            changeType.setNumber(changeTypeObj.getNumber());
            changeType.setName(changeTypeObj.getName());
            dto.setChangeType(changeType);
        }
        BasicData yearObj = adjustBill.getYear();
        if (yearObj != null) {
            BaseDataDto year = new BaseDataDto();
            year.setNumber(yearObj.getNumber());
            year.setName(yearObj.getName());
            dto.setYear(year);
        }

        BasicData versionObj = adjustBill.getVersion();
        if (versionObj != null) {
            BaseDataDto version = new BaseDataDto();
            version.setNumber(versionObj.getNumber());
            version.setName(versionObj.getName());
            dto.setVersion(version);
        }

        BasicData currencyObj = adjustBill.getCurrency();
        if (currencyObj != null) {
            BaseDataDto currency = new BaseDataDto();
            currency.setNumber(currencyObj.getNumber());
            currency.setName(currencyObj.getName());
            dto.setCurrency(currency);
        }

        dto.setAdjustReason(adjustBill.getAdjustReason());

        // Detail rows are collected into a new list that is attached only when the bill has
        // details. With no details, setDetailList is never called and the request keeps its own
        // default.
        List<AdjustBillDetailRequestDto> detailRequestDtoList = new ArrayList<>(16);
        List<AdjustBillDetail> adjustBillDetailList = adjustBill.getDetailList();
        if (CollectionUtils.isNotEmpty(adjustBillDetailList)) {
            for (AdjustBillDetail adjustBillDetail : adjustBillDetailList) {
                AdjustBillDetailRequestDto detailRequestDto = new AdjustBillDetailRequestDto();
                BasicData periodObj = adjustBillDetail.getPeriod();
                if (periodObj != null) {
                    BaseDataDto period = new BaseDataDto();
                    period.setNumber(periodObj.getNumber());
                    period.setName(periodObj.getName());
                    detailRequestDto.setPeriod(period);
                }

                BasicData budgetPeriodObj = adjustBillDetail.getBudgetPeriod();
                if (budgetPeriodObj != null) {
                    BaseDataDto budgetPeriod = new BaseDataDto();
                    budgetPeriod.setNumber(budgetPeriodObj.getNumber());
                    budgetPeriod.setName(budgetPeriodObj.getName());
                    detailRequestDto.setBudgetPeriod(budgetPeriod);
                }

                // The group number and the adjust data are copied unchanged, with no null handling
                // of their own.
                detailRequestDto.setGroupNum(adjustBillDetail.getGroupNum());

                BasicData entityObj = adjustBillDetail.getEntity();
                if (entityObj != null) {
                    BaseDataDto entity = new BaseDataDto();
                    entity.setNumber(entityObj.getNumber());
                    entity.setName(entityObj.getName());
                    detailRequestDto.setEntity(entity);
                }

                BasicData accountObj = adjustBillDetail.getAccount();
                if (accountObj != null) {
                    BaseDataDto account = new BaseDataDto();
                    account.setNumber(accountObj.getNumber());
                    account.setName(accountObj.getName());
                    detailRequestDto.setAccount(account);
                }

                BasicData metricObj = adjustBillDetail.getMetric();
                if (metricObj != null) {
                    BaseDataDto metric = new BaseDataDto();
                    metric.setNumber(metricObj.getNumber());
                    metric.setName(metricObj.getName());
                    detailRequestDto.setMetric(metric);
                }

                detailRequestDto.setAdjustData(adjustBillDetail.getAdjustData());
                // Each detail row gets its own custom dimension list, so rows never share DTO
                // instances.
                List<CustomDimDto> customDimDtoList = new ArrayList<>(16);

                List<CustomDim> customDimList = adjustBillDetail.getCustomDimList();
                // The custom dimension list is iterated without a null check, so every detail must
                // supply a list, possibly empty; a null list throws NullPointerException. An empty
                // list gives that row an empty customDimList rather than an unset one.
                for (CustomDim customDim : customDimList) {
                    CustomDimDto customDimDto = new CustomDimDto();
                    customDimDto.setDimNumber(customDim.getDimNumber());
                    customDimDto.setMemberNumber(customDim.getMemberNumber());
                    customDimDto.setMemberName(customDim.getMemberName());
                    customDimDtoList.add(customDimDto);
                }
                detailRequestDto.setCustomDimList(customDimDtoList);
                // Rows are appended in the order of the bill's detail list, so the request keeps
                // the bill's row order.
                detailRequestDtoList.add(detailRequestDto);
            }
            dto.setDetailList(detailRequestDtoList);
        }
        return dto;
    }
}
