/*
 * Maps each given member to its parent in the dimension's view. The given members come from the
 * dimember item, from a nested function, or from the current members when the item is absent. The
 * result keeps first-seen order without duplicates, so two siblings yield a single parent.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Parent(维度, 成员)：指定成员的父项成员；未指定成员时取当前成员的父项，根成员没有父项。
 */
public class ParentRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public ParentRuleFunction(String functionName) {
        super(functionName);
    }

    public ParentRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        Set<String> parents = new LinkedHashSet<>(4);
        for (String number : getItemMembers(FunctionItemEnum.DIMEMBER.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)) {
            // A member with no parent adds nothing to the result. An input made only of top-level
            // members therefore yields an empty set rather than null.
            Member parent = modelCache.getParent(viewId, modelCache.getMember(dimNumber, viewId, number));
            if (parent != null) {
                parents.add(parent.getNumber());
            }
        }
        return parents;
    }
}
