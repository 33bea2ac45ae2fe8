/*
 * Holds one business model's cached dimension list and view lookups as a serializable value,
 * identified by the model id. Each collection starts as an immutable empty collection, so a reader
 * never sees null before the setters run. Setters store the given collection without copying it,
 * so later changes to that collection are visible through the getters.
 */
package kd.epm.eb.common.cache;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 业务模型缓存：引用的维度编码，及各维度的视图、视图组与视图组中的视图。
 */
public class BusModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction; every other field is filled in afterwards through its setter.
     */
    private final Long id;

    /**
     * Numbers of the dimensions the business model references; empty until setDimensionList is
     * called.
     */
    private List<String> dimensionList = Collections.emptyList();

    /** 维度编码 -> 视图ID */
    private Map<String, Long> viewMap = Collections.emptyMap();

    /** 维度编码 -> 视图ID（含基础维度视图） */
    private Map<String, Long> includeBaseViewMap = Collections.emptyMap();

    /** 维度编码 -> 视图组中的视图ID */
    private Map<String, List<Long>> viewGroupViewsMap = Collections.emptyMap();

    /** 维度编码 -> 视图组ID */
    private Map<String, Long> viewGroupMap = Collections.emptyMap();

    public BusModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public List<String> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<String> dimensionList) {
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
