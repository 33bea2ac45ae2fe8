/*
 * Lists the outcomes of a budget request, each pairing an interface return code from
 * ControlException with a Chinese default message and the resource id of its localized text.
 */
package kd.epm.eb.control.eums;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.resource.ControlException;

/**
 * 预算控制结果：编码取自 ControlException 的接口返回编码。
 */
public enum ControlResultEnum {
    /**
     * 操作成功：预算已按单据记录
     */
    SUCCESS(ControlException.SUCCESS, "操作成功", "ControlResultEnum_0"),
    /**
     * 重复申请：单据的控制记录与本次申请一致，未重复记录
     */
    IDEMPOTENT(ControlException.SUCCESS_CHECK_IDEMPOTENT, "单据已申请预算，无需重复申请", "ControlResultEnum_1"),
    /**
     * 该表单不参与控制
     */
    NO_CONTROL(ControlException.DONTCONTROL_FM, "该表单不参与控制", "ControlResultEnum_2"),
    /**
     * 超出预算
     */
    BEYOND(ControlException.ERROR_BEYOND_BUDGET, "可用预算余额不足", "ControlResultEnum_3");

    private final String number;

    private final String alias;

    private final String resourceId;

    ControlResultEnum(String number, String alias, String resourceId) {
        this.number = number;
        this.alias = alias;
        this.resourceId = resourceId;
    }

    public String getNumber() {
        return number;
    }

    public String getAlias() {
        // Looks up the localized message by resourceId in the epm-eb-mservice resources, passing
        // the built-in alias as the default text, so the wording follows the user's language.
        return ResManager.loadKDString(alias, resourceId, "epm-eb-mservice");
    }
}
