/*
 * Declares storage operations for report processes: query overloads that narrow by model,
 * organization, pdv (period, data type, version) and template; a helper that keys processes by
 * their combination; batch insert and update with positional parameter arrays; status updates
 * driven by SQL that each request builds; and deletion by id. Insert and update arrays must follow
 * the parameter order that ReportProcess defines.
 */
package kd.epm.eb.common.reportprocess.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.entity.request.UpdateRptProcessStatusRequest;

/**
 * 报表流程（t_eb_reportprocess）的存取：保存、更新、更新状态、删除与查询。
 */
public interface IReportProcessService {

    /**
     * 模型在 期间、数据类型、版本 下的报表流程；组织、模板集合为 null 时不按其过滤。
     */
    List<ReportProcess> getReportProcessList(Long modelId, Long periodId, Long dataTypeId, Long versionId, Set<Long> entityIdSet, Set<Long> templateIdSet);

    /**
     * All processes of the model, with no other condition.
     */
    List<ReportProcess> getReportProcessList(Long modelId);

    /**
     * Processes of the model for one organization, across every pdv and template.
     */
    List<ReportProcess> getReportProcessList(Long modelId, Long entityId);

    /**
     * Processes of the model for the given organizations, matched with an IN condition on the
     * entity column.
     */
    List<ReportProcess> getReportProcessList(Long modelId, Set<Long> entityIdSet);

    /**
     * 各请求的模板与组织范围内的报表流程。
     */
    List<ReportProcess> getReportProcessList(List<BaseRptProcessRequest> requests);

    /**
     * 同 getReportProcessList(requests)，并带出提交人、提交组织与审批单号。
     */
    List<ReportProcess> getReportProcessListWithOtherMsg(List<BaseRptProcessRequest> requests);

    /**
     * 联合主键（模板、组织、期间、数据类型、版本）-> 报表流程。
     */
    Map<ReportProcess, ReportProcess> convertReportProcessListToCombinationMap(List<ReportProcess> reportProcesses);

    /**
     * 批量新增，参数按 ReportProcess.getInsertParams 的顺序。
     */
    void saveReportProcess(List<Object[]> insertParams);

    /**
     * 批量更新，参数按 ReportProcess.getUpdateParams 的顺序。
     */
    void updateReportProcess(List<Object[]> updateParams);

    /**
     * Applies the status change that one request describes.
     */
    void updateReportProcessStatus(UpdateRptProcessStatusRequest request);

    /**
     * Applies each request in list order.
     */
    void updateReportProcessStatus(List<UpdateRptProcessStatusRequest> requests);

    /**
     * 删除报表流程（只删 ReportProcess.getDeleteSql 允许的状态）。
     */
    void deleteReportProcess(Set<Long> reportProcessIds);

    /**
     * 待删除的报表流程及其引用次数（初始为 0）：按各 pdv 的模板 -> 组织映射筛选。
     */
    Map<ReportProcess, Integer> queryReportProcess(Long modelId, Set<Long> periodIds, Set<Long> dataTypeIds, Set<Long> versionIds,
                                                   Set<Long> entityIdSet, Set<Long> templateIdSet,
                                                   Map<String, Map<Long, Set<Long>>> pdvStrTemplateEntityMap);
}
