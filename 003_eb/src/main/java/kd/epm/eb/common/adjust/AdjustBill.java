/*
 * A serializable carrier for an adjustment bill: header values as strings or BasicData references,
 * plus a list of detail lines. It has no logic of its own, and its getters and setters pass values
 * through unchanged.
 */
package kd.epm.eb.common.adjust;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预算调整单（调整单 billType "1"，调剂单 "2"）：单据头的体系、业务模型、数据类型、变动类型、年度、版本、币种
 * 与调整原因，以及调整分录。billId 为调用方的单据标识，保存后即单据编号。
 */
public class AdjustBill implements Serializable {

    /**
     * An explicit serial version ID, so Java serialization does not derive one from the class
     * structure.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The bill's database ID, which stays null until set.
     */
    private Long id;

    private String billId;

    private String billNumber;

    private String billType;

    private String billStatus;

    private BasicData model;

    private BasicData bizModel;

    private BasicData dataType;

    private BasicData changeType;

    private BasicData year;

    private BasicData version;

    private BasicData currency;

    private String adjustReason;

    /**
     * Starts as an empty list, so getDetailList returns non-null unless setDetailList was given
     * null.
     */
    private List<AdjustBillDetail> detailList = new ArrayList<>(16);

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public BasicData getModel() {
        return model;
    }

    public void setModel(BasicData model) {
        this.model = model;
    }

    public BasicData getBizModel() {
        return bizModel;
    }

    public void setBizModel(BasicData bizModel) {
        this.bizModel = bizModel;
    }

    public BasicData getDataType() {
        return dataType;
    }

    public void setDataType(BasicData dataType) {
        this.dataType = dataType;
    }

    public BasicData getChangeType() {
        return changeType;
    }

    public void setChangeType(BasicData changeType) {
        this.changeType = changeType;
    }

    public BasicData getYear() {
        return year;
    }

    public void setYear(BasicData year) {
        this.year = year;
    }

    public BasicData getVersion() {
        return version;
    }

    public void setVersion(BasicData version) {
        this.version = version;
    }

    public BasicData getCurrency() {
        return currency;
    }

    public void setCurrency(BasicData currency) {
        this.currency = currency;
    }

    public String getAdjustReason() {
        return adjustReason;
    }

    public void setAdjustReason(String adjustReason) {
        this.adjustReason = adjustReason;
    }

    /**
     * Returns the stored list itself, so a caller can add details to it directly.
     */
    public List<AdjustBillDetail> getDetailList() {
        return detailList;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show up
     * here.
     */
    public void setDetailList(List<AdjustBillDetail> detailList) {
        this.detailList = detailList;
    }
}
