/*
 * Holds the header of an adjustment bill save request together with its entries.
 * AdjustBillSaveService turns it into one bill and resolves each BaseDataDto header field to a
 * member id of the matching system dimension.
 */
package kd.epm.eb.service.openapi.adjust.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 开放接口：调整单保存请求。billId 为调用方的单据标识，保存为单据编号；同一标识再次保存时覆盖暂存的单据。
 */
public class AdjustBillSaveRequestDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When empty, the save service numbers the new bill "ADJ" followed by its generated id; for
     * example, id 123 gives ADJ123.
     */
    private String billId;

    /**
     * Required. It must equal the adjust or the regulate type constant, which selects the bill
     * page; any other value makes the save fail.
     */
    private Integer billType;

    /**
     * Required, and matched against the model's shownumber. The model's id decides which of the
     * dimension fields below must be filled.
     */
    private BaseDataDto model;

    /**
     * Optional. A missing object or empty number stores 0; otherwise the number must exist among
     * the business models of this model.
     */
    private BaseDataDto bizModel;

    /**
     * These five header members are stored as 0 when the model lacks the dimension, and an unknown
     * number is rejected.
     */
    private BaseDataDto dataType;

    private BaseDataDto changeType;

    private BaseDataDto year;

    private BaseDataDto version;

    private BaseDataDto currency;

    /**
     * Copied onto the bill unchanged.
     */
    private String adjustReason;

    /**
     * Replaces all entries of a reloaded draft; null saves the bill with no entries.
     */
    private List<AdjustBillDetailRequestDto> detailList;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public Integer getBillType() {
        return billType;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    public BaseDataDto getModel() {
        return model;
    }

    public void setModel(BaseDataDto model) {
        this.model = model;
    }

    public BaseDataDto getBizModel() {
        return bizModel;
    }

    public void setBizModel(BaseDataDto bizModel) {
        this.bizModel = bizModel;
    }

    public BaseDataDto getDataType() {
        return dataType;
    }

    public void setDataType(BaseDataDto dataType) {
        this.dataType = dataType;
    }

    public BaseDataDto getChangeType() {
        return changeType;
    }

    public void setChangeType(BaseDataDto changeType) {
        this.changeType = changeType;
    }

    public BaseDataDto getYear() {
        return year;
    }

    public void setYear(BaseDataDto year) {
        this.year = year;
    }

    public BaseDataDto getVersion() {
        return version;
    }

    public void setVersion(BaseDataDto version) {
        this.version = version;
    }

    public BaseDataDto getCurrency() {
        return currency;
    }

    public void setCurrency(BaseDataDto currency) {
        this.currency = currency;
    }

    public String getAdjustReason() {
        return adjustReason;
    }

    public void setAdjustReason(String adjustReason) {
        this.adjustReason = adjustReason;
    }

    public List<AdjustBillDetailRequestDto> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<AdjustBillDetailRequestDto> detailList) {
        this.detailList = detailList;
    }
}
