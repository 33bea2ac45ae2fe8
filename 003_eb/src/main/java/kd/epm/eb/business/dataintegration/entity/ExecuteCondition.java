/*
 * A mutable parameter object for one data integration run, read by DataIntegrationStart; unset
 * collections default to empty, except filters, which stays null.
 */
package kd.epm.eb.business.dataintegration.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Member;

/**
 * 一次数据集成执行的条件：执行的方案、体系与业务模型、执行条件的取数范围（filters）、按维度替换取数范围的成员
 * （replaceMembers，请求中补充或直接给出的执行条件）、是否先删除旧数据、输入还是输出，以及本次执行的动作id。
 */
public class ExecuteCondition {

    /**
     * Defaults to an empty set, so a run with no schemes set does nothing.
     */
    private Set<Long> targetSchemeIds = Collections.emptySet();

    /**
     * Used to obtain the model cache shared by every scheme of the run.
     */
    private Long modelId;

    /**
     * Passed with each cell to the cube writer on import.
     */
    private Long bizModelId;

    /** 执行条件中各维度的取数范围；没有使用执行条件时为 null */
    private List<DataIntegrationQuery> filters;

    /** 维度编码 -> 成员：替换执行条件中该维度的范围，没有执行条件时即为取数范围 */
    private Map<String, List<Member>> replaceMembers = new HashMap<>(16);

    /** 写入前删除取数范围内的旧数据 */
    private boolean delOldData;

    /** true 输出（多维数据库到外部系统），false 输入 */
    private boolean out;

    /** 本次执行的动作id（全局id） */
    private long actionId;

    public Set<Long> getTargetSchemeIds() {
        return targetSchemeIds;
    }

    public void setTargetSchemeIds(Set<Long> targetSchemeIds) {
        this.targetSchemeIds = targetSchemeIds;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public List<DataIntegrationQuery> getFilters() {
        return filters;
    }

    public void setFilters(List<DataIntegrationQuery> filters) {
        // Null and empty both mean no execution condition: getRange skips null, and the delete
        // check also requires a non-empty list.
        this.filters = filters;
    }

    public Map<String, List<Member>> getReplaceMembers() {
        return replaceMembers;
    }

    /**
     * Null is tolerated; getRange then uses the filters alone.
     */
    public void setReplaceMembers(Map<String, List<Member>> replaceMembers) {
        this.replaceMembers = replaceMembers;
    }

    /**
     * Either this flag or the first filter's own delete flag triggers deletion before import.
     */
    public boolean isDelOldData() {
        return delOldData;
    }

    public void setDelOldData(boolean delOldData) {
        this.delOldData = delOldData;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }

    /**
     * Tags log lines and, on export, the rows sent to the external system.
     */
    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }
}
