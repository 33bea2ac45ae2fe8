/*
 * Builds a rule execution case from its entity, ready for running the rules it lists. `of` copies
 * the header fields and parses each range row's member-condition JSON into a per-dimension map.
 * When rows are requested, it resolves those conditions into member sets once, through
 * `getExecRange`. It then attaches that result to every rule row in entry order. `getExecRange`
 * reads model caches keyed by `modelId`, so `modelId` must already be set when it runs.
 */
package kd.epm.eb.formplugin.ruleexec.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.utils.AnalyzeRangeUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * 规则执行方案（eb_ruleexeccase）：体系、业务模型、类型、是否允许未发布的规则执行、
 * 各维度的成员条件（限定规则写入的成员）和方案中的规则行（按行顺序）。
 */
public class RuleCase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String caseNumber;
    private String caseName;
    private Long modelId;
    private Long bizModelId;
    private String type;
    private Boolean allowDisable;
    /** 维度编码 -> 成员条件 */
    private Map<String, List<MemberCondition>> memberConditions = new LinkedHashMap<>(8);
    /**
     * Holds rows in the order of the `entryentity` collection; stays empty when `of` is called
     * with `withRows` false.
     */
    private List<RuleRow> rowList = new ArrayList<>(16);

    /**
     * 由方案实体构建。
     *
     * @param withRows 是否读取规则行（每行带规则及按成员条件解析出的执行范围）
     */
    public static RuleCase of(DynamicObject caseObj, boolean withRows) {
        RuleCase ruleCase = new RuleCase();
        ruleCase.caseNumber = caseObj.getString("number");
        ruleCase.caseName = caseObj.getString("name");
        ruleCase.modelId = caseObj.getLong("model");
        ruleCase.bizModelId = caseObj.getLong("bizmodel");
        ruleCase.type = caseObj.getString("type");
        ruleCase.allowDisable = caseObj.getBoolean("allowdisable");
        // Range rows with no dimension or a blank condition string are skipped. A later row with
        // the same dimension number replaces the earlier entry, while the `LinkedHashMap` keeps
        // the first insertion position.
        for (DynamicObject rangeRow : caseObj.getDynamicObjectCollection("rangeentry")) {
            DynamicObject dimension = rangeRow.getDynamicObject("dimension");
            String conditions = rangeRow.getString("membercondition");
            if (dimension != null && !StringUtils.isEmpty(conditions)) {
                ruleCase.memberConditions.put(dimension.getString("number"), JSON.parseArray(conditions, MemberCondition.class));
            }
        }
        if (withRows) {
            // Resolved once before the loop, and the same map object is handed to every `RuleRow`,
            // not recomputed per rule.
            Map<String, Set<String>> execRange = ruleCase.getExecRange();
            for (DynamicObject row : caseObj.getDynamicObjectCollection("entryentity")) {
                DynamicObject rule = row.getDynamicObject("rule");
                // Rows whose rule reference is empty are dropped, so `rowList` can be shorter than
                // the entry collection.
                if (rule != null) {
                    ruleCase.rowList.add(new RuleRow(RuleDto.of(rule), execRange));
                }
            }
        }
        return ruleCase;
    }

    /**
     * 成员条件解析出的执行范围：维度 -> 成员编码（去掉移除条件的成员）。
     */
    public Map<String, Set<String>> getExecRange() {
        // Builds a new map on each call, so callers do not share results between calls.
        Map<String, Set<String>> range = new HashMap<>(memberConditions.size());
        // With no conditions it returns an empty map without touching any model cache.
        if (memberConditions.isEmpty()) {
            return range;
        }
        // Depends on `modelId`, which `of` assigns before it calls this method.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        memberConditions.forEach((dim, conditions) -> {
            range.put(dim, AnalyzeRangeUtils.analyzeMemberConditionToMember2(dim, conditions, null, modelCache,
                    MemberPropCacheService.getOrCreate(modelId), null, false));
        });
        return range;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String getCaseName() {
        return caseName;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public String getType() {
        return type;
    }

    public Boolean getAllowDisable() {
        return allowDisable;
    }

    /**
     * Returns the live list itself, so changes made by callers affect this case.
     */
    public List<RuleRow> getRowList() {
        return rowList;
    }

    public void setRowList(List<RuleRow> rowList) {
        this.rowList = rowList;
    }
}
