/*
 * Holds a static check that moves the template scopes covered by one report process from a pending
 * set to a hit set.
 */
package kd.epm.eb.common.reportprocess.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;

/**
 * 报表流程工具。
 */
public class ReportProcessUtil {

    private ReportProcessUtil() {
    }

    /**
     * 一条报表流程（模板、组织）落入哪些待查的模板范围：命中的范围从 toCheck 移入 hit；
     * 范围的组织集合取自 entityRangeCache，键为 "组织id_范围_范围的哈希"。全部范围都命中后返回 true。
     */
    public static boolean checkTemplateEntityDto(Long templateId, Long entityId, Set<TemplateEntityDto> toCheck,
                                                 Set<TemplateEntityDto> hit, Map<String, Set<Long>> entityRangeCache) {
        Iterator<TemplateEntityDto> iterator = toCheck.iterator();
        while (iterator.hasNext()) {
            TemplateEntityDto dto = iterator.next();
            // Scopes for other templates stay pending.
            if (!templateId.equals(dto.getTemplateId())) {
                continue;
            }
            // The key is entityId_range_hashCode, for example "100_2_-15". The cache must be
            // filled with the same key, and a dto's hashCode must not change while it sits in the
            // set.
            Set<Long> entities = entityRangeCache.get(dto.getEntityId() + "_" + dto.getEntityRange() + "_" + dto.hashCode());
            // A missing cache entry leaves the scope pending and does not count as a miss for
            // good.
            if (entities != null && entities.contains(entityId)) {
                hit.add(dto);
                // Removing through the iterator avoids ConcurrentModificationException, and scopes
                // already hit are not checked again on later calls.
                iterator.remove();
            }
        }
        return toCheck.isEmpty();
    }
}
