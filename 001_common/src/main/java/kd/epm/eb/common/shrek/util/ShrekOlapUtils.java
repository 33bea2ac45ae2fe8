/*
 * Derives a dataset's cube name, and closes connections and other resources without letting a
 * close failure escape.
 */
package kd.epm.eb.common.shrek.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.impl.Dataset;

/**
 * 多维引擎（立方体）工具。
 */
public class ShrekOlapUtils {

    private static final Log log = LogFactory.getLog(ShrekOlapUtils.class);

    /**
     * 数据集的立方体编码：每个数据集一个立方体，"CUBE" + 数据集编码 + 数据集ID（同 DataLockService.getCubeNumber）。
     */
    public static String getCubeNumber(Dataset dataset) {
        if (dataset == null) {
            return null;
        }
        // For dataset number "DS01" and id 123 this gives "CUBEDS01123"; a null number is
        // concatenated as "null".
        return "CUBE" + dataset.getNumber() + dataset.getId();
    }

    /**
     * 依次关闭资源；null 跳过，关闭出错只记日志
     */
    public static void close(AutoCloseable... resources) {
        if (resources == null) {
            return;
        }
        // close(conn) with a null conn passes an array holding one null, which the check below
        // skips.
        for (AutoCloseable resource : resources) {
            if (resource != null) {
                try {
                    resource.close();
                } catch (Exception e) {
                    log.error("close-error", e);
                }
            }
        }
    }
}
