/*
 * Accumulates adjustment amounts for one cell, identified by its key and member map. Both running
 * totals start at zero and grow only through add. Row, key and members are fixed when the object
 * is built.
 */
package kd.epm.eb.common.dao.adjust;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 调整单按单元格（期间、组织等维度组合）汇总的分录数据：首个分录行号、维度编码 -> 成员编码、调整数与提交值（提交时占用的调减数），
 * 用于提交、审核时的可用余额校验。
 */
public class CompareDataPojo {

    private final int row;

    private final String key;

    private final Map<String, String> members;

    /**
     * Starting at zero lets the first add work without a null check.
     */
    private BigDecimal adjustdata = BigDecimal.ZERO;

    private BigDecimal submitvalue = BigDecimal.ZERO;

    public CompareDataPojo(int row, String key, Map<String, String> members) {
        this.row = row;
        this.key = key;
        this.members = members;
    }

    /**
     * 同一单元格的分录累加
     */
    public void add(BigDecimal adjust, BigDecimal submit) {
        // A null argument counts as zero. For example, add(10, null) followed by add(-5, 3) leaves
        // adjustdata at 5 and submitvalue at 3.
        adjustdata = adjustdata.add(adjust == null ? BigDecimal.ZERO : adjust);
        submitvalue = submitvalue.add(submit == null ? BigDecimal.ZERO : submit);
    }

    public int getRow() {
        return row;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getMembers() {
        return members;
    }

    public BigDecimal getAdjustdata() {
        return adjustdata;
    }

    public BigDecimal getSubmitvalue() {
        return submitvalue;
    }
}
