/*
 * Runs data integration for each scheme in an ExecuteCondition, either at once or on the
 * long-running thread pool. execute builds one shared range, mapping dimension numbers to member
 * numbers. Then, for each scheme, it loads the mapping, makes sure the dataset's cube exists and
 * branches on isOut. importData reads external rows, filters them by the range, checks every
 * member and writes summed cells, deleting in-range data first when asked to. exportData reads
 * non-null cube values inside the range plus fixed members and sends them to the external table.
 * Schemes run in turn, and an exception stops the remaining ones.
 */
package kd.epm.eb.business.dataintegration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.extsystem.ExternalSystemService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.business.dataintegration.entity.ExecuteCondition;
import kd.epm.eb.business.dataintegration.service.DataIntegrationService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BGCells;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.DatasetServiceHelper;

/**
 * 执行数据集成方案：输入方案把外部系统表中的行按字段映射取成数据集（多维数据库）的数据，输出方案把数据集中的数据按字段映射
 * 写到外部系统的表。取数范围为执行条件各维度的成员，请求中按维度给出的成员替换执行条件中该维度的范围。
 */
public class DataIntegrationStart {

    private static final Log log = LogFactory.getLog(DataIntegrationStart.class);

    /**
     * The only condition this object executes; getInstance builds a new object per condition, so
     * no state is shared between runs.
     */
    private final ExecuteCondition condition;

    private DataIntegrationStart(ExecuteCondition condition) {
        this.condition = condition;
    }

    public static DataIntegrationStart getInstance(ExecuteCondition condition) {
        return new DataIntegrationStart(condition);
    }

    /**
     * async 为 true 时在长任务线程池中执行并立即返回，失败只记日志；否则在当前线程执行，失败时抛出异常。
     */
    public void run(boolean async) {
        if (!async) {
            // A synchronous run keeps the model cache context and lets any exception reach the
            // caller.
            execute();
            return;
        }
        EpmThreadPools.EXEC_LONGTIME_POOL.execute(() -> {
            try {
                execute();
            } catch (Exception e) {
                log.error("dataintegration-error actionId:" + condition.getActionId(), e);
            } finally {
                // Runs after success or failure, removing the model cache context that execute
                // obtained for this pool task.
                ModelCacheContext.remove();
            }
        });
    }

    private void execute() {
        // Fetched once for the condition's model and reused by every scheme.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(condition.getModelId());
        // Built once before the loop; exportData copies it instead of editing it, so every scheme
        // sees the same range.
        Map<String, Set<String>> range = getRange();
        for (Long schemeId : condition.getTargetSchemeIds()) {
            Scheme scheme = loadScheme(schemeId);
            Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(scheme.datasetId);
            Model model = modelCache.getModelobj();
            // 数据集的多维数据库还没有建时先按体系建好（维度与成员），集成的数据才有上级汇总
            if (!ShrekOlapServiceHelper.existCube(model, dataset)) {
                ShrekCubeServiceHelper.updateCube(model, dataset, modelCache, ShrekConfigServiceHelper.getBgMDConfig());
            }
            String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
            // The dataset's dimension numbers; both branches build members and cell keys from this
            // list.
            List<String> dims = Arrays.asList(modelCache.getDimensionNums(scheme.datasetId));
            if (condition.isOut()) {
                exportData(scheme, modelCache, cubeNumber, dims, range);
            } else {
                importData(scheme, modelCache, cubeNumber, dims, range);
            }
        }
    }

    /**
     * 取数范围：维度编码 -> 成员编码。先取执行条件各维度的成员，请求中给出成员的维度以请求的成员为准。
     */
    private Map<String, Set<String>> getRange() {
        Map<String, Set<String>> range = new LinkedHashMap<>(16);
        if (condition.getFilters() != null) {
            for (DataIntegrationQuery query : condition.getFilters()) {
                // A later filter for the same dimension replaces an earlier one.
                range.put(query.getDimNumber(), numbers(query.getMembers()));
            }
        }
        if (condition.getReplaceMembers() != null) {
            // Overwrites or adds per dimension: filters {Entity: [A, B]} with replaceMembers
            // {Entity: [C]} give {Entity: {C}}; a dimension found only in replaceMembers is added.
            condition.getReplaceMembers().forEach((dim, members) -> range.put(dim, numbers(members)));
        }
        return range;
    }

    private static Set<String> numbers(List<Member> members) {
        // Member numbers in list order; a repeated number is kept once.
        Set<String> numbers = new LinkedHashSet<>(members.size());
        for (Member member : members) {
            numbers.add(member.getNumber());
        }
        return numbers;
    }

