/*
 * Builds an in-memory rule from an eb_bizrule entity by parsing the left-members JSON object and
 * the functions JSON array, and works out which cells the formula reads. getRightRefs pulls the
 * bracketed references out of the formula text. getRefMembers turns one reference token into
 * member numbers, either directly or through the named rule function. getRightMembers applies both
 * over the rule's own left range and gives, for each reference, the members it reads, which is the
 * input for dependencies between rules. Two rules are equal when their ids are.
 */
package kd.epm.eb.olap.impl.bizrule.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.rule.ruleFunction.FunctionRefMember;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionFactory;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 一条业务规则：左侧成员（维度 -> 成员编码，结果写入的单元格）= 右侧公式。
 * 公式由数字、+ - * /、括号和单元格引用组成；单元格引用写作 [维度.成员,维度.成员]，只改变所列维度的成员
 * （其余维度取正在计算的左侧单元格的成员），成员可写作 @函数key，取该规则函数在此维度上的成员（多个成员时求和）。
 */
public class RuleDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches one bracketed reference and captures its content without the brackets; the capture
     * stops at the first closing bracket, so references cannot nest.
     */
    private static final Pattern REF = Pattern.compile("\\[([^\\]]*)\\]");

    private Long id;
    private String number;
    private Boolean status;
    private Long modelId;
    private Long bizModelId;
    private Long datasetId;
    private Map<String, Set<String>> leftMembers = new LinkedHashMap<>(8);
    private String formula;
    private Map<String, RuleFunction> functions = new LinkedHashMap<>(8);

    /**
     * 由规则实体（eb_bizrule）构建。
     */
    public static RuleDto of(DynamicObject ruleObj) {
        RuleDto dto = new RuleDto();
        dto.id = ruleObj.getLong("id");
        dto.number = ruleObj.getString("number");
        dto.status = ruleObj.getBoolean("status");
        dto.modelId = ruleObj.getLong("model");
        dto.bizModelId = ruleObj.getLong("bizmodel");
        dto.datasetId = ruleObj.getLong("dataset");
        dto.formula = ruleObj.getString("formula");
        String left = ruleObj.getString("leftmembers");
        // The left members JSON is an object with one key per dimension and an array of member
        // numbers as its value; the LinkedHashSet keeps the stored order and drops repeated
        // members.
        if (!StringUtils.isEmpty(left)) {
            JSONObject leftJson = JSON.parseObject(left);
            for (String dim : leftJson.keySet()) {
                dto.leftMembers.put(dim, new LinkedHashSet<>(leftJson.getJSONArray(dim).toJavaList(String.class)));
            }
        }
        String funs = ruleObj.getString("functions");
        if (!StringUtils.isEmpty(funs)) {
            for (Object fun : JSON.parseArray(funs)) {
                // Each array element is turned back into JSON text because the factory parses a
                // string. The id set above is stamped on the function, and functions are stored by
                // key, so two with the same key leave only the last.
                RuleFunction function = RuleFunctionFactory.fromJsonString(JSON.toJSONString(fun));
                function.setBizRuleId(dto.id);
                dto.functions.put(function.getFunctionKey(), function);
            }
        }
        return dto;
    }

    /**
     * 公式中的单元格引用，按出现顺序：每个引用为 维度 -> 成员编码或 @函数key。
     */
    public List<Map<String, String>> getRightRefs() {
        List<Map<String, String>> refs = new ArrayList<>(4);
        // A null formula yields no references instead of an error.
        Matcher matcher = REF.matcher(formula == null ? "" : formula);
        while (matcher.find()) {
            Map<String, String> ref = new LinkedHashMap<>(4);
            // Example: "[Account.A1, Entity.@f1]*2" gives one map {Account=A1, Entity=@f1}. Pairs
            // with no dot, or with the dot first, are dropped, and the split is at the first dot
            // only, so a member number may itself contain dots.
            for (String pair : matcher.group(1).split(",")) {
                int dot = pair.indexOf('.');
                if (dot > 0) {
                    ref.put(pair.substring(0, dot).trim(), pair.substring(dot + 1).trim());
                }
            }
            refs.add(ref);
        }
        return refs;
    }

    /**
     * 一个引用成员在维度上的成员编码：函数（@key）按左侧单元格取其引用的成员（genRefMember，含 XRange 另一组维度成员），
     * 引用中没有该维度时按 analyzeRealMember 计算；否则为成员编码本身。
     *
     * @param currMemberMap 当前范围：维度 -> 成员
     * @param leftMemberMap 正在计算的左侧单元格（可为空）
     */
    public Set<String> getRefMembers(IModelCacheHelper modelCache, String dimNumber, String token,
                                     Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap) {
        if (!token.startsWith("@")) {
            // A plain member token stands for exactly that one member.
            return Collections.singleton(token);
        }
        RuleFunction function = functions.get(token.substring(1));
        if (function == null) {
            // A @key with no matching function stops the resolution with an exception naming the
            // rule number.
            throw new IllegalArgumentException("rule " + number + ": no function " + token);
        }
        // The scope starts from the current range, and each dimension of the left cell is narrowed
        // to its single member, so the function resolves relative to the cell being computed.
        Map<String, Set<String>> leftScope = new HashMap<>(currMemberMap);
        if (leftMemberMap != null) {
            leftMemberMap.forEach((dim, member) -> leftScope.put(dim, Collections.singleton(member)));
        }
        // Follows the chain of referenced members through getOtherFuncRefMem and returns the first
        // entry for the requested dimension that is not marked skip.
        for (FunctionRefMember ref = function.genRefMember(leftScope, modelCache, Collections.emptyMap()); ref != null; ref = ref.getOtherFuncRefMem()) {
            if (dimNumber.equals(ref.getDimNumber()) && !ref.isSkip()) {
                return ref.getMembers();
            }
        }
        // Used when no usable entry for this dimension appears in the chain; a null result becomes
        // an empty set.
        Set<String> members = function.analyzeRealMember(modelCache, Collections.emptyMap(), dimNumber, currMemberMap,
                leftMemberMap, datasetId, false);
        return members == null ? Collections.emptySet() : members;
    }

    /**
     * 右侧公式读取的成员（每个引用：维度 -> 成员），按左侧成员范围计算函数；用于规则间的依赖关系。
     */
    public List<Map<String, Set<String>>> getRightMembers(IModelCacheHelper modelCache) {
        List<Map<String, Set<String>>> result = new ArrayList<>(4);
        for (Map<String, String> ref : getRightRefs()) {
            Map<String, Set<String>> members = new LinkedHashMap<>(4);
            // The rule's left members act as the current range and no left cell is passed, so
            // functions resolve over the whole left range; each reference yields one map, in
            // formula order.
            ref.forEach((dim, token) -> members.put(dim, new HashSet<>(getRefMembers(modelCache, dim, token, leftMembers, null))));
            result.add(members);
        }
        return result;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 是否已发布。
     */
    public Boolean getStatus() {
        return status;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    /**
     * 左侧成员：维度 -> 成员编码；未列出的维度不限定。
     */
    public Map<String, Set<String>> getLeftMembers() {
        return leftMembers;
    }

    public String getFormula() {
        return formula;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two rules that both have a null id count as equal.
        return o instanceof RuleDto && Objects.equals(id, ((RuleDto) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
