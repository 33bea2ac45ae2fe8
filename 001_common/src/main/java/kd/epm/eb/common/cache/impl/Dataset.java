/*
 * Caches one dataset. The single-row of reads only id, number, name and model id from a row
 * queried with the columns in FIELDS. The business model, cube number, dimension list and view
 * maps start empty and are filled later through the setters. The list form skips null rows and
 * returns an empty list for a null collection. Setters keep the given collections by reference, so
 * callers share them with this object.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据集缓存：所属体系、业务模型、维度编码、立方体编码，以及取自业务模型的各维度视图。
 */
public class Dataset extends BaseCache {

    private static final long serialVersionUID = 1L;

    /** 数据集实体的字段 */
    public static final String FIELDS = "id, number, name, model.id";

    /**
     * Assigned only inside of; there is no setter, so a dataset built with the default constructor
     * keeps a null model id.
     */
    private Long modelId = null;

    private Long busModelId = null;

    private String cubeNumber = null;

    /**
     * Immutable empty defaults mean readers get an empty list or map instead of null before any
     * setter runs, but adding to them throws until a setter replaces them.
     */
    private List<String> dimensionList = Collections.emptyList();

    private Map<String, Long> viewMap = Collections.emptyMap();

    private Map<String, Long> includeBaseViewMap = Collections.emptyMap();

    private Map<String, List<Long>> viewGroupViewsMap = Collections.emptyMap();

    private Map<String, Long> viewGroupMap = Collections.emptyMap();

    /**
     * 由数据集对象（字段见 FIELDS）创建；null 为 null
     */
    public static Dataset of(DynamicObject object) {
        if (object == null) {
            return null;
        }
        Dataset dataset = new Dataset();
        dataset.setId(object.getLong("id"));
        dataset.setNumber(object.getString("number"));
        dataset.setName(object.getString("name"));
        // Reads the nested key model.id, so the query that produced the row must select it, as
        // FIELDS lists.
        dataset.modelId = object.getLong("model.id");
        return dataset;
    }

    public static List<Dataset> of(Collection<DynamicObject> objects) {
        List<Dataset> list = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject object : objects) {
                // A null element gives a null dataset, which is not added, so the returned list
                // never holds nulls.
                Dataset dataset = of(object);
                if (dataset != null) {
                    list.add(dataset);
                }
            }
        }
        return list;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBusModelId() {
        return busModelId;
    }

    public void setBusModelId(Long busModelId) {
        this.busModelId = busModelId;
    }

    public String getCubeNumber() {
        return cubeNumber;
    }

    public void setCubeNumber(String cubeNumber) {
        this.cubeNumber = cubeNumber;
    }

    public List<String> getDimensionList() {
        return dimensionList;
    }

    /**
     * 数据集的维度编码
     */
    public List<String> getDimensions() {
        // Returns the same list object as getDimensionList.
        return dimensionList;
    }

    public void setDimensionList(List<String> dimensionList) {
        // The list is stored as given, not copied; passing null replaces the empty default with
        // null.
        this.dimensionList = dimensionList;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    public Map<String, Long> getIncludeBaseViewMap() {
        return includeBaseViewMap;
    }

    public void setIncludeBaseViewMap(Map<String, Long> includeBaseViewMap) {
        this.includeBaseViewMap = includeBaseViewMap;
    }

    public Map<String, List<Long>> getViewGroupViewsMap() {
        return viewGroupViewsMap;
    }

    public void setViewGroupViewsMap(Map<String, List<Long>> viewGroupViewsMap) {
        this.viewGroupViewsMap = viewGroupViewsMap;
    }

    public Map<String, Long> getViewGroupMap() {
        return viewGroupMap;
    }

    public void setViewGroupMap(Map<String, Long> viewGroupMap) {
        this.viewGroupMap = viewGroupMap;
    }
}
