/*
 * Serializable holder for one task-decomposition row, filled through setters and read through
 * getters. The two user-id sets start empty, so readers can iterate them without null checks
 * unless a setter has stored null.
 */
package kd.epm.eb.common.task;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.epm.eb.common.enums.task.TaskDecomposeStatus;

/**
 * 任务分解记录（eb_taskdecompose_entity）：一个子任务在一个组织上的分解，组织路径 longnumber 形如 "|根组织|下级|..."，
 * 根组织为下发的组织；责任人、上级人为用户 id，没有时为空集合。
 */
public class TaskDecomposeRecord implements Serializable {

    /**
     * Fixed version id; changing it makes records serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long modelId;
    private Long subTaskId;
    private Long orgId;
    private Long orgViewId;
    private Long parentDecomposeId;
    private TaskDecomposeStatus status;
    /**
     * A single user id, unlike the executor and supervisor sets.
     */
    private Long managerId;
    /**
     * Capacity 4 only sizes the initial table; the set grows as needed.
     */
    private Set<Long> executors = new HashSet<>(4);
    private Set<Long> supervisors = new HashSet<>(4);
    /**
     * Organization path whose first segment is the root named by decomposeRootOrgId and
     * decomposeRootOrgNumber.
     */
    private String decomposeOrgLongNumber;
    private Long decomposeRootOrgId;
    private String decomposeRootOrgNumber;
    /**
     * User id of the modifier, paired with modifyDate.
     */
    private Long modifier;
    private Date modifyDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(Long orgViewId) {
        this.orgViewId = orgViewId;
    }

    public void setParentDecomposeId(Long parentDecomposeId) {
        this.parentDecomposeId = parentDecomposeId;
    }

    public TaskDecomposeStatus getStatus() {
        return status;
    }

    public void setStatus(TaskDecomposeStatus status) {
        this.status = status;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
    }

    public Set<Long> getExecutors() {
        return executors;
    }

    /**
     * Stores the given set itself, so later changes the caller makes to it show through
     * getExecutors; passing null makes the getter return null.
     */
    public void setExecutors(Set<Long> executors) {
        this.executors = executors;
    }

    public Set<Long> getSupervisors() {
        return supervisors;
    }

    /**
     * Like setExecutors, this keeps the given set by reference.
     */
    public void setSupervisors(Set<Long> supervisors) {
        this.supervisors = supervisors;
    }

    public String getDecomposeOrgLongNumber() {
        return decomposeOrgLongNumber;
    }

    public void setDecomposeOrgLongNumber(String decomposeOrgLongNumber) {
        this.decomposeOrgLongNumber = decomposeOrgLongNumber;
    }

    public Long getDecomposeRootOrgId() {
        return decomposeRootOrgId;
    }

    public void setDecomposeRootOrgId(Long decomposeRootOrgId) {
        this.decomposeRootOrgId = decomposeRootOrgId;
    }

    public void setDecomposeRootOrgNumber(String decomposeRootOrgNumber) {
        this.decomposeRootOrgNumber = decomposeRootOrgNumber;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    /**
     * Keeps the given Date object itself; Date is mutable, so later changes the caller makes to it
     * show here.
     */
    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
