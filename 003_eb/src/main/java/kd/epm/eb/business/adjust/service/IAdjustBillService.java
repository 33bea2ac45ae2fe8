package kd.epm.eb.business.adjust.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.model.Pair;

/**
 * 调整单的多维数据服务（按单据模板的业务类型取得，见 AdjustHelper.getInstance）。
 */
public interface IAdjustBillService {

    /**
     * 分录当前的预算数（显示数审计线索上的值）：单元格键 -> 该单元格各分录的（行号，预算数）
     */
    Map<String, List<Pair<Integer, BigDecimal>>> getRowBudgetData(AdjustBill adjustBill);

    /**
     * 审核时把分录的调整数加到预算（调整数审计线索上），反审核时减回
     */
    void saveBudgetData2Olap(AdjustBill adjustBill, boolean isAudit);

    /**
     * 开启调减数参与余额计算时：提交时把调减数记为预算占用，撤销或审核时释放提交时占用的数
     */
    void saveOccupyData2Olap(AdjustBill adjustBill, boolean isSubmit);
}
