package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;

/**
 * 规则函数：一个带参数项（allValues：参数项 key -> 值）的函数，属于某条业务规则。
 */
public interface IRuleFunction {

    /**
     * 参数项 key（见 FunctionItemEnum）-> 值；嵌套函数的值是其 JSON。
     */
    Map<String, Object> getAllValues();

    /**
     * 所属业务规则 id。
     */
    long getBizRuleId();
}
