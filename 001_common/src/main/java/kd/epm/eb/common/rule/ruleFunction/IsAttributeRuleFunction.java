/*
 * Keeps the current members of the dimension whose custom property attribute has the value
 * attributeval. It does this by intersecting getCurrMembers with the property cache's set of
 * members holding that value. Order follows the current members.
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
 * IsAttribute(维度, 属性, 属性值)：判断当前成员的自定义属性是否为指定属性值；结果为判断为真的当前成员。
 */
public class IsAttributeRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public IsAttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public IsAttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        Set<String> withValue = propCache.getRefMembers(dimNumber,
                (String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey()), (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey()));
        // Copying first means retainAll changes only this set. For example, current {A,B} and
        // value holders {B,C} give {B}.
        Set<String> members = new LinkedHashSet<>(getCurrMembers(dimNumber, currMemberMap, leftMemberMap));
        members.retainAll(withValue);
        return members;
    }
}
