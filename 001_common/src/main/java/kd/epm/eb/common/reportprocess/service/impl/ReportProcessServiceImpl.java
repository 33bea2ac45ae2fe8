/*
 * Implements IReportProcessService as a singleton on the epm database route. Each read starts from
 * ReportProcess's select-all SQL, adds where conditions through SqlBuilder, and maps rows in
 * query. Reads driven by requests or pdv maps filter in memory afterwards, because the SQL IN
 * conditions test templates and organizations separately. Status updates split a concatenated
 * batch of update statements and run each one with its own slice of the parameters.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.entity.request.UpdateRptProcessStatusRequest;
import kd.epm.eb.common.reportprocess.service.IReportProcessService;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 报表流程的存取，SQL 在 t_eb_reportprocess 上（字段与语句见 ReportProcess）。
 */
public class ReportProcessServiceImpl implements IReportProcessService {

    /**
     * Used only to log each executed status update statement.
     */
    private static final Log log = LogFactory.getLog(ReportProcessServiceImpl.class);

    /**
     * Created eagerly and returned by getInstance; the private constructor prevents any other
     * instance.
     */
    private static final ReportProcessServiceImpl INSTANCE = new ReportProcessServiceImpl();

    /**
     * Every query and statement in this class runs on this route.
     */
    private static final DBRoute ROUTE = DBRoute.of("epm");

    /**
     * 状态更新语句可能是几条 update 连写的一批（UpdateRptProcessStatusRequest.getUpdateStatusSql），每条从这里开始
     */
    private static final Pattern STATEMENT_START = Pattern.compile("update\\s+t_eb_reportprocess\\s+set", Pattern.CASE_INSENSITIVE);

    public static ReportProcessServiceImpl getInstance() {
        return INSTANCE;
    }

    private ReportProcessServiceImpl() {
    }

    @Override
    public List<ReportProcess> getReportProcessList(Long modelId, Long periodId, Long dataTypeId, Long versionId, Set<Long> entityIdSet, Set<Long> templateIdSet) {
        SqlBuilder sqlBuilder = ReportProcess.getSelectAllFieldSql();
        // Model and pdv are always bound as parameters. The entity and template conditions are
        // added only when their sets are non-null, so null means that column is not filtered.
        sqlBuilder.append(" where fmodel = ? and fperiod = ? and fdatatype = ? and fversion = ? ", modelId, periodId, dataTypeId, versionId);
        if (entityIdSet != null) {
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn("fentity", entityIdSet.toArray());
        }
        if (templateIdSet != null) {
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn("ftemplate", templateIdSet.toArray());
        }
        return query(sqlBuilder);
    }

    @Override
    public List<ReportProcess> getReportProcessList(Long modelId) {
        SqlBuilder sqlBuilder = ReportProcess.getSelectAllFieldSql();
        sqlBuilder.append(" where fmodel = ? ", modelId);
        return query(sqlBuilder);
    }

    @Override
    public List<ReportProcess> getReportProcessList(Long modelId, Long entityId) {
        SqlBuilder sqlBuilder = ReportProcess.getSelectAllFieldSql();
        sqlBuilder.append(" where fmodel = ? and fentity = ? ", modelId, entityId);
        return query(sqlBuilder);
    }

    @Override
    public List<ReportProcess> getReportProcessList(Long modelId, Set<Long> entityIdSet) {
        SqlBuilder sqlBuilder = ReportProcess.getSelectAllFieldSql();
        // The trailing "and" is completed by the IN condition appended next; entityIdSet must not
        // be null because toArray is called on it.
        sqlBuilder.append(" where fmodel = ? and ", modelId);
        sqlBuilder.appendIn("fentity", entityIdSet.toArray());
        return query(sqlBuilder);
    }

