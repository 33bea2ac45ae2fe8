/*
 * For each member number resolved from the member argument, reads that member's value of custom
 * property attribute from the model's property cache and collects the value numbers. Members
 * without a value are skipped, and a value shared by several members appears once, in first-seen
 * order.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * GetAttribute(维度, 成员, 属性)：指定成员（或嵌套函数给出的成员）在自定义属性（attribute）上的属性值编码。
 */
public class GetAttributeRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public GetAttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public GetAttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // The property cache is per model id and is created on first use.
        MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        // The property key is read once and used for every member.
        String property = (String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey());
        Set<String> values = new LinkedHashSet<>(4);
        for (String member : getItemMembers(FunctionItemEnum.DIMEMBER.getKey(), modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)) {
            // A null value means the member has no value for this property.
            CustomPropertyValue value = propCache.getPropertyValueByMemNumber(dimNumber, property, member);
            if (value != null) {
                // For example, M1 and M2 both valued East, plus M3 with no value, give {East}.
                values.add(value.getNumber());
            }
        }
        return values;
    }
}
