/*
 * Returns the current members for the dimension straight from getCurrMembers, using the current
 * member map and the left-side member map; no argument of the function is read.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * CurrMBR(维度)：当前成员（正在计算的左侧单元格在该维度上的成员，没有时为当前范围的成员）。
 */
public class CurrMBRRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public CurrMBRRuleFunction(String functionName) {
        super(functionName);
    }

    public CurrMBRRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // The model cache, views and data set id are ignored here.
        return getCurrMembers(dimNumber, currMemberMap, leftMemberMap);
    }
}
