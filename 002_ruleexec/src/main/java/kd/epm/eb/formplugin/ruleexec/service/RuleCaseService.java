/*
 * Singleton that removes from an execution case every entry row whose rule reference no longer
 * resolves, and saves the case only if something was removed.
 */
package kd.epm.eb.formplugin.ruleexec.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 规则执行方案的维护。
 */
public class RuleCaseService {

    private static final RuleCaseService INSTANCE = new RuleCaseService();

    public static RuleCaseService getInstance() {
        return INSTANCE;
    }

    /**
     * 使方案与现有规则一致：去掉其规则已被删除的规则行，有去掉的行时保存方案。返回（同一个）方案对象。
     */
    public DynamicObject updateCaseEntity(DynamicObject caseObj) {
        DynamicObjectCollection rows = caseObj.getDynamicObjectCollection("entryentity");
        // removeIf returns true only when at least one row was dropped, so an unchanged case is
        // not saved again; the same object is returned either way.
        if (rows.removeIf(row -> row.getDynamicObject("rule") == null)) {
            SaveServiceHelper.save(new DynamicObject[]{caseObj});
        }
        return caseObj;
    }
}
