/*
 * Each operation takes a bill number and reports that number and the resulting status in an
 * AdjustBillResponseDto.
 */
package kd.epm.eb.service.openapi.adjust.service;

import kd.epm.eb.service.openapi.adjust.dto.AdjustBillResponseDto;

/**
 * 开放接口：按单据编号提交、撤销、审核、反审核、删除预算调整单。
 */
public interface AdjustBillOperateService {

    AdjustBillResponseDto submitBill(String billNumber);

    AdjustBillResponseDto unsubmitBill(String billNumber);

    AdjustBillResponseDto auditBill(String billNumber);

    AdjustBillResponseDto unauditBill(String billNumber);

    AdjustBillResponseDto deleteBill(String billNumber);
}
