/*
 * Answers per dimension. With an account item, the account dimension returns that number. The
 * budget period dimension passes the current periods and all items to
 * RuleFunctionUtils.getYearValueBpNumberSet. Any other dimension returns the current members
 * unchanged.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.util.Collections;

import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * YearValue(科目, 年度偏移, 指定期间)：右侧成员的年度按左侧预算期间成员的年度偏移取值，并取该年度下的指定期间（Y 为年度本身）。只作用于预算期间维度，科目项（account）给出时也限定科目维度。
 */
public class YearValueRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public YearValueRuleFunction(String functionName) {
        super(functionName);
    }

    public YearValueRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        String periodDim = SysDimensionEnum.BudgetPeriod.getNumber();
        Object account = allVals.get(FunctionItemEnum.ACCOUNT.getKey());
        // The account check runs first. Without an account item, the account dimension falls
        // through to the current members.
        if (SysDimensionEnum.Account.getNumber().equals(dimNumber) && account != null) {
            return Collections.singleton(account.toString());
        }
        if (!periodDim.equals(dimNumber)) {
            // Unlike getCurrMembers, this returns the map's own set, or null, and ignores
            // leftMemberMap.
            return currMemberMap == null ? null : currMemberMap.get(dimNumber);
        }
        return RuleFunctionUtils.getYearValueBpNumberSet(modelCache, allVals, getCurrMembers(periodDim, currMemberMap, leftMemberMap));
    }
}
