/*
 * Base for rule functions that resolve to sets of member numbers on a dimension. Parameters live
 * in allVals, parsed from JSON. A parameter may hold a nested function's JSON, which
 * RuleFunctionFactory rebuilds, so evaluation, parse-string generation and quote collection all
 * recurse through the nesting. analyzeRealMember is the entry point: it passes current members
 * through for foreign dimensions and otherwise calls calcMembers. Subclasses override calcMembers
 * using getItemMembers, getRangeMembers and getConditionMembers.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 规则函数。函数由名称（RuleFunctionEnum）、在公式中的 key 和参数项 allVals（FunctionItemEnum 的 key -> 值）组成；
 * 参数值为嵌套函数时（标记 childIsFun / childIsFun2），值是嵌套函数的 JSON。
 * 没有专门子类的函数（如 Count）按本类处理：不改变所在维度的成员。
 */
public class RuleFunction implements IRuleFunction, Serializable {

    private static final long serialVersionUID = 1L;

    protected String functionName;
    protected String functionKey;
    protected String functionShowStr;
    protected long bizRuleId;
    /**
     * Maps item keys to raw values. The map stays non-null after construction and after
     * setAllVals, which replaces null with an empty map.
     */
    protected Map<String, Object> allVals = new HashMap<>(16);

    /**
     * 供 JSON 反序列化使用。
     */
    public RuleFunction() {
    }

    public RuleFunction(String functionName) {
        this.functionName = functionName;
    }

    /**
     * @param functionInfoStr 参数项的 JSON 对象（参数项 key -> 值），可为空
     */
    public RuleFunction(String functionKey, String functionInfoStr, String functionName) {
        this.functionName = functionName;
        this.functionKey = functionKey;
        if (!StringUtils.isEmpty(functionInfoStr)) {
            // Entries are copied as parsed. A nested function counts as one in isChildFun only
            // when its value arrived as a JSON string, not as a parsed object.
            allVals.putAll(JSON.parseObject(functionInfoStr));
        }
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionKey() {
        return functionKey;
    }

    public void setFunctionKey(String functionKey) {
        this.functionKey = functionKey;
    }

    public String getFunctionShowStr() {
        return functionShowStr;
    }

    public void setFunctionShowStr(String functionShowStr) {
        this.functionShowStr = functionShowStr;
    }

    @Override
    public long getBizRuleId() {
        return bizRuleId;
    }

    public void setBizRuleId(long bizRuleId) {
        this.bizRuleId = bizRuleId;
    }

    public Map<String, Object> getAllVals() {
        return allVals;
    }

    public void setAllVals(Map<String, Object> allVals) {
        this.allVals = allVals == null ? new HashMap<>(16) : allVals;
    }

    @Override
    @JSONField(serialize = false)
    public Map<String, Object> getAllValues() {
        return allVals;
    }

    /**
     * 公式中的解析形式：@函数名[key](参数,...)；维度参数原样，嵌套函数为其解析形式，其余值用反引号包起。
     */
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@').append(functionName).append('[').append(functionKey).append(']').append('(');
        RuleFunctionEnum functionEnum = RuleFunctionEnum.getFunctionEnumByNameNoError(functionName);
        // An unknown function name gives no items, so the output is just @name[key]().
        List<FunctionItemEnum> items = functionEnum == null ? Collections.emptyList() : FunctionItemEnum.getItemByFunction(functionEnum);
        boolean first = true;
        for (FunctionItemEnum item : items) {
            Object value = allVals.get(item.getKey());
            // Absent items are skipped with no placeholder. The first flag puts commas only
            // between written values, so a missing middle item shifts the later positions.
            if (value == null) {
                continue;
            }
            if (!first) {
                sb.append(',');
            }
            first = false;
            if (item == FunctionItemEnum.DIMENSIONLIST || item == FunctionItemEnum.DIMENSIONLIST2) {
                sb.append(value);
            } else if (isChildFun(item.getKey())) {
                // The nested JSON is rebuilt into a function and written in its own parse form,
                // which recurses to any depth.
                sb.append(RuleFunctionFactory.fromJsonString((String) value).genNewFunParseStr());
            } else {
                sb.append('`').append(value).append('`');
            }
        }
        return sb.append(')').toString();
    }

    /**
     * 函数在给定左侧成员范围下引用的维度成员；未限定成员时 skip。
     */
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        FunctionRefMember refMember = new FunctionRefMember();
        String dimNumber = getDimNumber();
        refMember.setDimNumber(dimNumber);
        // Without a dimensionlist item, members stay unset. skip then becomes true, since the
        // check treats null and empty alike.
        if (dimNumber != null) {
            // The left-cell map is empty and the dataset is null, so the current members come only
            // from leftMemberScope.
            refMember.setMembers(analyzeRealMember(modelCache, viewMap, dimNumber, leftMemberScope,
                    Collections.emptyMap(), null, false));
        }
        refMember.setSkip(refMember.getMembers() == null || refMember.getMembers().isEmpty());
        return refMember;
    }

