/*
 * Accumulates, per template, the entity ids a user may access by folding include and exclude
 * permission rules one call at a time, where 0 in a set stands for all entities. getTemplates then
 * lists only templates whose set is non-empty. The result depends on call order, since an exclude
 * only subtracts from what earlier calls added.
 */
package kd.epm.eb.common.templateperm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.epm.eb.common.utils.CollectionUtils;

//按模板维度查，汇总
public class TemplateUserQueryResult implements Serializable {

    private boolean hasAllPerm = false;

    private Map<Long, Set<Long>> templateEntityMap;

    public TemplateUserQueryResult() {

    }


    public boolean isHasAllPerm() {
        return hasAllPerm;
    }

    public void setHasAllPerm(boolean hasAllPerm) {
        this.hasAllPerm = hasAllPerm;
    }

    /**
     * A template whose entities were all excluded, e.g. {5} minus {5}, is left out even though it
     * has a map entry.
     */
    public Set<Long> getTemplates() {
        Set<Long> templates = new HashSet<>(16);
        if (templateEntityMap != null) {
            for (Map.Entry<Long, Set<Long>> entry : templateEntityMap.entrySet()) {
                if (CollectionUtils.isNotEmpty(entry.getValue())) {
                    templates.add(entry.getKey());
                }
            }
        }
        return templates;
    }

    public Map<Long, Set<Long>> getTemplateEntityMap() {
        return templateEntityMap;
    }

    /**
     * 汇总模板的实体权限结果，实体集合中只含 0 表示该模板拥有全实体权限。
     *
     * @param template
     * @param entity            为 0 表示全实体权限
     * @param isExclude         是否为排除
     * @param supplier          本次权限涉及的实体
     * @param allEntitySupplier 全部实体，仅在需要时计算
     */
    public void addTemplateEntityResult(Long template, Long entity, boolean isExclude, Supplier<Set<Long>> supplier, Supplier<Set<Long>> allEntitySupplier) {
        if (templateEntityMap == null) {
            templateEntityMap = new HashMap<>(16);
        }

        Set<Long> entities = templateEntityMap.computeIfAbsent(template, k -> new HashSet<>(16));

        if (isExclude) {
            // Trace: an include with entity 0 gives {0}; an exclude with supplier {5} first
            // expands {0} to all entities, say {1..10}, then removes 5. An exclude on an empty set
            // does nothing and calls neither supplier.
            if (entities.size() > 0) {
                if (entities.contains(0L)) {
                    entities.clear();
                    entities.addAll(allEntitySupplier.get());
                }

                Set<Long> predicateEntities = supplier.get();
                entities.removeAll(predicateEntities);
            }
        } else {
            //该表全实体权限
            if (entities.contains(0L)) {
                return;
            }

            //自己就是全实体权限
            if (entity == 0L) {
                entities.clear();
                entities.add(0L);
                return;
            }

            //含包括+下级等实体,自己不是全实体权限
            entities.addAll(supplier.get());

        }


    }


}
