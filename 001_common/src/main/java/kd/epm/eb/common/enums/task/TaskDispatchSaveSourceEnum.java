/*
 * Each source carries the string value stored in the record, "1" or "2". getEnumByValue matches
 * that value exactly, so " 1" with a space, or null, gives null.
 */
package kd.epm.eb.common.enums.task;

/**
 * 任务下发保存记录（eb_taskdispatchsave.sourcetype）的来源：单个任务下发，或随任务包下发。
 */
public enum TaskDispatchSaveSourceEnum {
    /**
     * 任务下发
     */
    TASK("1"),
    /**
     * 任务包下发
     */
    TASK_PACKAGE("2");

    private final String value;

    TaskDispatchSaveSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按来源值取枚举，未知的值返回 null。
     */
    public static TaskDispatchSaveSourceEnum getEnumByValue(String value) {
        for (TaskDispatchSaveSourceEnum source : values()) {
            if (source.value.equals(value)) {
                return source;
            }
        }
        return null;
    }
}
