/*
 * Holds one adjustment-bill entry as plain serializable data: a row index, the members of its cell
 * as BasicData values plus a list of CustomDim, and two BigDecimal amounts. It has no logic of its
 * own. Callers fill it through the setters and read it back. Until a setter runs, every field is
 * null except row, which is 0, and customDimList, which starts as an empty list.
 */
package kd.epm.eb.common.adjust;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 预算调整单分录：一个预算单元格（组织、科目、度量、期间、自定义维度，单据头的其他维度）的调整数。
 * 调剂单中同一组号的分录一起调剂（调减的与调增的合计为零）。
 */
public class AdjustBillDetail implements Serializable {

    /**
     * Fixed serial version, so serialized entries stay readable as long as the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** 分录行号，从 0 起 */
    private int row;

    private BasicData period;

    private BasicData budgetPeriod;

    private Integer groupNum;

    private BasicData entity;

    private BasicData account;

    private BasicData metric;

    /** 调整数：正数调增，负数调减 */
    private BigDecimal adjustData;

    /** 提交时调减占用的数（提交值） */
    private BigDecimal submitValue;

    /**
     * Starts as an empty list so callers can add to it directly. The setter may replace it with
     * any list, null included.
     */
    private List<CustomDim> customDimList = new ArrayList<>(8);

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public BasicData getPeriod() {
        return period;
    }

    public void setPeriod(BasicData period) {
        this.period = period;
    }

    public BasicData getBudgetPeriod() {
        return budgetPeriod;
    }

    public void setBudgetPeriod(BasicData budgetPeriod) {
        this.budgetPeriod = budgetPeriod;
    }

    public Integer getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(Integer groupNum) {
        this.groupNum = groupNum;
    }

    public BasicData getEntity() {
        return entity;
    }

    public void setEntity(BasicData entity) {
        this.entity = entity;
    }

    public BasicData getAccount() {
        return account;
    }

    public void setAccount(BasicData account) {
        this.account = account;
    }

    public BasicData getMetric() {
        return metric;
    }

    public void setMetric(BasicData metric) {
        this.metric = metric;
    }

    public BigDecimal getAdjustData() {
        return adjustData;
    }

    public void setAdjustData(BigDecimal adjustData) {
        this.adjustData = adjustData;
    }

    public BigDecimal getSubmitValue() {
        return submitValue;
    }

    public void setSubmitValue(BigDecimal submitValue) {
        this.submitValue = submitValue;
    }

    public List<CustomDim> getCustomDimList() {
        return customDimList;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * in this entry.
     */
    public void setCustomDimList(List<CustomDim> customDimList) {
        this.customDimList = customDimList;
    }
}
