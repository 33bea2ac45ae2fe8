package kd.epm.eb.control.eums;

/**
 * 控制结果的原因（按预算单元）。
 */
public enum ControlCauseEnum {
    /**
     * 超出预算，不允许超预算
     */
    BYOND,
    /**
     * 超出预算，单据类型允许超预算（仅提示）
     */
    PERMIT
}
