package kd.epm.eb.common.enums;

/**
 * 报表流程（t_eb_reportprocess.fstatus）与任务流程（eb_taskprocess.state）的状态编号，与 ReportQueryStatusEnum
 * 的编号一致：未编制 0、未开始 1、已提交 3、已审核 5、编制中 7、只读 9、待补录 11。
 */
public enum BgTaskStateEnum {
    /**
     * 未编制
     */
    UNPREPARED("0"),
    /**
     * 未开始（任务下发后尚未处理）
     */
    UNSTARTED("1"),
    /**
     * 已提交（审批中）
     */
    UNDERWAY("3"),
    /**
     * 已审核（已完成）
     */
    COMPLETED("5"),
    /**
     * 编制中（暂存）
     */
    TEMPSAVE("7"),
    /**
     * 只读（分析表）
     */
    READONLY("9"),
    /**
     * 待补录
     */
    INCOMPLETE("11");

    /**
     * Numbers are strings with gaps. Compared as strings, "11" sorts before "3", so order them
     * numerically.
     */
    private final String number;

    BgTaskStateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
