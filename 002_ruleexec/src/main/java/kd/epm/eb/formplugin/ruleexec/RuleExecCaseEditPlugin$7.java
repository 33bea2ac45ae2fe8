package kd.epm.eb.formplugin.ruleexec;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import kd.epm.eb.common.dao.formula.MemberCondition;

/**
 * Anonymous subclass keeps the generic type List<MemberCondition> at runtime, so Jackson can
 * deserialize each element as MemberCondition.
 */
class RuleExecCaseEditPlugin$7 extends TypeReference<List<MemberCondition>> {
    final /* synthetic */ RuleExecCaseEditPlugin this$0;
    
    RuleExecCaseEditPlugin$7(final RuleExecCaseEditPlugin this$0) {
        this.this$0 = this$0;
    }
}
