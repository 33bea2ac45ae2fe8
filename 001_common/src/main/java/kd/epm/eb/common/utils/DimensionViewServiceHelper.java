/*
 * Expands a view id to all views of its view group through ViewGroupServiceHelper; a null or zero
 * id means no view restriction.
 */
package kd.epm.eb.common.utils;

import java.util.Set;

import kd.epm.eb.common.utils.viewgroup.ViewGroupServiceHelper;

/**
 * 维度视图服务
 */
public class DimensionViewServiceHelper {

    /**
     * 与视图同属一个视图组（含其下级组）的全部视图
     * @return 未指定视图时为null，表示不限定视图
     */
    public static Set<Long> getViewsByViewId(Long viewId) {
        if (IDUtils.isEmptyLong(viewId)) {
            return null;
        }
        return ViewGroupServiceHelper.getInstance().getViewsByViewId(viewId);
    }
}
