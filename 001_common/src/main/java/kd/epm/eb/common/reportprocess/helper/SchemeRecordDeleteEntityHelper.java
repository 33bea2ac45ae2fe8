/*
 * Loads, for a batch of scheme assignment records, the organizations deleted from each record,
 * with one query on eb_schemerecorddelentity grouped as record id to entity ids.
 */
package kd.epm.eb.common.reportprocess.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 方案分配记录（eb_templateorg）中已删除的组织：记录按范围覆盖组织，其中被删掉的组织存于
 * eb_schemerecorddelentity（记录 id、组织 id），计算范围时排除。
 */
public class SchemeRecordDeleteEntityHelper {

    private SchemeRecordDeleteEntityHelper() {
    }

    /**
     * 记录 id -> 该记录已删除的组织 id；没有删除组织的记录不在结果中。
     */
    public static Map<Long, Set<Long>> queryDeleteEntityByRecordId(List<Object> recordIdList) {
        Map<Long, Set<Long>> result = new HashMap<>(16);
        // A null or empty id list returns the empty map at once, so no query runs.
        if (CollectionUtils.isEmpty(recordIdList)) {
            return result;
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_schemerecorddelentity", "record, entity",
                new QFilter[]{new QFilter("record", "in", recordIdList)})) {
            // Rows for the same record are gathered into one set, so a repeated record and entity
            // pair is stored once.
            result.computeIfAbsent(row.getLong("record"), k -> new HashSet<>(16)).add(row.getLong("entity"));
        }
        return result;
    }
}
