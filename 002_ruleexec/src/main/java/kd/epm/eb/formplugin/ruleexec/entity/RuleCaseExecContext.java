package kd.epm.eb.formplugin.ruleexec.entity;

import java.io.Serializable;

/**
 * 提交执行的一个方案：方案及其执行记录 id。
 */
public class RuleCaseExecContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private RuleCase ruleCase;
    private Long logId;

    public RuleCaseExecContext() {
    }

    public RuleCaseExecContext(RuleCase ruleCase, Long logId) {
        this.ruleCase = ruleCase;
        this.logId = logId;
    }

    public RuleCase getRuleCase() {
        return ruleCase;
    }

    public void setRuleCase(RuleCase ruleCase) {
        this.ruleCase = ruleCase;
    }

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }
}
