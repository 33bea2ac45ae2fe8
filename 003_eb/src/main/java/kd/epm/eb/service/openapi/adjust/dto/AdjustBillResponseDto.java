/*
 * Returned by each bill operation: the number of the bill it acted on and the bill's status after
 * the operation, as plain bean properties.
 */
package kd.epm.eb.service.openapi.adjust.dto;

import java.io.Serializable;

/**
 * 开放接口：调整单操作的结果：单据编号与操作后的单据状态。
 */
public class AdjustBillResponseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billNumber;

    private String billStatus;

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
