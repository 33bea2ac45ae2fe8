package kd.epm.eb.common.ebcommon.common.util;

/**
 * 全局唯一id：与 kd.epm.eb.common.utils.GlobalIdUtil 相同。
 */
public class GlobalIdUtil extends kd.epm.eb.common.utils.GlobalIdUtil {
}
