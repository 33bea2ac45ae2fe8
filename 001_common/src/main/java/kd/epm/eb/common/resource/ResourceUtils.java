/*
 * Passes a default text, resource id, system type and format arguments straight to
 * ResManager.loadResFormat and returns its result.
 */
package kd.epm.eb.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言资源工具：按资源编号加载文本并以参数（%1、%2…）格式化。
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    public static String loadResFormat(String text, String resourceId, String systemType, Object... args) {
        return ResManager.loadResFormat(text, resourceId, systemType, args);
    }
}
