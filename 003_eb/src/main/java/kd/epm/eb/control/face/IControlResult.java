/*
 * Reports the outcome of a control call, the budget cells behind it, and whether beyond-budget
 * amounts may be shown.
 */
package kd.epm.eb.control.face;

import java.util.List;

import kd.epm.eb.control.eums.ControlResultEnum;

/**
 * 预算控制结果。
 */
public interface IControlResult {

    ControlResultEnum getResult();

    List<IResultCause> getCause();

    /**
     * 是否在超预算提示中显示超额金额（单据类型与组织的控制参数）
     */
    Boolean getShowBeyondMessage();
}
