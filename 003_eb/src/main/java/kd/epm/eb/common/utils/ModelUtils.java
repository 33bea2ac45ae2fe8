/*
 * Loads a model by id, reporting the shared not-found error when the id is null or matches no row.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.resource.ControlException;

/**
 * 体系工具。
 */
public class ModelUtils {

    private ModelUtils() {
    }

    /**
     * 按 id 读取体系；体系不存在时报“未找到体系”
     */
    public static BizModel getBizModel(Long modelId) {
        // A null id skips the query entirely and goes to the not-found path.
        DynamicObject model = modelId == null ? null : QueryServiceHelper.queryOne("epm_model",
                "id,number,shownumber,name,reporttype,datasource", new QFilter("id", "=", modelId).toArray());
        if (model == null) {
            ControlException.notModelOrVersion();
        }
        return BizModel.of(model);
    }
}
