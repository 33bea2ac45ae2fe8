/*
 * Holds a member-based balance query: one model, a list of cells given as dimension-to-member
 * maps, and period types.
 */
package kd.epm.eb.control.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 按成员查询预算余额的参数：体系、每个预算单元的成员（维度编码 -> 成员编码）、期间类型。
 */
public class CalcMemberParameter {

    private final Long modelId;
    private final List<Map<String, String>> members;
    private final Collection<String> types;
    private final boolean hasSetQueryRule;

    public CalcMemberParameter(Long modelId, List<Map<String, String>> members, Collection<String> types) {
        // The three-argument form sets hasSetQueryRule to false.
        this(modelId, members, types, false);
    }

    public CalcMemberParameter(Long modelId, List<Map<String, String>> members, Collection<String> types, boolean hasSetQueryRule) {
        this.modelId = modelId;
        this.members = members;
        // Null types become an empty list, so getTypes never returns null; members is kept as
        // passed, so later changes to that list show through.
        this.types = types == null ? new ArrayList<>(0) : types;
        this.hasSetQueryRule = hasSetQueryRule;
    }

    public Long getModelId() {
        return modelId;
    }

    public List<Map<String, String>> getMembers() {
        return members;
    }

    public Collection<String> getTypes() {
        return types;
    }

    public boolean isHasSetQueryRule() {
        return hasSetQueryRule;
    }
}
