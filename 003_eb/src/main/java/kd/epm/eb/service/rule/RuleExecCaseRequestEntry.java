/*
 * Plain serializable holder with a getter and setter per field; nothing is checked or copied, so
 * getMemberInfo returns the very map passed to setMemberInfo, and unset fields stay null.
 */
package kd.epm.eb.service.rule;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 执行规则执行方案的开放接口请求：体系编码、方案编码和限定执行的维度成员（维度编码 -> 成员编码）。
 */
public class RuleExecCaseRequestEntry implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized requests readable as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private String modelNumber;
    private String ruleExecCaseNumber;
    /**
     * For example {Entity=[R11, R12], BudgetPeriod=[FY2024.M01]}, as a JSON request sends it.
     */
    private Map<String, Set<String>> memberInfo;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getRuleExecCaseNumber() {
        return ruleExecCaseNumber;
    }

    public void setRuleExecCaseNumber(String ruleExecCaseNumber) {
        this.ruleExecCaseNumber = ruleExecCaseNumber;
    }

    public Map<String, Set<String>> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(Map<String, Set<String>> memberInfo) {
        this.memberInfo = memberInfo;
    }
}
