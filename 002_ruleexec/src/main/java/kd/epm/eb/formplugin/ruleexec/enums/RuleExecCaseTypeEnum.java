/*
 * Lists execution case type codes; the only one declared here is the range-based type, stored as
 * code "2".
 */
package kd.epm.eb.formplugin.ruleexec.enums;

/**
 * 规则执行方案的类型：按范围设置（其余为按业务规则设置，即列出要执行的规则）。
 */
public enum RuleExecCaseTypeEnum {
    RANGE("2");

    private final String code;

    RuleExecCaseTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
