/*
 * Resolves the member argument, possibly through a nested function, to member numbers. It then
 * collects each member's ancestors from the model cache in the function's dimension view,
 * excluding the member itself. When a level is given, only ancestors on that level are kept.
 * Results are member numbers in first-seen order, and an ancestor shared by several inputs appears
 * once.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Ancestor(维度, 成员, 层级)：指定成员的所有祖先成员；给出层级（level）时只取该层级的祖先。
 */
public class AncestorRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public AncestorRuleFunction(String functionName) {
        super(functionName);
    }

    public AncestorRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // The view is resolved once and reused for every input member.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        // Read once outside the loops; null means no level was given.
        Object level = allVals.get(FunctionItemEnum.LEVEL.getKey());
        Set<String> ancestors = new LinkedHashSet<>(8);
        for (String number : getItemMembers(FunctionItemEnum.DIMEMBER.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)) {
            for (Member ancestor : modelCache.getMember(dimNumber, viewId, number, RangeEnum.ANCESTOR_EXCLUDE.getIndex())) {
                // A null or blank level keeps every ancestor. Otherwise the trimmed text is parsed
                // as an int for each ancestor and compared with getLevel, so level "2" keeps only
                // level-2 ancestors. Non-numeric text throws NumberFormatException.
                if (level == null || StringUtils.isEmpty(level.toString()) || ancestor.getLevel() == Integer.parseInt(level.toString().trim())) {
                    ancestors.add(ancestor.getNumber());
                }
            }
        }
        return ancestors;
    }
}
