/*
 * Serializable holder for the dimension members a template uses, split by where they are set: view
 * tabs, page, rows and columns, and per-area relations. Each member map is keyed by dimension
 * number with a set of member numbers, and AreaMemberRel adds, for one area, the dimensions linked
 * to its rows and the mapping from row column values to members. It has no logic, and each getter
 * returns the stored reference, so changing a returned map, set or list changes the model itself.
 */
package kd.epm.eb.common.template;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TemplateMemberModel implements Serializable {
    /**
     * Fixed id: changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -1173558611517840249L;
    /**
     * 模板类型
     */
    private String templateType;
    /**
     * 设置在页签上的自定义参数, 维度Number:Set<成员Number>
     */
    private Map<String, Set<String>> viewMember;
    /**
     * 页中的自定义参数, 维度Number:Set<成员Number>
     */
    private Map<String, Set<String>> pageMember;
    /**
     * 行列中的自定义维度成员, 维度Number:Set<成员Number>
     */
    private Map<String, Set<String>> rowColMember;

    /**
     * 区域成员关系
     */
    private List<AreaMemberRel> areaMemberRelList;
    /**
     * 变量维度与不是该模板的成员维度集合
     */
    private Set<String> varDimSet;



    /**
     * One element of areaMemberRelList; its rowColMember has the same shape as the template-level
     * map but covers only this area.
     */
    public static class AreaMemberRel implements Serializable {
        /**
         * 区域坐标
         */
        private String areaIndex;
        /**
         * 浮动位置
         */
        private Integer floatOnWhere = -1;
        /***
         *区域维度关联维度
         */
        private List<String> rowMemberRelDims;
        /**
         * 行维度成员关系: [[col值1, col值2, ...col值n, 成员id(数据集code + 数据集id + 类别 + 维度number + 成员number)]]
         */
        private List<String[]> rowMemberRelList;
        /**
         * 行列中的自定义维度成员, 维度Number:Set<成员Number>
         */
        private Map<String, Set<String>> rowColMember;

        public String getAreaIndex() {
            return areaIndex;
        }

        public void setAreaIndex(String areaIndex) {
            this.areaIndex = areaIndex;
        }

        /**
         * Returns -1 when never set; being boxed, it can also be set to null.
         */
        public Integer getFloatOnWhere() {
            return floatOnWhere;
        }

        public void setFloatOnWhere(Integer floatOnWhere) {
            this.floatOnWhere = floatOnWhere;
        }

        public List<String> getRowMemberRelDims() {
            return rowMemberRelDims;
        }

        public void setRowMemberRelDims(List<String> rowMemberRelDims) {
            this.rowMemberRelDims = rowMemberRelDims;
        }

        /**
         * Each array ends with the member id, so for an array a it is a[a.length - 1] and the
         * column values fill indexes 0 to a.length - 2.
         */
        public List<String[]> getRowMemberRelList() {
            return rowMemberRelList;
        }

        public void setRowMemberRelList(List<String[]> rowMemberRelList) {
            this.rowMemberRelList = rowMemberRelList;
        }

        public Map<String, Set<String>> getRowColMember() {
            return rowColMember;
        }

        public void setRowColMember(Map<String, Set<String>> rowColMember) {
            this.rowColMember = rowColMember;
        }
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Map<String, Set<String>> getViewMember() {
        return viewMember;
    }

    public void setViewMember(Map<String, Set<String>> viewMember) {
        this.viewMember = viewMember;
    }

    public Map<String, Set<String>> getPageMember() {
        return pageMember;
    }

    public void setPageMember(Map<String, Set<String>> pageMember) {
        this.pageMember = pageMember;
    }

    public Map<String, Set<String>> getRowColMember() {
        return rowColMember;
    }

    public void setRowColMember(Map<String, Set<String>> rowColMember) {
        this.rowColMember = rowColMember;
    }

    /**
     * Null until set, as are all maps, sets and lists here; nothing initializes them.
     */
    public List<AreaMemberRel> getAreaMemberRelList() {
        return areaMemberRelList;
    }

    public void setAreaMemberRelList(List<AreaMemberRel> areaMemberRelList) {
        this.areaMemberRelList = areaMemberRelList;
    }

    /**
     * Holds dimension numbers only, with no member numbers, unlike the member maps.
     */
    public Set<String> getVarDimSet() {
        return varDimSet;
    }

    public void setVarDimSet(Set<String> varDimSet) {
        this.varDimSet = varDimSet;
    }
}
