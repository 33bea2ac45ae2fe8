/*
 * Looks up, in the model's member property cache, the members of the dimension whose custom
 * property attribute has the value attributeval, and copies them into a new ordered set. When a
 * member range is given, the set is intersected with it. The range comes from a nested function
 * when the range item is one; otherwise the range text is evaluated as a condition in the
 * function's view. Order follows the property cache.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Attribute(维度, 成员范围, 属性, 属性值)：成员范围内，自定义属性（attribute）取值为指定属性值（attributeval）的成员；未给范围时在全维度中取。
 */
public class AttributeRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public AttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public AttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // The property cache is per model id and is created on first use.
        MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        // Copying into a new set lets retainAll below change only this copy, not the cache's set.
        Set<String> members = new LinkedHashSet<>(propCache.getRefMembers(dimNumber,
                (String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey()), (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey())));
        Object range = allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
        // Without a range item, every member holding the value is returned.
        if (range != null) {
            Set<String> rangeMembers = isChildFun(FunctionItemEnum.DIMEMBERRANGE.getKey())
                    ? getItemMembers(FunctionItemEnum.DIMEMBERRANGE.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)
                    : getConditionMembers(modelCache, getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id"), dimNumber, range.toString());
            // For example, value holders {A,B,C} and range {B,C,D} leave {B,C}.
            members.retainAll(rangeMembers);
        }
        return members;
    }
}
