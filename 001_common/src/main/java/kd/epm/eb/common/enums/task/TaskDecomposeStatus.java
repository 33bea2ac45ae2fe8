/*
 * Each status carries the string value stored in the record. getEnumByValue scans both constants
 * and compares each constant's value with equals, so null, or a value like "2", gives null.
 */
package kd.epm.eb.common.enums.task;

/**
 * 任务分解记录（eb_taskdecompose_entity.status）的状态。
 */
public enum TaskDecomposeStatus {
    /**
     * 未分解
     */
    UNDECOMPOSED("0"),
    /**
     * 已分解（已下发给该组织）
     */
    DECOMPOSED("1");

    private final String value;

    TaskDecomposeStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按状态值取枚举，未知的值返回 null。
     */
    public static TaskDecomposeStatus getEnumByValue(String value) {
        for (TaskDecomposeStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
