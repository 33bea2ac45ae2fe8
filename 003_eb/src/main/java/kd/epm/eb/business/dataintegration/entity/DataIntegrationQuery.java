/*
 * A plain mutable holder for one dimension's fetch range: DataIntegrationService fills it from an
 * execution condition, and DataIntegrationStart reads its dimension, members and delete flag.
 */
package kd.epm.eb.business.dataintegration.entity;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.cache.impl.Member;

/**
 * 执行条件（eb_integration_query）中一个维度的取数范围：维度、成员所在的视图与按范围展开后的成员。
 */
public class DataIntegrationQuery {

    /** 维度编码 */
    private String dimNumber;

    /** 成员所在的视图，0为没有视图 */
    private Long viewId;

    /** 按范围展开后的成员 */
    private List<Member> members = new ArrayList<>(16);

    /** 执行条件要求先删除该范围的旧数据 */
    private boolean deleteData;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    /**
     * getDataIntegrationQueryList stores 0 here, not null, when no view is found.
     */
    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    /**
     * Returns the live list; setMembers replaces it, and a fresh empty list is present by default.
     */
    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public boolean isDeleteData() {
        return deleteData;
    }

    public void setDeleteData(boolean deleteData) {
        this.deleteData = deleteData;
    }
}
