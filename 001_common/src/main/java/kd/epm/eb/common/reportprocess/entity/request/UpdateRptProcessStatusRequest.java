/*
 * Builds the SQL that moves report-process rows in t_eb_reportprocess to a new task state for one
 * model, period, data type, version, entity and set of templates. The caller fills a request
 * through a constructor and setters, then calls getUpdateStatusSql. That method picks an update
 * template from the static updateFieldMap by the target state and binds the values from
 * getUpdateStatusParams or from arrays it builds itself. It narrows the rows through
 * ApproveBillHelper and MemberHelper lookups. It returns null when no eligible process rows exist,
 * so callers must check for null before running the result.
 */
package kd.epm.eb.common.reportprocess.entity.request;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.ebcommon.common.enums.RangeEnum;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.helper.ApproveBillHelper;
import kd.epm.eb.common.reportprocess.helper.MemberHelper;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 更新填报任务状态请求
 */
public class UpdateRptProcessStatusRequest {
    private static final Log log = LogFactory.getLog(UpdateRptProcessStatusRequest.class);

    private Long modelId;
    private Long entityViewId; // 维度adl视图Id
    /**
     * Template ids used in the ftemplate IN filters and in the read-only template lookup; the
     * COMPLETED and UNDERWAY branches call toArray on it directly.
     */
    private Set<Long> templateIdSet;
    private Long entityId;
    private Long periodId;
    private Long dataTypeId;
    private Long versionId;
    /**
     * Target state; getUpdateStatusSql handles only TEMPSAVE, INCOMPLETE, UNDERWAY and COMPLETED,
     * because getUpdateStatusParams returns null for any other state and that leads to an
     * exception.
     */
    private BgTaskStateEnum stateEnum;
    /**
     * Bound as fapprovebill for UNDERWAY, and concatenated as text into the COMPLETED filter, so
     * those states take it from the first constructor or from setApproveBillId.
     */
    private Long approveBillId;

    /**
     * 是否是上报任务提交
     */
    private boolean isForwardUpdate = true;

    /**
     * 修改日期，为空时取当前时间
     */
    private Date modifyDate = null;

    /**
     * Leaves isForwardUpdate at its default of true, so TEMPSAVE and INCOMPLETE requests built
     * this way take the single-entity path.
     */
    public UpdateRptProcessStatusRequest(Long modelId, Long entityViewId, Set<Long> templateIdSet, Long entityId, Long periodId, Long dataTypeId, Long versionId, Long approveBillId, BgTaskStateEnum stateEnum) {
        this.modelId = modelId;
        this.entityViewId = entityViewId;
        this.templateIdSet = templateIdSet;
        this.entityId = entityId;
        this.periodId = periodId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
        this.stateEnum = stateEnum;
        this.approveBillId = approveBillId;
    }

    /**
     * Leaves approveBillId null; this form is used to choose between the single-entity path and
     * the entity-range path for TEMPSAVE and INCOMPLETE.
     */
    public UpdateRptProcessStatusRequest(Long modelId, Long entityViewId, Set<Long> templateIdSet, Long entityId, Long periodId, Long dataTypeId, Long versionId, BgTaskStateEnum stateEnum, boolean isForwardUpdate) {
        this.modelId = modelId;
        this.entityViewId = entityViewId;
        this.templateIdSet = templateIdSet;
        this.entityId = entityId;
        this.periodId = periodId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
        this.stateEnum = stateEnum;
        this.isForwardUpdate = isForwardUpdate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    /**
     * Returns this so it can be chained onto a constructor; the date is written to fmodifydate or
     * fsubmitdate, while fupdatestatustime is always the current time.
     */
    public UpdateRptProcessStatusRequest setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
        return this;
    }

    public Long getApproveBillId() {
        return approveBillId;
    }

    public void setApproveBillId(Long approveBillId) {
        this.approveBillId = approveBillId;
    }

    public BgTaskStateEnum getStateEnum() {
        return stateEnum;
    }

