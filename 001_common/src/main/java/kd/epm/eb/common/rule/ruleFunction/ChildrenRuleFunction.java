/*
 * Resolves the member argument to member numbers and expands them in the function's dimension view
 * to their direct children, with the input members themselves excluded.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Children(维度, 成员)：指定成员的所有直接下级成员；未指定成员时取当前成员。
 */
public class ChildrenRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public ChildrenRuleFunction(String functionName) {
        super(functionName);
    }

    public ChildrenRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        Set<String> members = getItemMembers(FunctionItemEnum.DIMEMBER.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        // DIRECTSUB_EXCLUDE keeps only the next level down. With input {Total} whose children are
        // A and B, the result is {A,B}.
        return getRangeMembers(modelCache, getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id"), dimNumber,
                members, RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
    }
}
