/*
 * Static helpers for rule functions. They render member conditions as a display string, walk
 * nested function JSON to collect child functions into a map keyed by function key, and resolve a
 * rule's view numbers to view ids. They also read dataset cells from the OLAP cube and build
 * budget period numbers shifted by a year offset. The two putInChildFun overloads recurse through
 * the same child slots; the IRuleFunction overload also copies the root's bizRuleId down the tree.
 * Several methods change the maps and sets the caller passes in.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.PeriodEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BGCells;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class RuleFunctionUtils {


    /**
     * Splits the conditions by removeBoolean: entries not explicitly TRUE, including null, are
     * normal and the rest are removed. Each entry renders as name plus "." plus the RangeEnum name
     * for its range, which is parsed as an int. For example, normal A and removed B give
     * "A.<range>,Remove(B.<range>)". Throws when the list is empty or when every condition is
     * removed.
     */
    public static String getFunctionShowString(List<MemberCondition> memberConditionList) {
        if (CollectionUtils.isEmpty(memberConditionList)) {
            throw new KDBizException(ResManager.loadKDString("非移除状态的维度成员不可为空", "RuleFunctionEditPlugin_9", "epm-eb-formplugin"));
        }
        // The predicate uses Boolean.TRUE.equals, so a null removeBoolean counts as not removed
        // and lands in the left list.
        Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList, item -> !Boolean.TRUE.equals(item.getRemoveBoolean()));
        List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
        if (CollectionUtils.isEmpty(normalMemberConditionList)) {
            throw new KDBizException(ResManager.loadKDString("非移除状态的维度成员不可为空", "RuleFunctionEditPlugin_9", "epm-eb-formplugin"));
        }
        String normalFunctionShowString = normalMemberConditionList.stream().map(item -> item.getName() + "." + RangeEnum.getRangeByVal(Integer.parseInt(item.getRange())).getName()).collect(Collectors.joining(","));
        List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
        if (CollectionUtils.isEmpty(removeMemberConditionList)) {
            return normalFunctionShowString;
        }
        // The prefix ",Remove(" and suffix ")" wrap all removed entries in one group appended
        // after the normal ones.
        return normalFunctionShowString + removeMemberConditionList.stream().map(item -> item.getName() + "." + RangeEnum.getRangeByVal(Integer.parseInt(item.getRange())).getName()).collect(Collectors.joining(",", ",Remove(", ")"));
    }

    /**
     * Parses the relation JSON into a RuleFunction and returns its DIMENSIONLIST value cast to
     * String. An empty input returns "" without parsing, and a missing key yields null.
     */
    public static String getRelationDimNumber(String relationStr) {
        String dimNumber = "";
        if (StringUtils.isEmpty(relationStr)) {
            return dimNumber;
        }
        RuleFunction childFun = RuleFunctionFactory.fromJsonString(relationStr);

        Map<String, Object> allValues = childFun.getAllValues();

        dimNumber = (String) allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        return dimNumber;
    }

    /**
     * Recursively puts every nested child function into newFunctionMap under its function key; the
     * root itself is not added. The childIsFun marker gates the dimmember, dimmemberrange,
     * relation-function and string-function slots, and childIsFun2 gates the DIMEMBER2 slot. A
     * child whose key matches an earlier entry overwrites it.
     */
    public static void putInChildFun(Map<String, RuleFunction> newFunctionMap, RuleFunction ruleFunction) {
        Map<String, Object> allValues = ruleFunction.getAllValues();
        if (allValues.containsKey("childIsFun")) {
            String funStr = (String) allValues.get("dimmember");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                newFunctionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(newFunctionMap, childFun);
            }
            String funStr2 = (String) allValues.get("dimmemberrange");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr2)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr2);
                newFunctionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(newFunctionMap, childFun);
            }
            String funStr3 = (String) allValues.get(FunctionItemEnum.RELATIONFUN.getKey());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr3)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr3);
                newFunctionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(newFunctionMap, childFun);
            }
            String funStr4 = (String) allValues.get(FunctionItemEnum.STRINGFUN.getKey());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr4)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr4);
                newFunctionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(newFunctionMap, childFun);
            }
        }
        if (allValues.containsKey("childIsFun2")) {
            String funStr = (String) allValues.get(FunctionItemEnum.DIMEMBER2.getKey());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                newFunctionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(newFunctionMap, childFun);
            }
        }
    }


    /**
     * Removes the Occupation and Execute numbers from the caller's set in place, but only for the
     * ChangeType dimension. Any other dimension, or an empty or null set, leaves the set
     * untouched.
     */
    public static void removeCtControlMem(String dimNumber, Set<String> leafMembers) {
        if (!SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                || CollectionUtils.isEmpty(leafMembers)) {
            return;
        }
        Set<String> memberNumSet = getCtControlMemSet();
        leafMembers.removeAll(memberNumSet);
    }

    /**
     * Sets.newHashSet builds a new mutable set on each call, so removeAll on a caller's set never
     * touches shared state.
     */
    public static Set<String> getCtControlMemSet() {
       return Sets.newHashSet("Occupation", "Execute");
    }

    /**
     * Records memberId to viewId in the dao's member view map. Skips the put when the dao is null
     * or either id is empty per IDUtils.isEmptyLong.
     */
    public static void putMemberQuoteViewMap(Long memberId, Long viewId, MemberQuoteDao memberQuoteDao){
        if(memberQuoteDao == null || IDUtils.isEmptyLong(memberId) || IDUtils.isEmptyLong(viewId)){
            return;
        }
        memberQuoteDao.getMemberViewMap().put(memberId,viewId);
    }

    /**
     * Reads ruleViewStr as JSON mapping dimension number to view number, then requires every
     * dimension in both scopeHasViewDimSet and hasViewDimSet to be a key, otherwise it throws the
     * upgrade message. Both sets are emptied in place when it passes. It then maps each dimension
     * number to the id of the first view in that dimension's list whose number matches. Dimensions
     * with no matching view are left out of the result.
     */
    public static Map<String, Long> getRuleViewMapByViewNumber(IModelCacheHelper modelCacheHelper, String ruleViewStr, Set<String> scopeHasViewDimSet, String number, Set<String> hasViewDimSet) {
        // Fails before parsing when view dimensions are expected but the rule stores no view data.
        if (CollectionUtils.isNotEmpty(hasViewDimSet) && StringUtils.isEmpty(ruleViewStr)) {
            throw new KDBizException(ResManager.loadResFormat("规则%1的视图数据需要升级，请在规则列表升级旧规则。", "RuleManageQueryOp_12", "epm-eb-formplugin", number));
        }
        Map<String, String> ruleView = JsonUtils.readValue(ruleViewStr, Map.class);
        // After removeAll, only dimensions missing from the rule's view map remain; any leftover
        // triggers the exception.
        scopeHasViewDimSet.removeAll(ruleView.keySet());
        if (CollectionUtils.isNotEmpty(scopeHasViewDimSet)) {
            throw new KDBizException(ResManager.loadResFormat("规则%1的视图数据需要升级，请在规则列表升级旧规则。", "RuleManageQueryOp_12", "epm-eb-formplugin", number));
        }
        hasViewDimSet.removeAll(ruleView.keySet());
        if (CollectionUtils.isNotEmpty(hasViewDimSet)) {
            throw new KDBizException(ResManager.loadResFormat("规则%1的视图数据需要升级，请在规则列表升级旧规则。", "RuleManageQueryOp_12", "epm-eb-formplugin", number));
        }
        Map<String, Long> ruleViewIdMap = new HashMap(16);
        ruleView.forEach((dimNum, viewNum) -> {
            Dimension dimension = modelCacheHelper.getDimension(dimNum);
            List<Long> viewList = dimension.getViewList();
            for (Long viewId : viewList) {
                View view = dimension.getView(viewId);
                // getView can return null for an id in the view list; such entries are skipped
                // instead of matched.
                if (view == null) {
                    continue;
                }
                if (viewNum.equals(view.getNumber())) {
                    ruleViewIdMap.put(dimNum, view.getId());
                    break;
                }
            }
        });
        return ruleViewIdMap;
    }

    /**
     * Selects every dimension of the dataset in the order getDimensionNums returns them, and
     * filters by dimMemberMap. Each row becomes a BGCell keyed by those dimension numbers, and
     * rows whose first column is null are skipped. Try-with-resources closes the reader even if
     * reading or conversion throws.
     */
    public static List<BGCell> queryList(IModelCacheHelper modelCache, Long datasetId, Map<String, Set<String>> dimMemberMap) {
        List<String> selectDims = Arrays.asList(modelCache.getDimensionNums(datasetId));
        List<BGCell> datas = Lists.newArrayListWithExpectedSize(1024);
        try (BgmdOlapReader reader = queryReader(modelCache, dimMemberMap, datasetId, selectDims)) {
            while (reader.hasNext()) {
                Object[] row = reader.next();
                if (row[0] == null) {
                    continue;
                }
                datas.add(BGCells.of(row, selectDims));
            }
        }
        return datas;
    }

    /**
     * The cube number is "CUBE" followed by the dataset number and id; for example, number D01
     * with id 5 gives "CUBED015". Filter entries for dimensions outside selectDims are dropped
     * before the read, so only the dataset's own dimensions constrain the query.
     */
    private static BgmdOlapReader queryReader(IModelCacheHelper modelCache, Map<String, Set<String>> dimMemberMap, Long datasetId, List<String> selectDims) {
        Dataset dataSet = DatasetServiceHelper.getInstance().getDataSet(datasetId);
        String cubeNumber = "CUBE" + dataSet.getNumber() + dataSet.getId();
        Map<String, Set<String>> newDimMemberMap = new HashMap<>(16);
        Set<String> selectDimSet = new HashSet<>(selectDims);
        dimMemberMap.forEach((k, v) -> {
            if (selectDimSet.contains(k)) {
                newDimMemberMap.put(k, v);
            }
        });
        return BgmdShrekDao.getInstance().read(modelCache.getModelobj(), cubeNumber, newDimMemberMap, selectDims, new OlapReadOption());
    }

    /**
     * For each member number, shifts the budget period member by yearOffset at level 2 and formats
     * the result with getYearValueBpNumber. Members without an offset member are skipped. The
     * method returns an empty set when memberNums is empty, allVals is null, or either required
     * key is missing. yearOffset must be an integer string for parseInt to succeed.
     */
    public static Set<String> getYearValueBpNumberSet(IModelCacheHelper modelCache, Map<String, Object> allVals, Set<String> memberNums) {
        Set<String> bpSet = new HashSet<>(16);
        if (CollectionUtils.isEmpty(memberNums)) {
            return bpSet;
        }
        if (allVals == null || !allVals.containsKey(FunctionItemEnum.YEAROFFSET.getKey())
                || !allVals.containsKey(FunctionItemEnum.SPECIFIEDPERIOD.getKey())) {
            return bpSet;
        }
        for (String memberNum : memberNums) {
            String yearOffset = (String) allVals.get(FunctionItemEnum.YEAROFFSET.getKey());
            Member memberOffset = modelCache.getMemberOffsetByLevel(SysDimensionEnum.BudgetPeriod.getNumber(), null, memberNum, Integer.parseInt(yearOffset), 2);
            // A shift past the available periods gives no member, and that input contributes
            // nothing rather than failing.
            if (memberOffset == null) {
                continue;
            }
            bpSet.add(getYearValueBpNumber(allVals, memberOffset));
        }
        return bpSet;
    }

    /**
     * Returns just the offset member's number when the specified period is PeriodEnum.Y. Otherwise
     * it appends "." and the period key, so member N with period key K gives "N.K".
     */
    public static String getYearValueBpNumber(Map<String, Object> allVals, Member memberOffset) {
        String specifiedPeriod = (String) allVals.get(FunctionItemEnum.SPECIFIEDPERIOD.getKey());
        PeriodEnum enumByKey = PeriodEnum.getEnumByKey(specifiedPeriod);
        String number = memberOffset.getNumber() + ".";
        if (enumByKey == PeriodEnum.Y) {
            number = memberOffset.getNumber();
        } else {
            number += enumByKey.getKey();
        }
        return number;
    }

    /**
     * Same slot traversal as the RuleFunction overload, but first sets the parent's bizRuleId on
     * each child. Because each recursive call reads the id from the child it was just set on,
     * every descendant carries the root's bizRuleId.
     */
    public static void putInChildFun(Map<String, IRuleFunction> functionMap, IRuleFunction ruleFunction) {
        Map<String, Object> allValues = ruleFunction.getAllValues();
        long bizRuleId = ruleFunction.getBizRuleId();
        if (allValues.containsKey("childIsFun")) {
            String funStr = (String) allValues.get("dimmember");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                childFun.setBizRuleId(bizRuleId);
                functionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(functionMap, childFun);
            }
            String funStr2 = (String) allValues.get("dimmemberrange");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr2)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr2);
                childFun.setBizRuleId(bizRuleId);
                functionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(functionMap, childFun);
            }
            String funStr3 = (String) allValues.get(FunctionItemEnum.RELATIONFUN.getKey());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr3)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr3);
                childFun.setBizRuleId(bizRuleId);
                functionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(functionMap, childFun);
            }
            String funStr4 = (String) allValues.get(FunctionItemEnum.STRINGFUN.getKey());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr4)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr4);
                childFun.setBizRuleId(bizRuleId);
                functionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(functionMap, childFun);
            }
        }
        if (allValues.containsKey("childIsFun2")) {
            String funStr = (String) allValues.get(FunctionItemEnum.DIMEMBER2.getKey());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                childFun.setBizRuleId(bizRuleId);
                functionMap.put(childFun.getFunctionKey(), childFun);
                putInChildFun(functionMap, childFun);
            }
        }
    }
}
