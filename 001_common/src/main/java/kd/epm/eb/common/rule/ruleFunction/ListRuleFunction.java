/*
 * Resolves the List function to member numbers. If the range item is absent or holds a nested
 * function, the members come from the base class's item lookup. Otherwise the range text is read
 * as a member-condition list and expanded in the dimension's view.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * List(维度, 成员范围)：成员范围（成员条件列表）圈定的成员集合；范围为嵌套函数时取其结果。
 */
public class ListRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public ListRuleFunction(String functionName) {
        super(functionName);
    }

    public ListRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        String rangeKey = FunctionItemEnum.DIMEMBERRANGE.getKey();
        Object range = allVals.get(rangeKey);
        // A null range falls back to the current members. A nested range yields that function's
        // result, computed on the nested function's own dimension.
        if (range == null || isChildFun(rangeKey)) {
            return getItemMembers(rangeKey, modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        }
        return getConditionMembers(modelCache, getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id"), dimNumber, range.toString());
    }
}
