/*
 * Builds a flat list of lock ranges for one business model, which isDataLock then scans.
 * initByBizModel loads the cases and reads all their details in one query. It groups the details
 * by case and turns each detail into a range whose period and entity sets are expanded through the
 * model cache. The version, data type and audit trail sets of a case are built once and shared by
 * all ranges of that case. After construction nothing changes the ranges, so one instance can
 * answer any number of checks.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * The lock ranges of one business model, read from its lock cases (bgmd_datalockcase) and their
 * details (bgmd_datalockcasedetail). Each detail locks one entity in one period under its case's
 * versions, data types and audit trails; the period and the entity also lock all their
 * descendants, as the cube rules that DataLockService builds from the same cases do.
 */
public class DataLockChecker implements IDataLockChecker {

    /**
     * One entry per case detail; a cell is locked as soon as any entry holds all five of its
     * member numbers.
     */
    private final List<LockRange> ranges;

    private DataLockChecker(List<LockRange> ranges) {
        this.ranges = ranges;
    }

    public static DataLockChecker initByBizModel(Long modelId, Long bizModelId) {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelId);
        qfBuilder.add("bizmodel", "=", bizModelId);
        DynamicObject[] caseObjs = BusinessDataServiceHelper.load("bgmd_datalockcase", "id,version,datatype,audittrail,entityview.id", qfBuilder.toArray());
        // With no cases the checker has an empty list, so isDataLock answers false for every cell.
        if (caseObjs == null || caseObjs.length == 0) {
            return new DataLockChecker(Collections.emptyList());
        }
        Set<Long> caseIds = new HashSet<>();
        for (DynamicObject caseObj : caseObjs) {
            caseIds.add(caseObj.getLong("id"));
        }
        DynamicObjectCollection details = QueryServiceHelper.query("bgmd_datalockcasedetail", "id,case.id,entity,period",
                new QFilter[]{new QFilter("case.id", "in", caseIds)});
        // Grouping lets the loop below take each case's details by id; a detail whose case is not
        // in caseObjs is never looked up.
        Map<Long, List<DynamicObject>> detailsByCase = details.stream().collect(Collectors.groupingBy(e -> e.getLong("case.id")));

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<LockRange> ranges = new ArrayList<>();
        for (DynamicObject caseObj : caseObjs) {
            List<DynamicObject> caseDetails = detailsByCase.get(caseObj.getLong("id"));
            // A case without details adds no range, so it locks nothing even if its versions and
            // types are filled.
            if (caseDetails == null) {
                continue;
            }
            // These are multi-select fields, so each set can hold several members; a case with no
            // version selected gets an empty set and therefore matches no cell.
            Set<String> versions = numbers(caseObj.getDynamicObjectCollection("version"));
            Set<String> dataTypes = numbers(caseObj.getDynamicObjectCollection("datatype"));
            Set<String> auditTrails = numbers(caseObj.getDynamicObjectCollection("audittrail"));
            Long entityViewId = caseObj.getLong("entityview.id");
            for (DynamicObject detail : caseDetails) {
                LockRange range = new LockRange();
                // Periods are expanded with a null view, but entities use the case's entity view,
                // so the entity descendants follow that view's tree; for example, an entity E with
                // children E1 and E2 gives the set {E, E1, E2}.
                range.periods = withDescendants(modelCache, SysDimensionEnum.BudgetPeriod.getNumber(), null, detail.getString("period"));
                range.entities = withDescendants(modelCache, SysDimensionEnum.Entity.getNumber(), entityViewId, detail.getString("entity"));
                range.versions = versions;
                range.dataTypes = dataTypes;
                range.auditTrails = auditTrails;
                ranges.add(range);
            }
        }
        return new DataLockChecker(ranges);
    }

    /**
     * Reads the referenced member from each multi-select row through fbasedataid and keeps its
     * number; rows without a member are skipped.
     */
    private static Set<String> numbers(DynamicObjectCollection rows) {
        Set<String> numbers = new HashSet<>();
        for (DynamicObject row : rows) {
            DynamicObject member = row.getDynamicObject("fbasedataid");
            if (member != null) {
                numbers.add(member.getString("number"));
            }
        }
        return numbers;
    }

    /**
     * Adds the member itself first and then every member returned for the ALL range, including
     * virtual ones; the set removes the duplicate when that range already contains the member.
     */
    private static Set<String> withDescendants(IModelCacheHelper modelCache, String dimNumber, Long viewId, String number) {
        Set<String> numbers = new HashSet<>();
        numbers.add(number);
        numbers.addAll(modelCache.getMemberIncludeCosmic(dimNumber, viewId, number, RangeEnum.ALL.getIndex())
                .stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
        return numbers;
    }

    @Override
    public boolean isDataLock(String period, String version, String dataType, String auditTrail, String entity) {
        for (LockRange range : ranges) {
            // Members are compared by number with String equality, so the caller must pass
            // numbers, not ids or names, for all five dimensions.
            if (range.periods.contains(period) && range.versions.contains(version) && range.dataTypes.contains(dataType)
                    && range.auditTrails.contains(auditTrail) && range.entities.contains(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Five number sets from one case detail; a cell matches only when every set contains its
     * member.
     */
    private static class LockRange {
        private Set<String> periods;
        private Set<String> versions;
        private Set<String> dataTypes;
        private Set<String> auditTrails;
        private Set<String> entities;
    }
}
