/*
 * Each status holds the string value written to the record, and getValue returns it, e.g. "1" for
 * DISPATCHED.
 */
package kd.epm.eb.common.enums.task;

/**
 * 任务下发保存记录（eb_taskdispatchsave.taskstatus）中组织的下发状态；"1" 为已下发（引用报表流程的任务只计已下发的）。
 */
public enum TaskDispatchStatusEnum {
    /**
     * 未下发（取消下发后）
     */
    UNDISPATCHED("0"),
    /**
     * 已下发
     */
    DISPATCHED("1");

    private final String value;

    TaskDispatchStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
