package kd.epm.eb.formplugin.dimension.action;

import kd.epm.eb.common.utils.LogStats;

/**
 * 一个维度操作：先 beforeAction（可能要用户确认，即回调），再 doAction，最后 afterAction。
 */
public interface IAction {

    /** 操作标识（记日志用） */
    String getActionKey();

    void setStats(LogStats stats);

    /** 执行前的检查与准备 */
    void beforeAction();

    /** 是否等待回调（如用户确认）后再执行 */
    boolean isCallBack();

    /** 执行前的检查是否通过 */
    boolean isBeforeAction();

    /**
     * Runs after beforeAction; afterAction still follows if this throws.
     */
    void doAction();

    /** 执行后的处理，doAction 出错时也会调用 */
    void afterAction();
}
