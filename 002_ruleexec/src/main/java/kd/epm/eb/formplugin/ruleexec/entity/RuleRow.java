/*
 * Holds one rule of an execution case with its range of dimension to member numbers, and computes
 * the range actually executed. That range is the case range intersected, dimension by dimension,
 * with an optional filled-in range. getExecRange builds a new map on each call, so callers can
 * change the result without touching either source map. Equality and hashing use only the rule, so
 * a set of rows keeps one row per rule.
 */
package kd.epm.eb.formplugin.ruleexec.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * 执行方案中的一行：一条规则及其执行范围（维度 -> 成员编码）。执行范围来自方案的成员条件，
 * 再由填入的范围（setFillExecRange，如开放接口请求的成员）收窄。两行的规则相同即视为同一行。
 */
public class RuleRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private RuleDto ruleDto;
    /**
     * Defaults to an empty map so that getExecRange still works when the constructor is given
     * null.
     */
    private Map<String, Set<String>> execRange = new HashMap<>(8);
    private Map<String, Set<String>> fillExecRange;

    public RuleRow(RuleDto ruleDto, Map<String, Set<String>> execRange) {
        this.ruleDto = ruleDto;
        if (execRange != null) {
            this.execRange = execRange;
        }
    }

    public RuleDto getRuleDto() {
        return ruleDto;
    }

    /**
     * 填入的执行范围：与方案的执行范围在每个维度上求交。
     */
    public void setFillExecRange(Map<String, Set<String>> fillExecRange) {
        this.fillExecRange = fillExecRange;
    }

    /**
     * 实际执行范围：方案范围与填入范围逐维度求交；只有一边限定的维度取那一边；未列出的维度不限定。
     */
    public Map<String, Set<String>> getExecRange() {
        Map<String, Set<String>> range = new HashMap<>(execRange.size() + 4);
        // Each member set is copied because retainAll below changes the set it is called on, and
        // without the copy the case's own range would shrink. Example: case range Entity={E1,E2}
        // and fill range Entity={E2,E3}, Account={A1} give Entity={E2}, Account={A1}.
        execRange.forEach((dim, members) -> range.put(dim, new LinkedHashSet<>(members)));
        if (fillExecRange != null) {
            fillExecRange.forEach((dim, members) -> {
                Set<String> current = range.get(dim);
                if (current == null) {
                    range.put(dim, new LinkedHashSet<>(members));
                } else {
                    // A dimension with no common member keeps an empty set instead of losing its
                    // key.
                    current.retainAll(members);
                }
            });
        }
        return range;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RuleRow && Objects.equals(ruleDto, ((RuleRow) o).ruleDto);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ruleDto);
    }
}
