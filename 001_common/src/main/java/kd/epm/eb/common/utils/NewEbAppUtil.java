/*
 * Two small lookups for budget pages: the special application a page was opened in, and the
 * default record of an entity within a model.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * 新预算应用的辅助方法。
 */
public class NewEbAppUtil {

    /**
     * 页面所在的特殊应用（预算报表）的应用编码；不是特殊应用时为 null
     */
    public static String getSpecialApp(IFormView view) {
        if (view == null || view.getFormShowParameter() == null) {
            return null;
        }
        String appId = view.getFormShowParameter().getAppId();
        // Only the BGRP application code is returned; any other app id, including null, gives
        // null.
        return ApplicationTypeEnum.BGRP.getAppnum().equals(appId) ? appId : null;
    }

    /**
     * 体系下实体的默认对象：最先建立（ID最小）的一个；没有时为 null
     */
    public static DynamicObject getDefaultObj(String entityName, Long modelId) {
        // The query sorts by id and fetches one row, so the loop returns the first row at once. It
        // falls through only when the model has no records.
        for (DynamicObject object : QueryServiceHelper.query(entityName, "id, number, name",
                new QFilter("model", "=", modelId).toArray(), "id", 1)) {
            return object;
        }
        return null;
    }
}
