/*
 * Carries the inputs for writing dimension relation rows: data rows as string arrays with a
 * separate header list, a model id, a string-to-string property map and the DimRelation involved.
 * It only holds values, and every member is a plain getter or setter with no checks, so callers
 * decide how rows line up with the header.
 */
package kd.epm.eb.common.dimension.dimensionrelation.pojo;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.dimension.dimensionrelation.DimRelation;

public class RelationWriteParam {
    private List<String[]> dataList;
    private List<String> head;
    private Long modelId;
    private Map<String, String> propertyMap;
    /**
     * Defaults to true, so a caller that never calls setCheckHeadOnDataList gets the header check
     * switched on.
     */
    private boolean checkHeadOnDataList = true;
    private DimRelation dimRelation;

    public Map<String, String> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, String> propertyMap) {
        this.propertyMap = propertyMap;
    }
    public void setDataList(List<String[]> dataList) {
        this.dataList = dataList;
    }
    public void setHead(List<String> head) {
        this.head = head;
    }
    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
    public DimRelation getDimRelation() {
        return dimRelation;
    }
    public void setDimRelation(DimRelation dimRelation) {
        this.dimRelation = dimRelation;
    }
    public List<String[]> getDataList() {
        return dataList;
    }
    public List<String> getHead() {
        return head;
    }
    public Long getModelId() {
        return modelId;
    }
    public boolean isCheckHeadOnDataList() {
        return checkHeadOnDataList;
    }
    public void setCheckHeadOnDataList(boolean checkHeadOnDataList) {
        this.checkHeadOnDataList = checkHeadOnDataList;
    }
}
