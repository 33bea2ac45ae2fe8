/*
 * Resolves the member argument, looks each number up in the function's dimension view, and
 * collects memberText for each member that is found. Subclasses override memberText to produce
 * other text, as GetNameRuleFunction does.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * GetNumber(维度, 成员)：指定成员（或嵌套函数给出的成员）的编码；维度中没有的成员不返回。
 */
public class GetNumberRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public GetNumberRuleFunction(String functionName) {
        super(functionName);
    }

    public GetNumberRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // The view is resolved once and reused for every number.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        Set<String> texts = new LinkedHashSet<>(4);
        for (String number : getItemMembers(FunctionItemEnum.DIMEMBER.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)) {
            // A number not found in the view gives null and is dropped, so the result can be
            // smaller than the input.
            Member member = modelCache.getMember(dimNumber, viewId, number);
            if (member != null) {
                texts.add(memberText(member));
            }
        }
        return texts;
    }

    /**
     * 结果中代表一个成员的文本：本函数为编码。
     */
    protected String memberText(Member member) {
        // By default the output for found members is their own number.
        return member.getNumber();
    }
}
