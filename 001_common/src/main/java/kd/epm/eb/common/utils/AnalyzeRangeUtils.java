/*
 * Turns lists of member conditions into sets of concrete member numbers for one dimension. Each
 * entry point first splits the conditions into kept ones and ones flagged for removal. Both sides
 * are expanded the same way: plain conditions go through the model cache by number and range, and
 * property conditions go through the member property cache. The two kinds are then joined by union
 * or intersection, optionally narrowed to leaves, and the removal set is subtracted last.
 * getMemberList also stores each expanded condition in a caller-supplied map, so later calls that
 * share that map reuse earlier lookups.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.pojo.CustomAttributeRelationTypeEnum;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.var.ReportVarUtil;
import kd.epm.eb.common.var.TemplateVarCommonUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stateless static helpers; all caching lives in maps the caller passes in.
 */
public class AnalyzeRangeUtils {

    /**
     * 解析成员条件为具体成员编码
     *
     * @param dimNumber           维度编码
     * @param memberList          成员条件列表
     * @param examinePropRelation intersection 求交，否则求并
     * @param modelCache          modelCache
     * @param memberPropCache     memberPropCache
     * @param varValues           变量值
     * @return 具体成员编码
     */
    public static Set<String> analyzeMemberConditionToMember2(String dimNumber, List<MemberCondition> memberList,
                                                              String examinePropRelation, IModelCacheHelper modelCache,
                                                              MemberPropCache memberPropCache,
                                                              Map<String, Map<String, Set<String>>> varValues, boolean onlyLeaf) {
        // The view id is taken only from the first condition; view ids on later conditions are
        // never read. An empty string leaves 0, and a non-numeric one makes parseLong throw.
        Long viewId = 0L;
        if (!memberList.isEmpty()) {
            String viewStr = memberList.get(0).getViewId();
            if (StringUtils.isNotEmpty(viewStr)) {
                viewId = Long.parseLong(viewStr);
            }
        }
        // Conditions flagged for removal are set apart here and their members subtracted at the
        // end. A null flag counts as not removed.
        List<MemberCondition> removeList = memberList.stream().filter(e -> Boolean.TRUE.equals(e.getRemoveBoolean())).collect(Collectors.toList());
        memberList = memberList.stream().filter(e -> !Boolean.TRUE.equals(e.getRemoveBoolean())).collect(Collectors.toList());
        // Kept conditions split into plain member conditions (expanded by number and range) and
        // property conditions (expanded by property value).
        List<MemberCondition> realMemberList = memberList.stream().filter(e -> !e.isProp()).collect(Collectors.toList());
        List<MemberCondition> propValueList = memberList.stream().filter(MemberCondition::isProp).collect(Collectors.toList());
        List<Member> members = new LinkedList<>();
        for (MemberCondition memberCondition : realMemberList) {
            // getRange must hold an integer string, or parseInt throws NumberFormatException.
            // Overlapping ranges can add the same member twice; the duplicates collapse once
            // numbers are gathered into a set below.
            List<kd.epm.eb.common.cache.impl.Member> currentRangeMembers = modelCache.getMember(dimNumber, viewId, memberCondition.getNumber(), Integer.parseInt(memberCondition.getRange()));
            members.addAll(currentRangeMembers);
        }

        List<Member> propMembers = new ArrayList<>(10);
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(propValueList)) {
            for (MemberCondition prop : propValueList) {
                // Each property condition is resolved by its long number to a property value, then
                // to every member carrying that value in the chosen view.
                CustomPropertyValue customPropertyValue = MemberPropCache.getCustomPropertyValue(memberPropCache, dimNumber, prop.getLongnumber());
                List<Member> propMemberList = MemberPropCache.getMembersByPropValues(modelCache, memberPropCache, viewId, customPropertyValue);
                propMembers.addAll(propMemberList);
            }
        }

