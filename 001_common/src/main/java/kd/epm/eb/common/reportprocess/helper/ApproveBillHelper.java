/*
 * Finds report processes that no approval bill currently holds. getApproveBillIdSet reads bill ids
 * for a model and a period/data type/version from t_eb_approvebill. getNotApproveBillProcessList
 * loads the processes for the given templates and organizations through ReportProcessAggService
 * and keeps those whose bill id is empty or not in that set. The id-set variant maps that list to
 * ids.
 */
package kd.epm.eb.common.reportprocess.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 报表流程与审批单（t_eb_approvebill）：一条报表流程由它的 fapprovebill 指向的审批单持有。
 * 在途的审批单是状态为 B（已提交）、C（已审核）、E（审批中）的单据；被撤回、驳回（其他状态）或已删除的单据不再持有报表流程。
 */
public class ApproveBillHelper {

    /**
     * 在途审批单的状态
     */
    private static final String[] ACTIVE_BILL_STATUS = {"B", "C", "E"};

    /**
     * Private constructor; the class only offers static methods.
     */
    private ApproveBillHelper() {
    }

    /**
     * 模型在 期间、数据类型、版本 下的审批单 id；onlyActive 为 true 时只取在途的单据，否则取所有存在的单据。
     */
    public static Set<Long> getApproveBillIdSet(Long modelId, Long periodId, Long dataTypeId, Long versionId, boolean onlyActive) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // All four filters are bound as parameters, not concatenated into the SQL text.
        sqlBuilder.append("select fid from t_eb_approvebill where fmodelid = ? and fdimperiodnew = ? and fdimdatatype = ? and fdimversionnew = ? ",
                modelId, periodId, dataTypeId, versionId);
        // Without onlyActive, every bill row of the model and pdv counts, whatever its status.
        if (onlyActive) {
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn("fbillstatus", ACTIVE_BILL_STATUS);
        }
        Set<Long> result = new HashSet<>(16);
        // try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet dataSet = DB.queryDataSet("getApproveBillIdSet", DBRoute.of("epm"), sqlBuilder)) {
            for (Row row : dataSet) {
                result.add(row.getLong("fid"));
            }
        }
        return result;
    }

    /**
     * 组织与模板范围内、没有被审批单持有的报表流程：流程的 fapprovebill 为空，或指向的单据不在
     * getApproveBillIdSet(.., onlyActive) 中。组织集合为空时没有流程。entityViewId 为组织所在视图，组织已按它展开。
     */
    public static List<ReportProcess> getNotApproveBillProcessList(Long modelId, Long entityViewId, Long periodId, Long dataTypeId, Long versionId,
                                                                   Set<Long> templateIdSet, Set<Long> entityIdSet, boolean onlyActive) {
        List<ReportProcess> result = new ArrayList<>(16);
        // Returns before any query when either set is empty or null.
        if (CollectionUtils.isEmpty(entityIdSet) || CollectionUtils.isEmpty(templateIdSet)) {
            return result;
        }
        Map<Long, List<ReportProcess>> processMap = ReportProcessAggService.getInstance().getReportProcessListMap(modelId, periodId, dataTypeId,
                versionId, entityIdSet, templateIdSet);
        // The bill ids are read once and then checked against every process.
        Set<Long> billIds = getApproveBillIdSet(modelId, periodId, dataTypeId, versionId, onlyActive);
        for (List<ReportProcess> processes : processMap.values()) {
            for (ReportProcess process : processes) {
                // E.g. with onlyActive true, a process pointing at a bill in status D is kept;
                // with false it is dropped, and only processes with no bill or a deleted bill
                // remain.
                if (IDUtils.isEmptyLong(process.getApproveBillId()) || !billIds.contains(process.getApproveBillId())) {
                    result.add(process);
                }
            }
        }
        return result;
    }

    /**
     * getNotApproveBillProcessList 的流程 id。
     */
    public static Set<Long> getNotApproveBillProcessIdSet(Long modelId, Long entityViewId, Long periodId, Long dataTypeId, Long versionId,
                                                          Set<Long> templateIdSet, Set<Long> entityIdSet, boolean onlyActive) {
        // Collecting to a set collapses processes that share an id.
        return getNotApproveBillProcessList(modelId, entityViewId, periodId, dataTypeId, versionId, templateIdSet, entityIdSet, onlyActive)
                .stream().map(ReportProcess::getId).collect(Collectors.toSet());
    }
}
