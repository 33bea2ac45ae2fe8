/*
 * Holds, immutably and serializably, a rule case paired with the id of the execution log record
 * that was created for it.
 */
package kd.epm.eb.formplugin.ruleexec.entity;

import java.io.Serializable;

/**
 * 提交执行的一个方案：方案及其执行记录 id。
 */
public class RuleCaseExecContext implements Serializable {

    /**
     * Fixed version id, so a serialized context reads back only into a class that declares the
     * same value.
     */
    private static final long serialVersionUID = 1L;

    private final RuleCase ruleCase;
    private final Long logId;

    public RuleCaseExecContext(RuleCase ruleCase, Long logId) {
        this.ruleCase = ruleCase;
        this.logId = logId;
    }

    public RuleCase getRuleCase() {
        return ruleCase;
    }

    public Long getLogId() {
        return logId;
    }
}
