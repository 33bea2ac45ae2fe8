/*
 * Carries one entry of an adjustment bill request as plain bean properties. AdjustBillSaveService
 * reads the entries one row at a time. It resolves each BaseDataDto by its number against the
 * model dimension of the same kind and stores that member's id on the bill entry.
 */
package kd.epm.eb.service.openapi.adjust.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 开放接口：调整单分录（期间、预算期间、组号、组织、科目、度量、调整数、自定义维度）。
 */
public class AdjustBillDetailRequestDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private BaseDataDto period;

    private BaseDataDto budgetPeriod;

    /**
     * A null group number is stored on the entry as 0.
     */
    private Integer groupNum;

    private BaseDataDto entity;

    private BaseDataDto account;

    private BaseDataDto metric;

    /**
     * Copied onto the entry as given; a null amount is not replaced with zero.
     */
    private BigDecimal adjustData;

    /**
     * Null means the entry has no custom dimensions. A list longer than the custom-dimension limit
     * of the bill kind (AdjustBillEnum) is rejected at save, naming the row.
     */
    private List<CustomDimDto> customDimList;

    public BaseDataDto getPeriod() {
        return period;
    }

    public void setPeriod(BaseDataDto period) {
        this.period = period;
    }

    public BaseDataDto getBudgetPeriod() {
        return budgetPeriod;
    }

    public void setBudgetPeriod(BaseDataDto budgetPeriod) {
        this.budgetPeriod = budgetPeriod;
    }

    public Integer getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(Integer groupNum) {
        this.groupNum = groupNum;
    }

    public BaseDataDto getEntity() {
        return entity;
    }

    public void setEntity(BaseDataDto entity) {
        this.entity = entity;
    }

    public BaseDataDto getAccount() {
        return account;
    }

    public void setAccount(BaseDataDto account) {
        this.account = account;
    }

    public BaseDataDto getMetric() {
        return metric;
    }

    public void setMetric(BaseDataDto metric) {
        this.metric = metric;
    }

    public BigDecimal getAdjustData() {
        return adjustData;
    }

    public void setAdjustData(BigDecimal adjustData) {
        this.adjustData = adjustData;
    }

    public List<CustomDimDto> getCustomDimList() {
        return customDimList;
    }

    public void setCustomDimList(List<CustomDimDto> customDimList) {
        this.customDimList = customDimList;
    }
}
