/*
 * Wraps one model record in plain fields that of() reads once, and keeps the record itself for
 * getObject. getModelCache and getView work through the model cache. getCreator and
 * getControlBusModelId query epm_model by id on every call, so their results follow the database
 * rather than the snapshot taken by of(). The static checks classify a model record by its
 * reporttype without building a BizModel.
 */
package kd.epm.eb.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.permission.pojo.UserInfo;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 体系（epm_model）的业务对象：ID、编码、名称、立方体编码、报表类型、数据源。
 */
public class BizModel {

    private Long id;
    private String number;
    private String name;
    private String cubeNumber;
    private String reportType;
    private Long dataSourceId;
    /**
     * The record given to of(). getObject returns this same reference, so changes made through it
     * are seen by every holder.
     */
    private DynamicObject object;

    /**
     * 由体系对象（字段 id, number, shownumber, name, reporttype, datasource）创建
     */
    public static BizModel of(DynamicObject model) {
        // A null record gives a null BizModel, not an empty one.
        if (model == null) {
            return null;
        }
        BizModel bizModel = new BizModel();
        bizModel.object = model;
        bizModel.id = model.getLong("id");
        bizModel.name = model.getString("name");
        // The display code comes from shownumber and the number column becomes the cube code.
        // Swapping these lines would change what getNumber and getCubeNumber return.
        bizModel.number = model.getString("shownumber");
        bizModel.cubeNumber = model.getString("number");
        bizModel.reportType = model.getString("reporttype");
        bizModel.dataSourceId = model.getLong("datasource");
        return bizModel;
    }

    /** 体系对象的报表类型为预算（老） */
    public static boolean isEBByModel(DynamicObject model) {
        return model != null && ApplicationTypeEnum.isEB(ApplicationTypeEnum.getEnumByIndex(model.getString("reporttype")));
    }

    /** 体系对象的报表类型为新预算 */
    public static boolean isNewEBByModel(DynamicObject model) {
        return model != null && ApplicationTypeEnum.BG == ApplicationTypeEnum.getEnumByIndex(model.getString("reporttype"));
    }

    public boolean isEBByModel() {
        return ApplicationTypeEnum.isEB(ApplicationTypeEnum.getEnumByIndex(reportType));
    }

    public DynamicObject getObject() {
        return object;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getCubeNumber() {
        return cubeNumber;
    }

    public String getReportType() {
        return reportType;
    }

    public Long getDataSourceId() {
        return dataSourceId;
    }

    /**
     * 体系的缓存
     */
    public IModelCacheHelper getModelCache() {
        return ModelCacheContext.getOrCreate(id);
    }

    /**
     * 体系的创建人（epm_model.creator）的名称；没有创建人时为 null
     */
    public String getCreator() {
        // When IDUtils.isNull(id) holds, no query runs and the result is null. A missing model row
        // or an unknown user also gives null.
        DynamicObject model = IDUtils.isNull(id) ? null
                : QueryServiceHelper.queryOne("epm_model", "creator", new QFilter("id", "=", id).toArray());
        UserInfo user = model == null ? null : UserUtils.getUserInfo(model.getLong("creator"));
        return user == null ? null : user.getName();
    }

    /**
     * 管控该体系的业务模型（epm_model.controlbusmodel）；没有时为 0
     */
    public Long getControlBusModelId() {
        DynamicObject model = IDUtils.isNull(id) ? null
                : QueryServiceHelper.queryOne("epm_model", "controlbusmodel", new QFilter("id", "=", id).toArray());
        Long busModelId = model == null ? null : model.getLong("controlbusmodel");
        // A missing row or null value is reported as 0, so callers should test for 0 rather than
        // null.
        return busModelId == null ? 0L : busModelId;
    }

    /**
     * 体系各维度的默认视图：维度编码 -> 视图ID（维度没有默认视图时不在其中）
     */
    public Map<String, Long> getView() {
        // Insertion order follows getDimensionList, so the map lists dimensions in the cache's
        // order.
        Map<String, Long> views = new LinkedHashMap<>(16);
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(id);
        for (kd.epm.eb.common.cache.impl.Dimension dimension : modelCache.getDimensionList()) {
            Long viewId = modelCache.getDefaultViewIdOnDim(dimension.getNumber());
            // A dimension whose default view id fails IDUtils.isNotNull is left out, so the map
            // can have fewer entries than the model has dimensions.
            if (IDUtils.isNotNull(viewId)) {
                views.put(dimension.getNumber(), viewId);
            }
        }
        return views;
    }
}
