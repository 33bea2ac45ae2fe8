/*
 * Offers two static helpers for open-API code. The first looks up a model by its display number
 * and reports an error when none exists. The second reads the metadata default value of an entity
 * field, falling back to a caller-supplied value. Both read platform data only and keep no state.
 */
package kd.epm.eb.common.utils;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.model.BizModel;

/**
 * 开放接口的公共方法：按编码取体系，取表单字段的默认值。
 */
public class CommonUtils {

    private static final Log log = LogFactory.getLog(CommonUtils.class);

    private CommonUtils() {
    }

    /**
     * 按体系编码（epm_model.shownumber）取体系；不存在时报“体系不存在”
     */
    public static BizModel getModel(String modelNumber) {
        // Matches on shownumber, not number, so callers pass the number users see. queryOne yields
        // at most one row.
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,number,shownumber,name,reporttype,datasource",
                new QFilter("shownumber", "=", modelNumber).toArray());
        if (model == null) {
            throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonUtils_0", "epm-eb-common", modelNumber));
        }
        return BizModel.of(model);
    }

    /**
     * 实体（表单）元数据中字段的默认值；元数据中没有这个实体、字段或默认值时为 defaultValue 给的值
     */
    public static Object getMetaDataFieldDefaultValue(String entityNumber, String fieldKey, Supplier<?> defaultValue) {
        Object value = null;
        try {
            // Metadata lookup failures, such as an unknown entity number, raise runtime
            // exceptions; the catch below turns them into the fallback.
            IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityNumber).getProperty(fieldKey);
            // Properties that are not DynamicProperty have no default here, so value stays null
            // and the fallback applies.
            if (property instanceof DynamicProperty) {
                value = ((DynamicProperty) property).getDefaultValue();
            }
        } catch (RuntimeException e) {
            // Logged at info level only, because the missing metadata is handled by the fallback.
            log.info("no metadata of " + entityNumber + "." + fieldKey + ": " + e.getMessage());
        }
        // The supplier runs only when no metadata default was found. For example, for an unknown
        // field it runs, while for a field whose default is "A" it does not.
        return value != null ? value : defaultValue.get();
    }
}
