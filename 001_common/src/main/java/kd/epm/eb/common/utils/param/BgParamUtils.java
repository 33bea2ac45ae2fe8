/*
 * Holds a switch read from JVM system properties.
 */
package kd.epm.eb.common.utils.param;

/**
 * 预算的系统级开关参数。
 */
public class BgParamUtils {

    /**
     * 系统参数：是否记录多维数据的删除（写空值）操作日志。
     */
    public static final String WRITE_DATA_OPERATION_LOG = "epm.eb.writeDataOperationLog";

    /**
     * 由系统参数 epm.eb.writeDataOperationLog 决定，未设置时不记录。
     */
    public static boolean isWriteDataOperationLog() {
        // Read on each call; only "true", in any letter case, turns it on.
        return Boolean.parseBoolean(System.getProperty(WRITE_DATA_OPERATION_LOG, "false"));
    }
}
