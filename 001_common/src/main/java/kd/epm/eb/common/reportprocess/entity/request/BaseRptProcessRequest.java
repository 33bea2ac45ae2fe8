/*
 * Carries one model, an organization view, a period/data type/version triple and a list of
 * template ranges. From these it derives the template ids, the organization sets per range and per
 * template, and the pdv key string. Each derived map is rebuilt from the model cache on every
 * call: getTemplateEntityMap builds on getTemplateDtoEntityMap, and getEntityIdSet and the
 * filtered variant build on getTemplateEntityMap. The model cache is loaded on first use unless it
 * was set beforehand.
 */
package kd.epm.eb.common.reportprocess.entity.request;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.helper.MemberHelper;

/**
 * 报表流程的保存、删除、查询请求：一个模型在一个 期间#数据类型#版本（pdv）下的一组模板与组织范围；
 * 组织范围按请求的组织视图展开（去掉记录中已删除的组织）。
 */
public class BaseRptProcessRequest {

    /**
     * 取消（删除）报表流程的来源：取消方案下达（方案自身的引用计为一次），取消分配（方案仍是引用来源，按目标次数校正）
     */
    public enum CancelType {
        SCHEME,
        UNALLOC
    }

    private Long modelId;
    private Long entityViewId;
    private Long periodId;
    private Long dataTypeId;
    private Long versionId;
    private List<TemplateEntityDto> templateEntityDtoList;

    /**
     * 发起取消的方案，无则为空
     */
    private Long schemeId;

    private CancelType cancelType;

    /**
     * 是否为停用的组织也生成报表流程
     */
    private boolean hasDisableEntity = false;

    private IModelCacheHelper modelCacheHelper;

    public BaseRptProcessRequest(Long modelId, Long entityViewId, Long periodId, Long dataTypeId, Long versionId, List<TemplateEntityDto> templateEntityDtoList) {
        this.modelId = modelId;
        this.entityViewId = entityViewId;
        this.periodId = periodId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
        // A null list becomes an empty one, so the derived methods need no null check and simply
        // return empty results.
        this.templateEntityDtoList = templateEntityDtoList == null ? new ArrayList<>(0) : templateEntityDtoList;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getEntityViewId() {
        return entityViewId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public List<TemplateEntityDto> getTemplateEntityDtoList() {
        return templateEntityDtoList;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public CancelType getCancelType() {
        return cancelType;
    }

    public void setCancelType(CancelType cancelType) {
        this.cancelType = cancelType;
    }

    public boolean isHasDisableEntity() {
        return hasDisableEntity;
    }

    public void setHasDisableEntity(boolean hasDisableEntity) {
        this.hasDisableEntity = hasDisableEntity;
    }

    /**
     * 未设置时取模型缓存（不随请求序列化）。
     */
    @JSONField(serialize = false)
    public IModelCacheHelper getModelCacheHelper() {
        // Loaded only once; later calls reuse the cached helper, and a helper set through the
        // setter is not replaced.
        if (modelCacheHelper == null) {
            modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        }
        return modelCacheHelper;
    }

    public void setModelCacheHelper(IModelCacheHelper modelCacheHelper) {
        this.modelCacheHelper = modelCacheHelper;
    }

    /**
     * "期间id#数据类型id#版本id"，与 ReportProcess.buildReportProcessCombination(.., pdvStr) 的顺序一致。
     */
    public String getPdvStr() {
        // Null ids print as the text null; e.g. period 1, data type 2 and version 3 give 1#2#3.
        return periodId + "#" + dataTypeId + "#" + versionId;
    }

    public Set<Long> getTemplateIdSet() {
        // Keeps first-seen order and collapses repeated template ids.
        Set<Long> result = new LinkedHashSet<>(16);
        for (TemplateEntityDto dto : templateEntityDtoList) {
            result.add(dto.getTemplateId());
        }
        return result;
    }

    /**
     * 每个模板范围展开后的组织 id（去掉记录中已删除的组织）。
     */
    public Map<TemplateEntityDto, Set<Long>> getTemplateDtoEntityMap() {
        Map<TemplateEntityDto, Set<Long>> result = new LinkedHashMap<>(16);
        IModelCacheHelper modelCache = getModelCacheHelper();
        for (TemplateEntityDto dto : templateEntityDtoList) {
            // Every DTO's range is expanded in the request's organization view.
            Set<Long> entities = MemberHelper.getEntityIdSetByView(modelCache, entityViewId, dto.getEntityId(), dto.getEntityRange());
            if (dto.getDeleteEntity() != null) {
                entities.removeAll(dto.getDeleteEntity());
            }
            // Equal DTOs (same template, organization and range) share one entry, so their sets
            // are unioned; e.g. an expansion of {4,5,6}, with one DTO deleting {5} and another
            // deleting {6}, yields {4,5,6}.
            result.computeIfAbsent(dto, k -> new LinkedHashSet<>(16)).addAll(entities);
        }
        return result;
    }

    /**
     * 模板 id -> 该模板所有范围展开后的组织 id。
     */
    public Map<Long, Set<Long>> getTemplateEntityMap() {
        Map<Long, Set<Long>> result = new LinkedHashMap<>(16);
        for (Map.Entry<TemplateEntityDto, Set<Long>> entry : getTemplateDtoEntityMap().entrySet()) {
            // A template with several ranges gets the union of all of them.
            result.computeIfAbsent(entry.getKey().getTemplateId(), k -> new LinkedHashSet<>(16)).addAll(entry.getValue());
        }
        return result;
    }

    /**
     * 同 getTemplateEntityMap()，只取给定的模板。
     */
    public Map<Long, Set<Long>> getTemplateEntityMap(Set<Long> templateIdSet) {
        Map<Long, Set<Long>> result = getTemplateEntityMap();
        // The full map is computed first and then filtered, so the work does not shrink with a
        // smaller template set; ids absent from the request simply get no entry.
        result.keySet().retainAll(templateIdSet);
        return result;
    }

    /**
     * 所有模板范围展开后的组织 id。
     */
    public Set<Long> getEntityIdSet() {
        // A HashSet, so the order of the per-template sets is not kept.
        Set<Long> result = new HashSet<>(16);
        getTemplateEntityMap().values().forEach(result::addAll);
        return result;
    }

    /**
     * 只含本请求的列表，供按请求列表查询的接口使用。
     */
    public List<BaseRptProcessRequest> toList() {
        // The returned list is immutable and fixed at size one.
        return Collections.singletonList(this);
    }
}
