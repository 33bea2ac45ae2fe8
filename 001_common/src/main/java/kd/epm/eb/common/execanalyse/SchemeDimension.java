/*
 * Holds the page, row and column dimensions of an analysis scheme together with per-dimension
 * property lists, and is Serializable so it can be stored and restored whole. Getters hand back
 * the stored collections themselves and setters replace them, so changes made through a returned
 * list show up in the object.
 */
package kd.epm.eb.common.execanalyse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.utils.StringUtils;

public class SchemeDimension implements Serializable {

    /**
     * Fixed value, so serialized forms stay readable after compatible field changes; serializing
     * also requires the Dimension and PropertyObj elements to be Serializable.
     */
    private static final long serialVersionUID = -8227861273717999024L;

    private List<Dimension> pageDimensions=new ArrayList<>(16);
    private List<Dimension> rowDimensions=new ArrayList<>(16);
    private List<Dimension> colDimensions=new ArrayList<>(16);
    private Map<String, List<PropertyObj>> dimProperties=new HashMap<>(16);


    public List<Dimension> getPageDimensions() {
        return pageDimensions;
    }

    public void setPageDimensions(List<Dimension> pageDimensions) {
        this.pageDimensions = pageDimensions;
    }

    public List<Dimension> getRowDimensions() {
        return rowDimensions;
    }

    public void setRowDimensions(List<Dimension> rowDimensions) {
        this.rowDimensions = rowDimensions;
    }


    public List<Dimension> getColDimensions() {
        return colDimensions;
    }

    public void setColDimensions(List<Dimension> colDimensions) {
        this.colDimensions = colDimensions;
    }

    public List<String> getDimColOrder() {
        return null;
    }

    public void setDimColOrder(List<String> dimColOrder) {
    }

    /**
     * Never returns null; when the field is null, a new empty map is returned but not stored, so
     * entries put into that map are lost.
     */
    public Map<String, List<PropertyObj>> getDimProperties() {
        if(this.dimProperties==null){
            return new HashMap<>(0);
        }
        return dimProperties;
    }

    public void setDimProperties(Map<String, List<PropertyObj>> dimProperties) {
        this.dimProperties = dimProperties;
    }

    /**
     * Flattens every property list into one map keyed by PropertyObj id. A repeated id within one
     * list makes Collectors.toMap throw IllegalStateException. Across lists, putAll lets the later
     * list win, and HashMap iteration order decides which list is later; for example, lists [1,2]
     * and [2] give keys 1 and 2.
     */
    public Map<Long, PropertyObj> getDimPropertyObj() {
        Map<String, List<PropertyObj>> dimProperties = getDimProperties();
        if(dimProperties!=null){
            Map<Long,PropertyObj> propObj = new HashMap<>(16);
            for(List<PropertyObj> value : dimProperties.values()){
                propObj.putAll(value.stream().collect(Collectors.toMap(PropertyObj::getId,e->e)));
            }
            return propObj;
        }
        return new HashMap<>(0);
    }

    /**
     * 根据维度编码获取维度
     */
    public Dimension getDimension(String dimNumber) {
        // Searches row, then column, then page dimensions, skipping null lists, and returns the
        // first dimension with a matching number or null. A number present in both the row and
        // page lists therefore returns the row dimension.
        List<Dimension> allDimensionList = new ArrayList<>(10);
        if(this.rowDimensions!=null){
            allDimensionList.addAll(this.rowDimensions);
        }
        if(this.colDimensions!=null){
            allDimensionList.addAll(this.colDimensions);
        }
        if(this.pageDimensions!=null){
            allDimensionList.addAll(this.pageDimensions);
        }

        Optional<Dimension> first = allDimensionList.stream().filter(e -> StringUtils.equals(dimNumber, e.getNumber())).findFirst();
        return first.orElse(null);
    }
}