        // Intersection applies only when both kinds are present and the relation is exactly
        // "intersection". Example: plain gives A,B,C and property gives B,C,D; intersection keeps
        // B,C, and any other relation gives A,B,C,D.
        if (!realMemberList.isEmpty() && !propValueList.isEmpty()) {
            if ("intersection".equals(examinePropRelation)) {
                //求交
                Set<String> propSet = propMembers.stream().map(e -> e.getNumber()).collect(Collectors.toSet());
                members = members.stream().filter(e -> propSet.contains(e.getNumber())).collect(Collectors.toList());
            } else {
                //求并
                members.addAll(propMembers);
            }
        } else {
            // With only one kind present, adding the property members leaves whichever side is
            // non-empty unchanged.
            members.addAll(propMembers);
        }
        // The leaf filter runs before removal. Removal lists are not leaf-filtered, but removing a
        // number that is already absent does nothing.
        if (onlyLeaf) {
            members = members.stream().filter(e -> e.isLeaf()).collect(Collectors.toList());
        }
        Set<String> result = members.stream().map(e -> e.getNumber()).collect(Collectors.toSet());
        // Removal conditions are expanded the same way as kept ones and subtracted one by one.
        // Example: result B,C plus a removal condition covering C gives B.
        for (MemberCondition remove : removeList) {
            List<Member> removeMembers = remove.isProp()
                    ? MemberPropCache.getMembersByPropValues(modelCache, memberPropCache, viewId, MemberPropCache.getCustomPropertyValue(memberPropCache, dimNumber, remove.getLongnumber()))
                    : modelCache.getMember(dimNumber, viewId, remove.getNumber(), Integer.parseInt(remove.getRange()));
            removeMembers.forEach(e -> result.remove(e.getNumber()));
        }
        return result;
    }

    /**
     * 根据成员编码查询出所有成员编码数据
     *
     * @param dimensionNumberString 成员维度
     * @param viewIdLong            成员视图
     * @param memberConditionList   成员编码条件
     * @param modelCacheHelper      模型缓存
     * @param memberPropCache       自定义属性条件
     * @return 所有成员数据
     */
    public static Set<String> analyzeMemberConditionToMember(String dimensionNumberString,
                                                             Long viewIdLong,
                                                             List<kd.epm.eb.common.f7.MemberCondition> memberConditionList,
                                                             IModelCacheHelper modelCacheHelper,
                                                             MemberPropCache memberPropCache, Map<String, Map<String,
            Set<String>>> varValues,
                                                             DynamicObjectCollection varList, boolean onlyLeaf,
                                                             CustomAttributeRelationTypeEnum customAttributeRelationTypeEnum,
                                                             Map<String, Set<String>> leftMemberCache) {
        // The predicate puts conditions that are not flagged for removal on the left and flagged
        // ones on the right; a null flag counts as kept.
        Pair<List<kd.epm.eb.common.f7.MemberCondition>, List<kd.epm.eb.common.f7.MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList, item -> !Boolean.TRUE.equals(item.getRemoveBoolean()));
        // 成员执行结果集合
        Set<String> memberNumberStringSet = LambdaUtils.get(() -> getMemberList(customAttributeRelationTypeEnum,
                matchedAndNotMatchedListPair.getLeft(), modelCacheHelper, memberPropCache, dimensionNumberString
                , viewIdLong, varValues, varList, leftMemberCache, onlyLeaf));

        // The removal side uses the same relation type, leaf flag and cache as the kept side. Null
        // stands for nothing to remove.
        Set<String> removeMemberNumberStringSet = LambdaUtils.get(() -> {
            List<kd.epm.eb.common.f7.MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            if (org.apache.commons.collections4.CollectionUtils.isEmpty(removeMemberConditionList)) {
                return null;
            }

            Set<String> removeMemberList = getMemberList(customAttributeRelationTypeEnum,
                    removeMemberConditionList, modelCacheHelper, memberPropCache, dimensionNumberString
                    , viewIdLong, varValues, varList, leftMemberCache, onlyLeaf);

            if (org.apache.commons.collections4.CollectionUtils.isEmpty(removeMemberList)) {
                return null;
            }

            return removeMemberList;

        });

        if (org.apache.commons.collections4.CollectionUtils.isEmpty(removeMemberNumberStringSet)) {
            return memberNumberStringSet;
        } else {
            // Example: kept A,B,C minus removal B gives A,C. When the removal set is empty, the
            // kept set is returned as is.
            return memberNumberStringSet.stream().filter(item -> !removeMemberNumberStringSet.contains(item)).collect(Collectors.toSet());
        }

    }

    /**
     * Expands the given conditions, joins plain and property results by the relation type, and
     * caches every single-condition expansion in leftMemberCache. The cache is keyed by dimension,
     * view, kind, number or long number, and the leaf flag. Cached sets are only read and copied
     * into the result with addAll, so changing the returned set never touches the cache.
     */
    public static Set<String> getMemberList(CustomAttributeRelationTypeEnum customAttributeRelationTypeEnum,
                                            List<kd.epm.eb.common.f7.MemberCondition> memberConditionList, IModelCacheHelper modelCacheHelper,
                                            MemberPropCache memberPropCache, String dimensionNumberString,
                                            Long viewIdLong, Map<String, Map<String, Set<String>>> varValues, DynamicObjectCollection varList,
                                            Map<String, Set<String>> leftMemberCache, boolean onlyLeaf) {


        List<kd.epm.eb.common.f7.MemberCondition> normalMemberConditionList = memberConditionList.stream().filter(e -> !e.isProp()).collect(Collectors.toList());
        List<kd.epm.eb.common.f7.MemberCondition> propMemberConditionList = memberConditionList.stream().filter(kd.epm.eb.common.f7.MemberCondition::isProp).collect(Collectors.toList());
        Set<String> memberList = Sets.newHashSet();
        for (kd.epm.eb.common.f7.MemberCondition memberCondition : normalMemberConditionList) {
            // A condition's own view id overrides the shared one when IDUtils reports it
            // non-empty; otherwise the passed view id applies.
            Long viewId = viewIdLong;
            Long memberViewIdLong = memberCondition.getViewIdLong();
            if (IDUtils.isNotEmptyLong(memberViewIdLong)) {
                viewId = memberViewIdLong;
            }

            Long finalViewId = viewId;
            // A condition whose number is a variable of this dimension in the current model is
            // first resolved to real member numbers. The localized message passed along names the
            // dimension and the variable that has no value.
            if (TemplateVarCommonUtil.checkIsVar(memberCondition.getNumber(), dimensionNumberString, modelCacheHelper.getModelobj().getId())) {
                String messageString = ResManager.loadResFormat("规则上设置的“%1”维度变量“%2”没有设置值，请在规则列表-变量赋值中设置。", "RuleService_1", "epm-eb-olap", dimensionNumberString, memberCondition.getNumber());
                // "_var_" in the key keeps a variable's cached expansion apart from a plain member
                // with the same number.
                String key = dimensionNumberString + "_" + viewId + "_var_" + memberCondition.getNumber() + "_" + memberCondition.getRange() + "_" + onlyLeaf;
                String finalMessageString = messageString;
                // computeIfAbsent runs the lookup only on the first request for a key; later
                // conditions with the same key reuse the stored set.
                Set<String> verMemSet = leftMemberCache.computeIfAbsent(key, v -> {
                    Set<String> varMemberList = Sets.newHashSet();
                    Set<String> memberNumberStringSet = ReportVarUtil.getRealDimByVar(modelCacheHelper.getModelobj().getId(), memberCondition.getNumber(),
                            dimensionNumberString, varValues, finalMessageString, varList);
                    int memSize = memberNumberStringSet.size();
                    for (String memberNumberString : memberNumberStringSet) {
                        List<Member> memberIncludeCosmic = modelCacheHelper.getMemberIncludeCosmic(dimensionNumberString, finalViewId, memberNumberString, Integer.parseInt(memberCondition.getRange()));
                        Stream<Member> memberStream = memberIncludeCosmic.stream();
                        if (onlyLeaf) {
                            memberStream = memberStream.filter(kd.epm.eb.common.cache.impl.Member::isLeaf);
                        }
                        Set<String> memSet = memberStream.map(kd.epm.eb.common.cache.impl.Member::getNumber).collect(Collectors.toSet());
                        // With exactly one resolved member, its set is stored directly instead of
                        // being copied; with several, each member's range is merged in.
                        if (varMemberList.isEmpty() && memSize == 1) {
                            varMemberList = memSet;
                        } else {
                            varMemberList.addAll(memSet);
                        }
                    }
                    return varMemberList;
                });

                memberList.addAll(verMemSet);
            } else {
                // The plain member key includes the range, so the same number with different
                // ranges is cached separately.
                String key = dimensionNumberString + "_" + viewId + "_mem_" + memberCondition.getNumber() + "_" + memberCondition.getRange() + "_" + onlyLeaf;
                Set<String> memSet = leftMemberCache.computeIfAbsent(key, v -> {
                    List<kd.epm.eb.common.cache.impl.Member> memberIncludeCosmic = modelCacheHelper.getMemberIncludeCosmic(dimensionNumberString,
                            finalViewId, memberCondition.getNumber(), Integer.parseInt(memberCondition.getRange()));
                    Stream<kd.epm.eb.common.cache.impl.Member> memberStream = memberIncludeCosmic.stream();
                    if (onlyLeaf) {
                        memberStream = memberStream.filter(kd.epm.eb.common.cache.impl.Member::isLeaf);
                    }
                    return memberStream.map(kd.epm.eb.common.cache.impl.Member::getNumber).collect(Collectors.toSet());
                });

                memberList.addAll(memSet);
            }
        }

        /*保存自定义属性的结果集*/
        Set<String> propMemberSet = Sets.newHashSet();
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(propMemberConditionList)) {
            for (kd.epm.eb.common.f7.MemberCondition propMemberCondition : propMemberConditionList) {
                Long viewId = viewIdLong;
                Long memberViewIdLong = propMemberCondition.getViewIdLong();
                if (IDUtils.isNotEmptyLong(memberViewIdLong)) {
                    viewId = memberViewIdLong;
                }
                Long finalViewId = viewId;
                // The property value is looked up before the cache check, so this runs even when
                // the key is already cached.
                CustomPropertyValue customPropertyValue = memberPropCache.getPropertyValue(dimensionNumberString, propMemberCondition.getLongnumber());
                // The property key leaves out the range and uses the long number used for the
                // lookup. Conditions that share long number, view and onlyLeaf reuse the first
                // cached result.
                String key = dimensionNumberString + "_" + viewId + "_prop_" + propMemberCondition.getLongnumber() + "_" + onlyLeaf;
                Set<String> propMemSet = leftMemberCache.computeIfAbsent(key, v -> {
                    List<kd.epm.eb.common.cache.impl.Member> membersByPropValues = MemberPropCache.getMembersByPropValues(modelCacheHelper, memberPropCache, finalViewId, customPropertyValue);
                    Stream<Member> memberStream = membersByPropValues.stream();
                    if (onlyLeaf) {
                        memberStream = memberStream.filter(kd.epm.eb.common.cache.impl.Member::isLeaf);
                    }
                    return memberStream.map(kd.epm.eb.common.cache.impl.Member::getNumber).collect(Collectors.toSet());
                });
                propMemberSet.addAll(propMemSet);
            }
        }
        // A null relation type is treated as union.
        boolean unionBoolean = customAttributeRelationTypeEnum == null || CustomAttributeRelationTypeEnum.union == customAttributeRelationTypeEnum;
        if (unionBoolean) {
            memberList.addAll(propMemberSet);
            return memberList;

        }
        /*根据数据集合的多少，进行求交，过滤的操作*/
        if (normalMemberConditionList.isEmpty()) {/*mem为空*/
            return propMemberSet;
        }
        if (propMemberConditionList.isEmpty()) {/*prop为空*/
            return memberList;
        }
        // Example: plain A,B,C and property B,D give B.
        return memberList.stream().filter(propMemberSet::contains).collect(Collectors.toSet());

    }
}