    /**
     * 每个请求查其 pdv 下、其模板与组织范围内的流程（只取范围内的 模板-组织 组合），流程带上请求的组织视图。
     */
    @Override
    public List<ReportProcess> getReportProcessList(List<BaseRptProcessRequest> requests) {
        List<ReportProcess> result = new ArrayList<>(16);
        for (BaseRptProcessRequest request : requests) {
            Map<Long, Set<Long>> templateEntityMap = request.getTemplateEntityMap();
            Set<Long> entityIdSet = request.getEntityIdSet();
            // A request with no template map or no organizations is skipped, so it adds nothing
            // instead of querying without those filters.
            if (templateEntityMap.isEmpty() || entityIdSet.isEmpty()) {
                continue;
            }
            for (ReportProcess process : getReportProcessList(request.getModelId(), request.getPeriodId(), request.getDataTypeId(),
                    request.getVersionId(), entityIdSet, templateEntityMap.keySet())) {
                // The SQL matched templates and organizations independently. With the map
                // {T1:{E1}, T2:{E2}}, a row for T1 with E2 is returned by the query, and this
                // check drops it, keeping only mapped pairs.
                Set<Long> entities = templateEntityMap.get(process.getTemplateId());
                if (entities != null && entities.contains(process.getEntityId())) {
                    // Kept processes are stamped with the requesting view. Overlapping requests
                    // can add the same row twice, because the result is a list.
                    process.setEntityViewId(request.getEntityViewId());
                    result.add(process);
                }
            }
        }
        return result;
    }

    @Override
    public List<ReportProcess> getReportProcessListWithOtherMsg(List<BaseRptProcessRequest> requests) {
        // Extra details are added only to the already filtered list.
        return ReportProcess.addOtherMessage(getReportProcessList(requests));
    }

    @Override
    public Map<ReportProcess, ReportProcess> convertReportProcessListToCombinationMap(List<ReportProcess> reportProcesses) {
        // If two processes share a combination key, the later one in the list replaces the earlier
        // one.
        Map<ReportProcess, ReportProcess> result = new HashMap<>(reportProcesses.size() * 2 + 1);
        for (ReportProcess reportProcess : reportProcesses) {
            result.put(reportProcess.getReportProcessCombination(), reportProcess);
        }
        return result;
    }

    @Override
    public void saveReportProcess(List<Object[]> insertParams) {
        // A null or empty list skips the batch call entirely.
        if (CollectionUtils.isNotEmpty(insertParams)) {
            DB.executeBatch(ROUTE, ReportProcess.getInsertSql().toString(), insertParams);
        }
    }

    @Override
    public void updateReportProcess(List<Object[]> updateParams) {
        if (CollectionUtils.isNotEmpty(updateParams)) {
            // Same guard as insert; the positional order comes from ReportProcess.getUpdateSql.
            DB.executeBatch(ROUTE, ReportProcess.getUpdateSql(), updateParams);
        }
    }

    /**
     * 请求给出的语句为空（范围内没有可更新的流程）时不更新；几条连写的 update 逐条执行，各取自己的参数。
     */
    @Override
    public void updateReportProcessStatus(UpdateRptProcessStatusRequest request) {
        SqlBuilder sqlBuilder = request.getUpdateStatusSql();
        // A null or empty builder means nothing is in scope, so nothing runs and nothing is
        // logged.
        if (sqlBuilder == null || sqlBuilder.isEmpty()) {
            return;
        }
        String sql = sqlBuilder.getSql();
        Object[] params = sqlBuilder.getParams();
        List<Integer> starts = new ArrayList<>(4);
        Matcher matcher = STATEMENT_START.matcher(sql);
        // Each case-insensitive match of the update prefix marks where a statement begins. Any
        // text before the first match is never executed, and if nothing matches, no statement
        // runs.
        while (matcher.find()) {
            starts.add(matcher.start());
        }
        int paramIndex = 0;
        for (int i = 0; i < starts.size(); i++) {
            // A statement runs from its start to the next start, or to the end of the SQL for the
            // last one.
            String statement = sql.substring(starts.get(i), i + 1 < starts.size() ? starts.get(i + 1) : sql.length());
            // Placeholders are counted as the length lost when every "?" is removed. For "update
            // ... set fstatus = ? where fid in (?,?)" the count is 3, so this statement takes
            // params[0..2] and the next one starts at params[3].
            int count = statement.length() - statement.replace("?", "").length();
            Object[] statementParams = new Object[count];
            // Parameters are consumed strictly in order, so the statements and their parameters
            // must line up. System.arraycopy throws if fewer parameters remain than placeholders.
            System.arraycopy(params, paramIndex, statementParams, 0, count);
            paramIndex += count;
            // Only the state number and the lowercased SQL are logged, not the parameter values.
            log.info("updateReportProcessStatus state:" + request.getStateEnum().getNumber() + " sql:" + statement.toLowerCase(Locale.ROOT));
            // Each statement is its own DB.execute call.
            DB.execute(ROUTE, statement, statementParams);
        }
    }

