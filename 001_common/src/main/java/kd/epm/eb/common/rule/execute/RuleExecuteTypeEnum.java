/*
 * Lists the kinds of rule execution, each pairing a string code with a multilingual description. A
 * static map built once from values() turns a code back into its constant, and an unrecognised
 * code resolves to DEPEN instead of null.
 */
package kd.epm.eb.common.rule.execute;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 规则执行类型
 */
public enum RuleExecuteTypeEnum {
    DEPEN("1", new MultiLangEnumBridge("依赖计算", "RuleExecuteTypeEnum_1", "epm-eb-common")), //依赖计算
    REFRESH("2", new MultiLangEnumBridge("报表刷新", "RuleExecuteTypeEnum_2", "epm-eb-common")), //报表刷新
    REPORT_CALC("3", new MultiLangEnumBridge("报表计算", "RuleExecuteTypeEnum_3", "epm-eb-common")), //报表计算
    REPEAT_CALC("4", new MultiLangEnumBridge("重新计算", "RuleExecuteTypeEnum_4", "epm-eb-common")), //重新计算
    PART_CALC("5", new MultiLangEnumBridge("部分计算", "RuleExecuteTypeEnum_5", "epm-eb-common")),//部分计算
    ADJUST("6", new MultiLangEnumBridge("调整调剂", "RuleExecuteTypeEnum_6", "epm-eb-common")),//调整调剂
    ANALYSIS("7", new MultiLangEnumBridge("模拟测算", "RuleExecuteTypeEnum_7", "epm-eb-common")),//模拟测算
    EXCEL_CLIENT("8", new MultiLangEnumBridge("excel客户端", "RuleExecuteTypeEnum_8", "epm-eb-common")),
    PERIOD_DISTRIBUTION("9", new MultiLangEnumBridge("期间分布", "RuleExecuteTypeEnum_9", "epm-eb-common")),
    DECOMPOSE_ADJUST("10", new MultiLangEnumBridge("审批调整", "RuleExecuteTypeEnum_10", "epm-eb-common")),
    FORECAST("11", new MultiLangEnumBridge("智能预测", "RuleExecuteTypeEnum_11", "epm-eb-common")),
    MERGERINTEGRATION("12", new MultiLangEnumBridge("合并调整", "RuleExecuteTypeEnum_12", "epm-eb-common"));
    private String type;

    private MultiLangEnumBridge desc;

    /**
     * Keyed by each constant's code. If two constants shared a code, the later one in declaration
     * order would overwrite the earlier, so codes must stay unique; today they run "1" to "12".
     */
    private final static Map<String, RuleExecuteTypeEnum> ENUM_MAP;

    static {
        // Initial capacity 16 holds all twelve constants. A new constant is picked up
        // automatically because the loop walks values().
        ENUM_MAP = new HashMap<>(16);
        for (RuleExecuteTypeEnum item : RuleExecuteTypeEnum.values()) {
            ENUM_MAP.put(item.getType(), item);
        }
    }

    RuleExecuteTypeEnum(String type, MultiLangEnumBridge desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Returns the constant whose code equals type. A null type or an unknown code such as "99"
     * misses in the map and yields DEPEN, so callers never receive null and cannot tell a missing
     * code from a real "1".
     */
    public static RuleExecuteTypeEnum getByType(String type){
        RuleExecuteTypeEnum ruleExecuteTypeEnum = ENUM_MAP.get(type);
        //当找不到执行类型的时候，默认执行依赖计算
        if (ruleExecuteTypeEnum == null){
            return DEPEN;
        }
        return ruleExecuteTypeEnum;
    }

    public String getType() {
        return type;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }
}
