/*
 * Describes one dimension's member conditions within a version-copy range as serializable data.
 * The dimension id can be set but has no getter in this class; number, view and conditions have
 * both. Conditions start as an empty list that callers may fill or replace.
 */
package kd.epm.eb.common.versioncopy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.dao.formula.MemberCondition;

/**
 * 版本复制范围中一个维度的成员条件：维度（ID、编码）、取成员的视图（0 为维度本身）和成员条件（成员加范围）。
 */
public class VersionCopyConditionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dimId;

    private String dimNumber;

    private Long viewId;

    /**
     * Starts as an empty list so conditions can be added without a null check. The setter may
     * replace it with any list, null included.
     */
    private List<MemberCondition> conditions = new ArrayList<>(16);

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public List<MemberCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<MemberCondition> conditions) {
        this.conditions = conditions;
    }
}