    public void setStateEnum(BgTaskStateEnum stateEnum) {
        this.stateEnum = stateEnum;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getEntityViewId() {
        return entityViewId;
    }

    public void setEntityViewId(Long entityViewId) {
        this.entityViewId = entityViewId;
    }

    public Set<Long> getTemplateIdSet() {
        return templateIdSet;
    }

    public void setTemplateIdSet(Set<Long> templateIdSet) {
        this.templateIdSet = templateIdSet;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(Long dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public boolean isForwardUpdate() {
        return isForwardUpdate;
    }

    public void setForwardUpdate(boolean forwardUpdate) {
        isForwardUpdate = forwardUpdate;
    }

    /**
     * Maps a state number, optionally suffixed with "_reverse", to the SET clause of an update.
     * The plain entries stamp the modifier and date. The "_reverse" entries have exactly two
     * placeholders, status then update time, and always reset fapprovebill to 0. Placeholder order
     * here must match the order of the bound values.
     */
    private final static Map<String, String> updateFieldMap = new HashMap<>(16);

    static {
        //暂存
        updateFieldMap.put(BgTaskStateEnum.TEMPSAVE.getNumber(),
                "fmodifydate = ?, fmodifier = ?, fstatus = ?, fsubmitdate = null, fsubmituser = 0, fsubmitentity = 0 ,fupdatestatustime =?");
        //待补录
        updateFieldMap.put(BgTaskStateEnum.INCOMPLETE.getNumber(), "fmodifydate = ?, fmodifier = ?, fstatus = ?, fsubmitdate = null, fsubmituser = 0, fsubmitentity = 0 ,fupdatestatustime =? ");
        // 如果为暂存，1.没有状态 的执行修改，2，暂存的执行恢复修改
        updateFieldMap.put(BgTaskStateEnum.TEMPSAVE.getNumber() + "_reverse", "fstatus = ?, " +
                "fsubmitdate = null, fsubmituser = 0, fsubmitentity = 0, fapprovebill =0 ,fupdatestatustime =?  ");

        // 待补录
        updateFieldMap.put(BgTaskStateEnum.INCOMPLETE.getNumber() + "_reverse", "fstatus = ?, " +
                "fapprovebill =0 ," +
                "fupdatestatustime =? ");

        // 提交
        updateFieldMap.put(BgTaskStateEnum.UNDERWAY.getNumber(), "fsubmitdate = ? , fsubmituser = ?, fsubmitentity = ?, fstatus = ?" +
                ", fapprovebill = ? ,fupdatestatustime =? ");
        // 已完成
        updateFieldMap.put(BgTaskStateEnum.COMPLETED.getNumber(), "fstatus = ? ,fupdatestatustime =? ");
    }

    /**
     * Returns the bound values in placeholder order: first the SET values of the state's template,
     * then model, period, data type and version for the WHERE clause. For UNDERWAY that is 6 SET
     * values plus 4 filter values, 10 in all. For COMPLETED it is 2 plus 4, 6 in all. A null
     * result marks an unsupported state.
     */
    public Object[] getUpdateStatusParams() {
        Object[] params = null;
        // TEMPSAVE and INCOMPLETE values are only checked for null by getUpdateStatusSql; its
        // final branch rebuilds its own parameter arrays without the four filter values.
        if (stateEnum == BgTaskStateEnum.TEMPSAVE || stateEnum == BgTaskStateEnum.INCOMPLETE) {
            params = new Object[8];
            params[0] = modifyDate == null ? TimeServiceHelper.now() : modifyDate;
            params[1] = RequestContext.get().getCurrUserId();
            params[2] = stateEnum.getNumber();
            params[3] = TimeServiceHelper.now();
            params[4] = modelId;
            params[5] = periodId;
            params[6] = dataTypeId;
            params[7] = versionId;
        } else if (stateEnum == BgTaskStateEnum.UNDERWAY) {
            params = new Object[10];
            params[0] = modifyDate == null ? TimeServiceHelper.now() : modifyDate;
            params[1] = RequestContext.get().getCurrUserId();
            params[2] = entityId;
            params[3] = stateEnum.getNumber();
            params[4] = approveBillId;
            params[5] = TimeServiceHelper.now();
            params[6] = modelId;
            params[7] = periodId;
            params[8] = dataTypeId;
            params[9] = versionId;
        } else if (stateEnum == BgTaskStateEnum.COMPLETED) {
            params = new Object[6];
            params[0] = stateEnum.getNumber();
            params[1] = TimeServiceHelper.now();
            params[2] = modelId;
            params[3] = periodId;
            params[4] = dataTypeId;
            params[5] = versionId;
        }
        return params;
    }

    /**
     * Returns null when no eligible rows exist; otherwise returns one builder. In the non-forward
     * TEMPSAVE and INCOMPLETE path, the builder holds several update statements joined with
     * appendSqlBuilder.
     */
    public SqlBuilder getUpdateStatusSql() {
        String updateKeyStr = updateFieldMap.get(stateEnum.getNumber());
        SqlBuilder sqlBuilder = new SqlBuilder();
        Object[] updateStatusParams = getUpdateStatusParams();
        // Rejects any state that has no parameter layout, before any lookups run.
        if (updateStatusParams == null) {
            throw new KDBizException(ResManager.loadKDString("更新的状态不能为空。",
                    "UpdateRptProcessStatusRequest_01", "epm-eb-common", new Object[]{}));
        }

        Set<Long> entityIdSetByRange = new HashSet<>(16);
        Set<Long> notApproveBillProcessIdSet = new HashSet<>(16);
        // COMPLETED covers every entity in the view range of entityId. Rows are matched by
        // template and by the exact approve bill id.
        if (stateEnum == BgTaskStateEnum.COMPLETED) {
            entityIdSetByRange = getEntityIdSetByRange();

            sqlBuilder.append("update t_eb_reportprocess set ");
            sqlBuilder.append(updateKeyStr);
            // The whole parameter array is bound here. Its first two values fill the SET
            // placeholders and the last four fill the model, period, data type and version
            // placeholders in this clause.
            sqlBuilder.append(" where fmodel = ? and fperiod = ? and fdatatype = ? and fversion = ? ", updateStatusParams);
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" ftemplate ", templateIdSet.toArray());

            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" fentity ", entityIdSetByRange.toArray());
            sqlBuilder.append(" and ");
            sqlBuilder.append(" fapprovebill =");
            sqlBuilder.append(String.valueOf(approveBillId));

        } else if (stateEnum == BgTaskStateEnum.UNDERWAY) {
            // 按范围获取实体
            entityIdSetByRange = getEntityIdSetByRange();
            // Only process rows not yet on an approve bill can be submitted; their ids limit the
            // update alongside the template and entity filters.
            List<ReportProcess> notApproveBillProcessList = ApproveBillHelper.getNotApproveBillProcessList(modelId, entityViewId, periodId, dataTypeId,
                    versionId, templateIdSet, entityIdSetByRange, true);
            notApproveBillProcessIdSet = notApproveBillProcessList.stream().map(ReportProcess::getId).collect(Collectors.toSet());

            // No eligible rows means nothing to submit, so null is returned instead of an update
            // with an empty IN list.
            if (CollectionUtils.isEmpty(notApproveBillProcessIdSet)) {
                log.info("getUpdateStatusSql notApproveBillProcessIdSet empty.");
                return null;
            }
            sqlBuilder.append("update t_eb_reportprocess set ");
            sqlBuilder.append(updateKeyStr);
            // Rows whose status is '5' or '9' are excluded; the '9' exclusion is also added by the
            // trailing clause at the end of the method.
            sqlBuilder.append(" where fmodel = ? and fperiod = ? and fdatatype = ? and fversion = ? and fstatus != '5' ", updateStatusParams);
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" fid ", notApproveBillProcessIdSet.toArray());
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" ftemplate ", templateIdSet.toArray());
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn(" fentity ", entityIdSetByRange.toArray());
        } else {
            // 上报任务提交
            if (isForwardUpdate) {
                // Forward update affects only the request's own entity, not the range below it.
                entityIdSetByRange = new HashSet<>(16);
                entityIdSetByRange.add(this.entityId);
                notApproveBillProcessIdSet = ApproveBillHelper.getNotApproveBillProcessIdSet(modelId, entityViewId, periodId, dataTypeId,
                        versionId, templateIdSet, entityIdSetByRange, true);
                if (CollectionUtils.isEmpty(notApproveBillProcessIdSet)) {
                    return null;
                }
                // Four values match the four placeholders of the plain TEMPSAVE or INCOMPLETE
                // template. The WHERE clause filters by process id only, so the model, period,
                // data type and version values are not needed.
                updateStatusParams = new Object[4];
                updateStatusParams[0] = modifyDate == null ? TimeServiceHelper.now() : modifyDate;
                updateStatusParams[1] = RequestContext.get().getCurrUserId();
                updateStatusParams[2] = stateEnum.getNumber();
                updateStatusParams[3] = TimeServiceHelper.now();
                updateKeyStr = updateFieldMap.get(stateEnum.getNumber());
                sqlBuilder.append("update t_eb_reportprocess set ");
                sqlBuilder.append(updateKeyStr, updateStatusParams);
                sqlBuilder.append(" where ");
                sqlBuilder.appendIn(" fid ", notApproveBillProcessIdSet.toArray());
                // Only rows currently in status '0', '1' or '7' are changed.
                sqlBuilder.appendIn(" and fstatus ", new String[]{"0", "1", "7"});
            } else {
                // Non-forward path: rows in the entity range are reverted. Rows that were ever
                // edited keep a usable state, and rows never edited fall back to UNPREPARED,
                // except for INCOMPLETE, which keeps its own state.
                entityIdSetByRange = getEntityIdSetByRange();
                List<ReportProcess> notApproveBillProcessList = ApproveBillHelper.getNotApproveBillProcessList(modelId, entityViewId, periodId, dataTypeId,
                        versionId, templateIdSet, entityIdSetByRange, true);
                notApproveBillProcessIdSet = notApproveBillProcessList.stream().map(ReportProcess::getId).collect(Collectors.toSet());

                if (CollectionUtils.isEmpty(notApproveBillProcessIdSet)) {
                    return null;
                }

                entityIdSetByRange.clear();
                entityIdSetByRange.add(this.entityId);
                // 有日期人员的进行修改成可以编辑的
                Set<Long> hasModifyDateAndUserProcessIdSet = new HashSet<>(16);
                // 没有日期人员的进行修改成下发未开始的
                Set<Long> notModifyDateAndUserProcessIdSet = new HashSet<>(16);

                // 查询审核单，如果审核单不存在的情况 更新成0
                Set<Long> approveBillHasNotExitProcessIdSet = new HashSet<>(16);
                // Ids of approve bills that exist for this model, period, data type and version; a
                // process row pointing at an id outside this set gets its fapprovebill cleared.
                Set<Long> approveBillIdSet = ApproveBillHelper.getApproveBillIdSet(this.modelId, this.periodId, this.dataTypeId,
                        this.versionId, false);
                for (ReportProcess reportProcess : notApproveBillProcessList) {
                    // A row counts as never edited only when both the modify date and the modifier
                    // are empty; either one present puts it in the edited set.
                    if (reportProcess.getModifyDate() == null && IDUtils.isEmptyLong(reportProcess.getModifier())) {
                        notModifyDateAndUserProcessIdSet.add(reportProcess.getId());
                    } else {
                        hasModifyDateAndUserProcessIdSet.add(reportProcess.getId());
                    }
                    Long approveBillId = reportProcess.getApproveBillId();
                    // A zero or empty bill id is not treated as dangling; only a non-empty id that
                    // is missing from the existing set is.
                    if (IDUtils.isNotEmptyLong(approveBillId)
                            && !approveBillIdSet.contains(approveBillId)) {
                        approveBillHasNotExitProcessIdSet.add(reportProcess.getId());
                    }
                }

                // Templates with rptreadonly set and isreadonly not set. Edited TEMPSAVE rows on
                // these templates go to UNPREPARED instead of TEMPSAVE.
                Set<Long> rptReadonlyTemplateSet = getRptReadonlyTemplateSet();
                if (CollectionUtils.isNotEmpty(hasModifyDateAndUserProcessIdSet)) {
                    // 解决是否允许只读，并且暂存，为特殊处理，其余按常规处理
                    if (stateEnum == BgTaskStateEnum.TEMPSAVE && !rptReadonlyTemplateSet.isEmpty()) {
                        // The read-only templates are handled first. The remaining templates, for
                        // example {1,2,3} minus read-only {2} leaving {1,3}, are updated
                        // separately, and nothing is added if all templates are read-only.
                        handleRptReadOnlyTemplate(sqlBuilder, hasModifyDateAndUserProcessIdSet, rptReadonlyTemplateSet);
                        Set<Long> allTemplateSet = new HashSet<>(getTemplateIdSet());
                        allTemplateSet.removeAll(rptReadonlyTemplateSet);
                        if (!allTemplateSet.isEmpty()) {
                            updateStatusParams = new Object[2];
                            updateStatusParams[0] = stateEnum.getNumber();
                            updateStatusParams[1] = TimeServiceHelper.now();
                            updateKeyStr = updateFieldMap.get(stateEnum.getNumber() + "_reverse");
                            SqlBuilder sb = new SqlBuilder();
                            sb.append("update t_eb_reportprocess set ");
                            sb.append(updateKeyStr, updateStatusParams);
                            sb.append(" where ");
                            sb.appendIn(" fid ", hasModifyDateAndUserProcessIdSet.toArray());
                            sb.append(" and ");
                            sb.appendIn(" ftemplate ", allTemplateSet.toArray());
                            sb.append(" and fstatus != '9' ");
                            sqlBuilder.appendSqlBuilder(sb);
                        }

                    } else {
                        // Edited rows keep the target state through the "_reverse" template, which
                        // leaves modifier and modify date as they are.
                        updateStatusParams = new Object[2];
                        updateStatusParams[0] = stateEnum.getNumber();
                        updateStatusParams[1] = TimeServiceHelper.now();
                        updateKeyStr = updateFieldMap.get(stateEnum.getNumber() + "_reverse");
                        SqlBuilder sb = new SqlBuilder();
                        sb.append("update t_eb_reportprocess set ");
                        sb.append(updateKeyStr, updateStatusParams);
                        sb.append(" where ");
                        sb.appendIn(" fid ", hasModifyDateAndUserProcessIdSet.toArray());
                        sb.append(" and fstatus != '9' ");
                        sqlBuilder.appendSqlBuilder(sb);
                    }
                }

                if (CollectionUtils.isNotEmpty(notModifyDateAndUserProcessIdSet)) {
                    Object[] updateStatusParams2 = new Object[2];
                    // For example, a never-edited row goes to UNPREPARED when the target is
                    // TEMPSAVE, but to INCOMPLETE when the target is INCOMPLETE. The SET clause
                    // still comes from the target state's "_reverse" entry.
                    if (BgTaskStateEnum.INCOMPLETE == (stateEnum)) {
                        updateStatusParams2[0] = stateEnum.getNumber();
                    } else {
                        updateStatusParams2[0] = BgTaskStateEnum.UNPREPARED.getNumber();
                    }
                    updateStatusParams2[1] = TimeServiceHelper.now();
                    updateKeyStr = updateFieldMap.get(stateEnum.getNumber() + "_reverse");
                    SqlBuilder sb = new SqlBuilder();
                    sb.append("update t_eb_reportprocess set ");
                    sb.append(updateKeyStr, updateStatusParams2);
                    sb.append(" where ");
                    sb.appendIn(" fid ", notModifyDateAndUserProcessIdSet.toArray());
                    sb.append(" and fstatus != '9' ");
                    sqlBuilder.appendSqlBuilder(sb);
                }

                // This statement has no status filter of its own; the clause appended below
                // applies to it only when it is the last statement in the builder.
                if (CollectionUtils.isNotEmpty(approveBillHasNotExitProcessIdSet)) {
                    SqlBuilder sb = new SqlBuilder();
                    sb.append("update t_eb_reportprocess set fapprovebill = 0 where ");
                    sb.appendIn(" fid ", approveBillHasNotExitProcessIdSet.toArray());
                    sqlBuilder.appendSqlBuilder(sb);
                }


            }
        }

