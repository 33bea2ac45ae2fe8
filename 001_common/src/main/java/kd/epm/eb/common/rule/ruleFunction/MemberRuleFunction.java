/*
 * Turns strings into member numbers of the function's dimension. The strings come from a nested
 * string function when the stringfun item is set, and from the fixstring item otherwise. Each
 * string is looked up by number in the dimension's view, and strings that match no member are
 * dropped.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Member(维度, 字符串)：编码与指定字符串一致的维度成员；字符串为固定文本（fixstring）或字符函数（stringfun，如 GetNumber）的结果。
 */
public class MemberRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public MemberRuleFunction(String functionName) {
        super(functionName);
    }

    public MemberRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        // When stringfun is present, fixstring is ignored. If neither item is set, getItemMembers
        // returns the current members, so those numbers are simply looked up again.
        Set<String> strings = allVals.get(FunctionItemEnum.STRINGFUN.getKey()) != null
                ? getItemMembers(FunctionItemEnum.STRINGFUN.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)
                : getItemMembers(FunctionItemEnum.FIXSTRING.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        Set<String> members = new LinkedHashSet<>(4);
        for (String string : strings) {
            Member member = modelCache.getMember(dimNumber, viewId, string);
            // Only strings that resolve to a member contribute, and they contribute the member's
            // own number. The set keeps first-seen order and drops duplicates.
            if (member != null) {
                members.add(member.getNumber());
            }
        }
        return members;
    }
}
