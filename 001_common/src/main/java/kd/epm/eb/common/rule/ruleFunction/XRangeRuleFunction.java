/*
 * Turns a two-sided range rule function into parse text, referenced members, resolved members and
 * member quote records. Each side is a dimension number plus either a literal member number or a
 * nested function stored as JSON. The side is treated as a nested function when the "childIsFun"
 * or "childIsFun2" key is present in allVals. All four methods repeat this branching. Nested
 * functions are rebuilt from JSON through RuleFunctionFactory on every call, and their results are
 * merged into this function's output.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;

import org.apache.commons.collections4.CollectionUtils;

public class XRangeRuleFunction extends RuleFunction{

	public XRangeRuleFunction(String functionName) {
		super(functionName);
	}

	public XRangeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
		super(functionKey, functionInfoStr, functionName);
	}

	@Override
	public String genNewFunParseStr() {
		StringBuilder sb = new StringBuilder();
		sb.append('@');
		sb.append(this.functionName);
		sb.append('[').append(this.functionKey).append(']').append('(');
		dealXRangeVal(sb);
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Only the presence of the "childIsFun" key is checked, not its value. When it is present, the
	 * DIMEMBER entry holds function JSON rather than a member number.
	 */
	private void dealXRangeVal(StringBuilder sb) {
		String dimNumber = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
		sb.append(dimNumber);
		sb.append(',');
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			sb.append(childFun.genNewFunParseStr());
		} else {
			String memberNumber = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			sb.append('`');
			sb.append(memberNumber);
			sb.append('`');
		}
		// This comma separates the first dimension/member pair from the second, so the output has
		// exactly four comma-separated arguments.
		sb.append(',');
		
		String dimNumber2 = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());
		sb.append(dimNumber2);
		sb.append(',');
		if (allVals.containsKey("childIsFun2")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			sb.append(childFun.genNewFunParseStr());
		} else {
			String memberNumber = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			sb.append('`');
			sb.append(memberNumber);
			sb.append('`');
		}
	}

	@Override
	public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, 
			IModelCacheHelper modelCache, Map<String, Long> viewMap) {
		String dimNumber = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
		FunctionRefMember functionRefMember;
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
		} else {
			functionRefMember = new FunctionRefMember();
			functionRefMember.setDimNumber(dimNumber);
			
			String memberNumber = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			Set<String> members = new HashSet<>(16);
			members.add(memberNumber);
			functionRefMember.setMembers(members);
		}
		// A side flagged as skip is marked not to loop, whichever branch produced it.
		if (functionRefMember.isSkip()) {
			functionRefMember.setLoop(false);
		}
		
		FunctionRefMember otherFunctionRefMember;
		String dimNumber2 = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());
		if (allVals.containsKey("childIsFun2")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			otherFunctionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
		} else {
			otherFunctionRefMember = new FunctionRefMember();
			otherFunctionRefMember.setDimNumber(dimNumber2);
			
			String memberNumber = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			Set<String> members = new HashSet<>(16);
			members.add(memberNumber);
			otherFunctionRefMember.setMembers(members);
		}
		if (otherFunctionRefMember.isSkip()) {
			otherFunctionRefMember.setLoop(false);
		}
		functionRefMember.setOtherFuncRefMem(otherFunctionRefMember);
		return functionRefMember;
	}

	@Override
	public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap,
			String dimNumber, Map<String, Set<String>> currMemberMap,
			Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem) {
		Set<String> memNumber = currMemberMap.get(dimNumber);
		String dimNum1 = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
		String dimNum2 = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());
		if (dimNumber.equals(dimNum1) && allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			memNumber =  childFun.analyzeRealMember(modelCache, viewMap, dimNumber, 
					currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
		}
		if (dimNumber.equals(dimNum2) && allVals.containsKey("childIsFun2")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			memNumber =  childFun.analyzeRealMember(modelCache, viewMap, dimNumber, 
					currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
		}
		return memNumber;
	}

	@Override
	public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
		List<MemberQuoteDao> memberQuoteDaos = new ArrayList<>(16);
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			List<MemberQuoteDao> quoteDaos = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
			// A child that returns null or an empty list adds nothing.
			if (CollectionUtils.isNotEmpty(quoteDaos)) {
				memberQuoteDaos.addAll(quoteDaos);
			}
		} else {
			String dimNumber = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
			Dimension dimension = modelCache.getDimension(dimNumber);
			String memNumber = (String)allVals.get(FunctionItemEnum.DIMEMBER.getKey());
			// The first side reads its view id from the "allvals_view_id" key, and the second side
			// uses "allvals_view_id_2". This lets each side's member be looked up in its own
			// dimension view.
			Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
			Member member = dimension.getMember(viewId, memNumber);
			
			MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, 
					dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
			// Records the view the member was resolved in against this quote record.
			RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
			memberQuoteDaos.add(memberQuoteDao);
		}
		if (allVals.containsKey("childIsFun2")) {
			String funStr = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			List<MemberQuoteDao> quoteDaos = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
			if (CollectionUtils.isNotEmpty(quoteDaos)) {
				memberQuoteDaos.addAll(quoteDaos);
			}
		} else {
			String dimNumber = (String)allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());
			Dimension dimension = modelCache.getDimension(dimNumber);
			String memNumber = (String)allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
			Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id_2");
			Member member = dimension.getMember(viewId, memNumber);
			
			MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, 
					dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
			RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
			memberQuoteDaos.add(memberQuoteDao);
		}
		// Hands back a fresh copy of the collected list.
		return Lists.newArrayList(memberQuoteDaos);
	}
}
