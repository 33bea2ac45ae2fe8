package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * GetName(维度, 成员)：指定成员（或嵌套函数给出的成员）的名称。
 */
public class GetNameRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public GetNameRuleFunction(String functionName) {
        super(functionName);
    }

    public GetNameRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        Set<String> names = new LinkedHashSet<>(4);
        for (String number : getItemMembers(FunctionItemEnum.DIMEMBER.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)) {
            Member member = modelCache.getMember(dimNumber, viewId, number);
            if (member != null) {
                names.add(member.getName());
            }
        }
        return names;
    }
}