        // The clause attaches to the end of the last statement only, so every statement above that
        // needs the '9' exclusion also carries it itself.
        if (!sqlBuilder.isEmpty()) {
            sqlBuilder.append(" and fstatus != '9' ");
        }
        return sqlBuilder;
    }


    /**
     * 更新报表只读模板对应流程的状态
     */
    private void handleRptReadOnlyTemplate(SqlBuilder sqlBuilder, Set<Long> hasModifyDateAndUserProcessIdSet, Set<Long> rptReadonlyTemplateSet) {
        // Same shape as the "_reverse" update for edited rows, but the status is forced to
        // UNPREPARED and the update is limited to the read-only templates.
        Object[] updateStatusParams2 = new Object[2];
        updateStatusParams2[0] = BgTaskStateEnum.UNPREPARED.getNumber();
        updateStatusParams2[1] = TimeServiceHelper.now();
        String updateKeyStr2 = updateFieldMap.get(stateEnum.getNumber() + "_reverse");
        SqlBuilder sb = new SqlBuilder();
        sb.append("update t_eb_reportprocess set ");
        sb.append(updateKeyStr2, updateStatusParams2);
        sb.append(" where ");
        sb.appendIn(" fid ", hasModifyDateAndUserProcessIdSet.toArray());
        sb.append(" and ");
        sb.appendIn(" ftemplate ", rptReadonlyTemplateSet.toArray());
        sb.append(" and fstatus != '9' ");
        sqlBuilder.appendSqlBuilder(sb);
    }

    /**
     * Expands entityId through the entity view of the model's cache, using the RangeEnum.VALUE_50
     * range, into the set of entity ids used by the fentity filters.
     */
    private Set<Long> getEntityIdSetByRange() {
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        return MemberHelper.getEntityIdSetByView(modelCacheHelper, entityViewId, entityId, RangeEnum.VALUE_50.getValue());
    }


    /**
     * One query over eb_templateentity for all requested templates. An empty or null template set
     * returns an empty set without querying.
     */
    private Set<Long> getRptReadonlyTemplateSet() {
        Set<Long> rptReadonlyTemplateIdSet = new HashSet<>(16);
        Set<Long> templateIdSet = getTemplateIdSet();
        if (CollectionUtils.isEmpty(templateIdSet)) {
            return rptReadonlyTemplateIdSet;
        }

        // 多个模板id
        QFilter qFilter = new QFilter("id", "in", templateIdSet);
        DynamicObjectCollection templates = QueryServiceHelper.query("eb_templateentity",
                "id,isreadonly,rptreadonly",
                new QFilter[]{qFilter});
        if (CollectionUtils.isNotEmpty(templates)) {
            for (DynamicObject template : templates) {
                // A template that is fully read-only through isreadonly is not collected, even if
                // rptreadonly is set.
                if (!template.getBoolean("isreadonly") && template.getBoolean("rptreadonly")) {
                    rptReadonlyTemplateIdSet.add(template.getLong("id"));
                }
            }
        }
        return rptReadonlyTemplateIdSet;
    }
}