    /**
     * 输入：外部系统表中成员都在取数范围内的行，维度成员取映射字段的值（或映射的固定成员），取值字段的值按成员组合合计后写入
     * 多维数据库。要求删除旧数据时（请求要求，或执行条件要求）先删除取数范围内的数据。
     */
    private void importData(Scheme scheme, IModelCacheHelper modelCache, String cubeNumber, List<String> dims, Map<String, Set<String>> range) {
        // Every dataset dimension needs an external field or a fixed member; otherwise the scheme
        // fails before any external data is read.
        List<String> unmapped = new ArrayList<>(dims);
        unmapped.removeAll(scheme.fields.keySet());
        unmapped.removeAll(scheme.fixMembers.keySet());
        if (!unmapped.isEmpty()) {
            throw new KDBizException(ResManager.loadResFormat("方案%1的字段映射缺少维度：%2。", "DataIntegrationStart_0",
                    "epm-eb-business", scheme.number, unmapped));
        }
        List<Map<String, Object>> rows = ExternalSystemService.queryRows(scheme.extSystem, scheme.extTable);
        Map<String, BGCell> cells = new LinkedHashMap<>(16);
        for (Map<String, Object> row : rows) {
            Map<String, String> members = new HashMap<>(dims.size());
            for (String dim : dims) {
                String field = scheme.fields.get(dim);
                // A mapped field wins over a fixed member for the same dimension; a missing value
                // becomes a null member number.
                Object value = field == null ? scheme.fixMembers.get(dim) : row.get(field);
                members.put(dim, value == null ? null : value.toString());
            }
            // Out-of-range rows are dropped before member validation, so unknown members outside
            // the range raise no error.
            if (!inRange(members, range)) {
                continue;
            }
            for (String dim : dims) {
                // Any unknown member aborts this scheme before deletion or writing, so the cube is
                // left untouched.
                if (modelCache.getMember(dim, scheme.views.get(dim), members.get(dim)) == null) {
                    throw new KDBizException(ResManager.loadResFormat("方案%1的外部数据中维度%2的成员%3不存在。", "DataIntegrationStart_1",
                            "epm-eb-business", scheme.number, dim, members.get(dim)));
                }
            }
            Object value = row.get(scheme.valueField);
            // Going through toString keeps the decimal text, so a Double 0.1 becomes 0.1 and not
            // its binary expansion; non-numeric values pass through unchanged.
            if (value instanceof Number) {
                value = new BigDecimal(value.toString());
            }
            BGCell cell = new BGCell(members, value);
            // 同一成员组合的多行合计
            BGCell old = cells.get(cell.getKey(dims));
            // Summing needs both values to be BigDecimal: rows of 10 and 5 on one member
            // combination give 15; otherwise the later row replaces the earlier cell.
            if (old != null && old.getValue() instanceof BigDecimal && value instanceof BigDecimal) {
                cell.setValue(((BigDecimal) old.getValue()).add((BigDecimal) value));
            }
            cells.put(cell.getKey(dims), cell);
        }
        Model model = modelCache.getModelobj();
        // Only the first filter's flag is read; getDataIntegrationQueryList gives every query it
        // builds the same isdeletedata flag.
        boolean deleteData = condition.isDelOldData()
                || (condition.getFilters() != null && !condition.getFilters().isEmpty() && condition.getFilters().get(0).isDeleteData());
        if (deleteData) {
            // Deletion happens only after all rows were read and validated, and before the writer
            // is opened.
            BgmdShrekDao.getInstance().delete(model, cubeNumber, range);
        }
        // The writer is closed by try-with-resources after every merged cell is added with the
        // condition's business model id.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, cubeNumber, dims, null)) {
            for (BGCell cell : cells.values()) {
                writer.addValue(cell, condition.getBizModelId());
            }
        }
        log.info("dataintegration-in scheme:{} actionId:{} rows:{} cells:{} deleted:{}", scheme.number, condition.getActionId(),
                rows.size(), cells.size(), deleteData);
    }

    /**
     * Every dimension in the range must contain the row's member number; dimensions absent from
     * the range are unconstrained, an empty range accepts every row, and an empty member set
     * rejects every row.
     */
    private static boolean inRange(Map<String, String> members, Map<String, Set<String>> range) {
        for (Map.Entry<String, Set<String>> entry : range.entrySet()) {
            if (!entry.getValue().contains(members.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 输出：读取多维数据库在取数范围内有值的数据（上级成员为汇总值），执行条件没有的维度取映射的固定成员；每个数据一行送到外部
     * 系统的表，映射了字段的维度写成员编码，取值字段写数据。
     */
    private void exportData(Scheme scheme, IModelCacheHelper modelCache, String cubeNumber, List<String> dims, Map<String, Set<String>> range) {
        // A copy, so fixed members added for this scheme do not leak into the shared range used by
        // later schemes.
        Map<String, Set<String>> readRange = new LinkedHashMap<>(range);
        // Fixed members only fill dimensions the range leaves open: range {Entity: {A}} with fixed
        // {Entity: X, Version: V1} reads Entity A and Version V1.
        scheme.fixMembers.forEach((dim, member) -> readRange.putIfAbsent(dim, Collections.singleton(member)));
        OlapReadOption option = new OlapReadOption();
        option.setExcludeNull(true);
        List<Map<String, Object>> rows = new ArrayList<>(16);
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(modelCache.getModelobj(), cubeNumber, readRange, dims, option)) {
            while (reader.hasNext()) {
                BGCell cell = BGCells.of(reader.next(), dims);
                // Null cells are skipped both by the read option and by this check.
                if (cell.getValue() == null) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>(16);
                // Only dimensions mapped to a field appear in the row; dimensions covered just by
                // a fixed member are not written.
                for (String dim : dims) {
                    String field = scheme.fields.get(dim);
                    if (field != null) {
                        row.put(field, cell.getMemberMap().get(dim));
                    }
                }
                // Put after the member columns, so a value field named like a mapped field
                // overwrites that member.
                row.put(scheme.valueField, cell.getValue());
                rows.add(row);
            }
        }
        // All rows go in one call tagged with the action id; the call is made even when no rows
        // were read.
        ExternalSystemService.saveRows(scheme.extSystem, scheme.extTable, condition.getActionId(), rows);
        log.info("dataintegration-out scheme:{} actionId:{} rows:{}", scheme.number, condition.getActionId(), rows.size());
    }

    /**
     * 方案：数据集、外部系统与表、取值字段，以及字段映射（维度 -> 外部字段 / 固定成员）与各维度的视图。
     */
    private Scheme loadScheme(Long schemeId) {
        // Output and input schemes live in different entities; the query yields one row per
        // mapping entry in entry sequence, and header fields are read from the first row.
        DynamicObjectCollection rows = QueryServiceHelper.query(condition.isOut() ? "eb_integration_out" : "eb_integration",
                "id,number,datasetid,extsystem,exttable,valuefield,mappingentry.dimension.number,mappingentry.extfield,mappingentry.fixmember",
                new QFilter("id", QCP.equals, schemeId).toArray(), "mappingentry.seq");
        if (rows.isEmpty()) {
            throw new KDBizException(ResManager.loadResFormat("数据集成方案%1不存在。", "DataIntegrationStart_2", "epm-eb-business", schemeId));
        }
        Scheme scheme = new Scheme();
        DynamicObject head = rows.get(0);
        scheme.number = head.getString("number");
        scheme.datasetId = head.getLong("datasetid");
        scheme.extSystem = head.getString("extsystem");
        scheme.extTable = head.getString("exttable");
        scheme.valueField = head.getString("valuefield");
        for (DynamicObject row : rows) {
            String dim = row.getString("mappingentry.dimension.number");
            // Rows without a dimension carry no mapping and are skipped.
            if (dim == null) {
                continue;
            }
            String field = row.getString("mappingentry.extfield");
            String fixMember = row.getString("mappingentry.fixmember");
            // Blank values are ignored and others trimmed; a dimension may get both a field and a
            // fixed member, and import then uses the field.
            if (field != null && !field.trim().isEmpty()) {
                scheme.fields.put(dim, field.trim());
            }
            if (fixMember != null && !fixMember.trim().isEmpty()) {
                scheme.fixMembers.put(dim, fixMember.trim());
            }
        }
        // An empty view map is used when the lookup returns nothing for this id.
        scheme.views = DataIntegrationService.getDataIntegrationSchemeViewMap(Collections.singleton(schemeId), new HashMap<>(16))
                .getOrDefault(schemeId, Collections.emptyMap());
        return scheme;
    }

    private static class Scheme {
        String number;
        long datasetId;
        String extSystem;
        String extTable;
        String valueField;
        /** 维度编码 -> 外部字段 */
        Map<String, String> fields = new LinkedHashMap<>(16);
        /** 维度编码 -> 固定成员编码 */
        Map<String, String> fixMembers = new LinkedHashMap<>(16);
        /** 维度编码 -> 视图 */
        Map<String, Long> views;
    }
}
