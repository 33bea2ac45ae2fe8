/*
 * Reuses GetNumberRuleFunction's member lookup and changes only the text produced for each member,
 * returning its name.
 */
package kd.epm.eb.common.rule.ruleFunction;

import kd.epm.eb.common.cache.impl.Member;

/**
 * GetName(维度, 成员)：指定成员（或嵌套函数给出的成员）的名称；取法同 GetNumber，维度中没有的成员不返回。
 */
public class GetNameRuleFunction extends GetNumberRuleFunction {

    private static final long serialVersionUID = 1L;

    public GetNameRuleFunction(String functionName) {
        super(functionName);
    }

    public GetNameRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    protected String memberText(Member member) {
        // Names need not be unique, so two members with the same name become one entry in the
        // parent's set.
        return member.getName();
    }
}
