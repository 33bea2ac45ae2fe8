package kd.epm.eb.formplugin.ruleexec;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import kd.epm.eb.common.dao.formula.MemberCondition;

/**
 * The subclass keeps the generic type List<MemberCondition> at runtime, so Jackson can
 * deserialize each element as MemberCondition.
 */
class MemberConditionListType extends TypeReference<List<MemberCondition>> {
    final RuleExecCaseEditPlugin plugin;
    
    /**
     * Jackson reads the element type from the generic superclass, so every instance describes the
     * same type.
     */
    MemberConditionListType(final RuleExecCaseEditPlugin plugin) {
        this.plugin = plugin;
    }
}
