/*
 * Builds, for one bill type, a JSON map from operation codes to control rules, taken from its
 * ControlSetting. It gives null when no setting exists or no operation is configured.
 */
package kd.epm.eb.common.utils;

import com.alibaba.fastjson.JSONObject;

import kd.epm.eb.common.constant.BgControlConstant;
import kd.epm.eb.control.impl.ControlSetting;

/**
 * 单据操作与预算控制规则的对应（控制设置中的申请、返还、关闭操作）。
 */
public class OpBizRuleUtils {

    private OpBizRuleUtils() {
    }

    /**
     * 单据类型已注册的操作：{"操作编码":"requestBudget|returnBudget|closeBudget"}；单据类型未设置控制或未注册操作时返回 null
     */
    public static String checkOperation(String entityNumber) {
        ControlSetting setting = ControlSetting.load(entityNumber);
        if (setting == null) {
            return null;
        }
        // The argument true makes the JSONObject ordered, so keys appear in request, return, close
        // order.
        JSONObject ops = new JSONObject(true);
        put(ops, setting.getRequestOp(), BgControlConstant.OPRULE_REQUEST);
        put(ops, setting.getReturnOp(), BgControlConstant.OPRULE_RETURN);
        put(ops, setting.getCloseOp(), BgControlConstant.OPRULE_CLOSE);
        return ops.isEmpty() ? null : ops.toJSONString();
    }

    /**
     * Blank operation codes are skipped and others are trimmed. If two roles share a code, the
     * later put wins; for example, request and close both set to "submit" give {"submit": close
     * rule}.
     */
    private static void put(JSONObject ops, String op, String rule) {
        if (StringUtils.isNotEmpty(op)) {
            ops.put(op.trim(), rule);
        }
    }
}