    @Override
    public void updateReportProcessStatus(List<UpdateRptProcessStatusRequest> requests) {
        for (UpdateRptProcessStatusRequest request : requests) {
            updateReportProcessStatus(request);
        }
    }

    @Override
    public void deleteReportProcess(Set<Long> reportProcessIds) {
        // A null or empty id set skips the call; which statuses may be deleted is decided inside
        // ReportProcess.getDeleteSql.
        if (CollectionUtils.isNotEmpty(reportProcessIds)) {
            DB.execute(ROUTE, ReportProcess.getDeleteSql(reportProcessIds));
        }
    }

    @Override
    public Map<ReportProcess, Integer> queryReportProcess(Long modelId, Set<Long> periodIds, Set<Long> dataTypeIds, Set<Long> versionIds,
                                                          Set<Long> entityIdSet, Set<Long> templateIdSet,
                                                          Map<String, Map<Long, Set<Long>>> pdvStrTemplateEntityMap) {
        Map<ReportProcess, Integer> result = new LinkedHashMap<>(16);
        SqlBuilder sqlBuilder = ReportProcess.getSelectAllFieldSql();
        // All five sets go into IN conditions and toArray is called on each, so none may be null.
        sqlBuilder.append(" where fmodel = ? and ", modelId);
        sqlBuilder.appendIn("fperiod", periodIds.toArray());
        sqlBuilder.append(" and ");
        sqlBuilder.appendIn("fdatatype", dataTypeIds.toArray());
        sqlBuilder.append(" and ");
        sqlBuilder.appendIn("fversion", versionIds.toArray());
        sqlBuilder.append(" and ");
        sqlBuilder.appendIn("fentity", entityIdSet.toArray());
        sqlBuilder.append(" and ");
        sqlBuilder.appendIn("ftemplate", templateIdSet.toArray());
        for (ReportProcess process : query(sqlBuilder)) {
            // The key has the form period#dataType#version, for example 101#2#3, and must match
            // the keys the caller put into pdvStrTemplateEntityMap.
            String pdvStr = process.getPeriodId() + "#" + process.getDataTypeId() + "#" + process.getVersionId();
            Map<Long, Set<Long>> templateEntityMap = pdvStrTemplateEntityMap.get(pdvStr);
            Set<Long> entities = templateEntityMap == null ? null : templateEntityMap.get(process.getTemplateId());
            // The same pair filtering as the request-based read, applied per pdv. Rows whose pdv
            // or template is missing from the map are dropped.
            if (entities != null && entities.contains(process.getEntityId())) {
                // Each kept process starts with a count of 0, and the LinkedHashMap keeps the
                // query order.
                result.put(process, 0);
            }
        }
        return result;
    }

    private List<ReportProcess> query(SqlBuilder sqlBuilder) {
        List<ReportProcess> result = new ArrayList<>(16);
        // One ObjectCache is shared by all rows of this query and passed to the row mapper.
        ObjectCache objectCache = new ObjectCache();
        // try-with-resources closes the DataSet even when mapping a row throws.
        try (DataSet dataSet = DB.queryDataSet("getReportProcessList", ROUTE, sqlBuilder)) {
            for (Row row : dataSet) {
                result.add(ReportProcess.createProcessFromDataSetRow(row, objectCache));
            }
        }
        return result;
    }
}