    /**
     * 函数在 dimNumber 维度上给出的成员编码。函数不在该维度上时，返回当前成员（currMemberMap 中该维度的成员）。
     *
     * @param currMemberMap 当前取数范围：维度 -> 成员编码
     * @param leftMemberMap 当前计算的左侧单元格：维度 -> 成员编码（可为空）
     */
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                         Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                         Long currDataSetId, boolean yvRelationHasMem) {
        String funDimNumber = getDimNumber();
        // A function without a dimensionlist item is evaluated on whatever dimension is requested.
        // A function with one is evaluated only on that dimension. For example, Parent on Entity
        // asked about Account returns currMemberMap's Account set itself, not a copy, or null when
        // absent.
        if (funDimNumber != null && !funDimNumber.equals(dimNumber)) {
            return currMemberMap == null ? null : currMemberMap.get(dimNumber);
        }
        return calcMembers(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
    }

    /**
     * 函数在自己维度上的结果；本类不改变成员，子类按函数含义计算。
     */
    protected Set<String> calcMembers(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                      Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                      Long currDataSetId, boolean yvRelationHasMem) {
        // By default the function passes the current members through, as a fresh copy.
        return getCurrMembers(dimNumber, currMemberMap, leftMemberMap);
    }

    /**
     * 函数引用的成员（指定成员，或嵌套函数引用的成员）生成成员引用记录。
     */
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        List<MemberQuoteDao> quotes = new ArrayList<>(4);
        String dimNumber = getDimNumber();
        Object value = allVals.get(FunctionItemEnum.DIMEMBER.getKey());
        // Only the dimember item produces quotes. A function lacking that item or a dimension
        // returns an empty list.
        if (value == null || dimNumber == null) {
            return quotes;
        }
        if (isChildFun(FunctionItemEnum.DIMEMBER.getKey())) {
            // A nested member yields only the nested function's quotes, resolved on that
            // function's own dimension.
            quotes.addAll(RuleFunctionFactory.fromJsonString((String) value).genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId));
            return quotes;
        }
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        // The view comes only from allvals_view_id, because the view map passed here is empty.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        Member member = dimension == null ? null : dimension.getMember(viewId, (String) value);
        // An unknown dimension or member number yields no quote.
        if (member != null) {
            MemberQuoteDao quote = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(),
                    MemberQuoteResourceEnum.BizRule, ruleId);
            RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, quote);
            quotes.add(quote);
        }
        return quotes;
    }

    /**
     * 维度所用视图：参数项 viewKey 中保存的视图优先，其次规则的视图（viewMap），都没有时为 null（默认视图）。
     */
    protected Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewKey) {
        Object viewId = allVals == null ? null : allVals.get(viewKey);
        Long id = viewId == null ? null : IDUtils.toLong(viewId);
        // A stored view id that IDUtils judges empty falls through to viewMap. For example, with
        // no allvals_view_id and viewMap {Entity→5}, Entity gets 5.
        if (!IDUtils.isEmptyLong(id)) {
            return id;
        }
        return viewMap == null || dimNumber == null ? null : viewMap.get(dimNumber);
    }

    /**
     * 函数所在维度（参数项 dimensionlist）。
     */
    protected String getDimNumber() {
        return (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
    }

    /**
     * 参数项的值是否为嵌套函数（有 childIsFun 标记，dimmember2 用 childIsFun2，且值是 JSON 对象）。
     */
    protected boolean isChildFun(String itemKey) {
        // Only dimmember2 uses childIsFun2, and every other item, including the range and string
        // items, uses childIsFun. The flag counts by key presence alone, whatever its value. The
        // leading-brace test keeps plain member numbers from being parsed as JSON.
        String flag = FunctionItemEnum.DIMEMBER2.getKey().equals(itemKey) ? "childIsFun2" : "childIsFun";
        Object value = allVals.get(itemKey);
        return allVals.containsKey(flag) && value instanceof String && ((String) value).trim().startsWith("{");
    }

    /**
     * 当前成员：左侧单元格的成员优先，否则为当前范围中的成员。
     */
    protected Set<String> getCurrMembers(String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap) {
        // The left cell wins even over a multi-member range. For example, leftMemberMap
        // {Entity→E01} with currMemberMap {Entity→[E01,E02]} gives [E01].
        if (leftMemberMap != null && leftMemberMap.get(dimNumber) != null) {
            return new LinkedHashSet<>(Collections.singleton(leftMemberMap.get(dimNumber)));
        }
        Set<String> members = currMemberMap == null ? null : currMemberMap.get(dimNumber);
        // The result is always a new mutable set, empty when nothing is known, so callers may add
        // to it.
        return members == null ? new LinkedHashSet<>() : new LinkedHashSet<>(members);
    }

    /**
     * 参数项指定的成员：嵌套函数的结果（按嵌套函数自己的维度），或成员编码本身；未给出时为当前成员。
     */
    protected Set<String> getItemMembers(String itemKey, IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                         Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                         Long currDataSetId, boolean yvRelationHasMem) {
        Object value = allVals.get(itemKey);
        // An empty string is treated the same as an absent item.
        if (value == null || StringUtils.isEmpty(value.toString())) {
            return getCurrMembers(dimNumber, currMemberMap, leftMemberMap);
        }
        if (isChildFun(itemKey)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString((String) value);
            // A nested function without a dimension is evaluated on the caller's dimension. In
            // both branches childDim matches the function's own dimension, so analyzeRealMember
            // reaches calcMembers and does not take the pass-through.
            String childDim = childFun.getDimNumber() == null ? dimNumber : childFun.getDimNumber();
            Set<String> members = childFun.analyzeRealMember(modelCache, viewMap, childDim, currMemberMap, leftMemberMap,
                    currDataSetId, yvRelationHasMem);
            return members == null ? new LinkedHashSet<>() : new LinkedHashSet<>(members);
        }
        // A plain value is taken as one member number without checking that it exists.
        return new LinkedHashSet<>(Collections.singleton(value.toString()));
    }

    /**
     * 各成员按范围（RangeEnum 的值）取到的成员编码，按出现顺序去重。
     */
    protected Set<String> getRangeMembers(IModelCacheHelper modelCache, Long viewId, String dimNumber, Collection<String> members, int range) {
        Set<String> result = new LinkedHashSet<>(16);
        for (String member : members) {
            // Each member is expanded by the range index, and all expansions are unioned in
            // first-seen order.
            for (Member m : modelCache.getMember(dimNumber, viewId, member, range)) {
                result.add(m.getNumber());
            }
        }
        return result;
    }

    /**
     * 成员条件列表（MemberCondition 的 JSON 数组）圈定的成员：非移除条件的成员范围，去掉移除条件的成员范围。
     */
    protected Set<String> getConditionMembers(IModelCacheHelper modelCache, Long viewId, String dimNumber, String conditionJson) {
        Set<String> members = new LinkedHashSet<>(16);
        Set<String> removed = new HashSet<>(16);
        for (MemberCondition condition : JSON.parseArray(conditionJson, MemberCondition.class)) {
            // A condition's own view id overrides the view passed in.
            Long condViewId = StringUtils.isEmpty(condition.getViewId()) ? viewId : IDUtils.toLong(condition.getViewId());
            Set<String> rangeMembers = getRangeMembers(modelCache, condViewId, dimNumber,
                    Collections.singleton(condition.getNumber()), Integer.parseInt(condition.getRange()));
            if (Boolean.TRUE.equals(condition.getRemoveBoolean())) {
                removed.addAll(rangeMembers);
            } else {
                members.addAll(rangeMembers);
            }
        }
        // Removals are applied after all conditions are read, so their position in the list does
        // not matter. For example, "E subtree" plus "remove E01" gives the subtree minus E01, even
        // if the removal comes first.
        members.removeAll(removed);
        return members;
    }
}
