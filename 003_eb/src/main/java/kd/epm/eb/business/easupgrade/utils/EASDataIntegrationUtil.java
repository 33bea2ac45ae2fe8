/*
 * Looks up the integration query records whose scheme entries point at any of the given scheme
 * IDs. It returns their IDs in the order first seen, each ID once, or an empty list when no
 * schemes are given.
 */
package kd.epm.eb.business.easupgrade.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据集成方案与执行条件的工具。
 */
public class EASDataIntegrationUtil {

    /**
     * 关联了这些方案的执行条件（eb_integration_query）的id，每个只出现一次；没有方案时为空
     */
    public static List<Long> getConditionIdsBySchemes(Collection<Long> schemeIds) {
        Set<Long> ids = new LinkedHashSet<>(16);
        if (schemeIds == null || schemeIds.isEmpty()) {
            return new ArrayList<>(ids);
        }
        // The filter matches entry rows, so a condition with two matching scheme entries comes
        // back twice; the LinkedHashSet above collapses those duplicates.
        QFilter filter = new QFilter("schemeentry.scheme", QCP.in, schemeIds);
        for (DynamicObject row : QueryServiceHelper.query("eb_integration_query", "id", filter.toArray())) {
            ids.add(row.getLong("id"));
        }
        return new ArrayList<>(ids);
    }
}
