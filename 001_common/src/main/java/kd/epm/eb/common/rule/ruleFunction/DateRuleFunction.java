/*
 * Produces dates as yyyy-MM-dd strings. A datetime argument takes precedence and is converted
 * directly. Otherwise the period members come from the memberfun item if present, else from the
 * period item, and are always resolved in the budget-period dimension whatever dimNumber is. Each
 * member then maps to its period date.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;

import com.alibaba.fastjson.util.TypeUtils;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Date(期间 | 成员函数 | 日期)：返回标准日期（yyyy-MM-dd）：预算期间成员（period）或成员函数（memberfun）给出的期间成员的开始日期，或日期文本（datetime）规范后的日期。
 */
public class DateRuleFunction extends RuleFunction {

    private static final long serialVersionUID = 1L;

    public DateRuleFunction(String functionName) {
        super(functionName);
    }

    public DateRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // A new SimpleDateFormat is created on each call, as the class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Set<String> dates = new LinkedHashSet<>(4);
        Object dateTime = allVals.get(FunctionItemEnum.DATETIME.getKey());
        if (dateTime != null) {
            // fastjson's castToDate converts the raw value, and the period items are not read at
            // all in this case.
            dates.add(format.format(TypeUtils.castToDate(dateTime)));
            return dates;
        }
        String periodDim = SysDimensionEnum.BudgetPeriod.getNumber();
        Set<String> periods = allVals.get(FunctionItemEnum.MEMBERFUN.getKey()) != null
                ? getItemMembers(FunctionItemEnum.MEMBERFUN.getKey(), modelCache, viewMap, periodDim, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem)
                : getItemMembers(FunctionItemEnum.PERIOD.getKey(), modelCache, viewMap, periodDim, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        for (String number : periods) {
            // The member is looked up with a null view. Unknown members and members without a
            // period date are skipped, so the result can be empty.
            Member member = modelCache.getMember(periodDim, null, number);
            Date date = member == null ? null : member.getPeriodDate();
            if (date != null) {
                // The set keeps one entry when several periods share the same date.
                dates.add(format.format(date));
            }
        }
        return dates;
    }
}
