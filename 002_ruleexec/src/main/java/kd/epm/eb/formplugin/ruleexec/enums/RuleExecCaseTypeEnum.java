package kd.epm.eb.formplugin.ruleexec.enums;

/**
 * 规则执行方案的类型：按业务规则设置（列出要执行的规则），或按范围设置。
 */
public enum RuleExecCaseTypeEnum {
    RULE("1"),
    RANGE("2");

    private final String code;

    RuleExecCaseTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
