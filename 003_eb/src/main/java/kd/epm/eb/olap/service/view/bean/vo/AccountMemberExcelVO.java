/*
 * Extends the base member row with the extra columns of the account dimension. Those are the
 * metric codes, which are added one at a time, the account type and the debit/credit direction.
 */
package kd.epm.eb.olap.service.view.bean.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目维度的成员：另有度量、科目类型与借贷方向
 */
public class AccountMemberExcelVO extends MemberExcelVO {

    /** 度量编码 */
    private final List<String> metrics = new ArrayList<>(4);
    private String accountType;
    private String drcrdirect;

    /**
     * Metrics are appended in call order, and a code added twice is stored twice.
     */
    public void addMetric(String metricNumber) {
        metrics.add(metricNumber);
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setDrcrdirect(String drcrdirect) {
        this.drcrdirect = drcrdirect;
    }
}
