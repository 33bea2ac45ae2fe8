/*
 * Bundles everything one member save needs: the model cache, dimension, member entity and table,
 * and an optional view, all fixed at construction. It also has setters for the operation source,
 * operation type, dataset and permission user. The handler reads this object on every query and
 * update, so the fields must be set before execute runs.
 */
package kd.epm.eb.olap.service.view.context;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.olap.service.view.bean.utils.MemberVoUtils;

/**
 * 一次成员保存的上下文：体系缓存、维度、成员实体与成员表、视图（没有视图时为空，保存到成员表），
 * 科目维度的数据集，以及按谁的权限保存。
 */
public class SaveMemberContext {

    private final IModelCacheHelper modelCache;
    private final String dimNumber;
    private final String memberModel;
    private final String memberTable;
    private final Long viewId;
    /**
     * Built from dimNumber in the constructor, so the object classes it creates always match this
     * context's dimension.
     */
    private final MemberVoUtils voUtils;
    /**
     * This field is only set here; nothing in this class reads it.
     */
    private MemberOperationSourceEnum operationSource;
    /**
     * The handler refuses to run unless this is UPDATE, and a null value is refused as well.
     */
    private MemberOperEnum operationType;
    private Long datasetId;
    private Long permissionUserId;

    public SaveMemberContext(IModelCacheHelper modelCache, String dimNumber, String memberModel, String memberTable, Long viewId) {
        this.modelCache = modelCache;
        this.dimNumber = dimNumber;
        this.memberModel = memberModel;
        this.memberTable = memberTable;
        this.viewId = viewId;
        this.voUtils = new MemberVoUtils(dimNumber);
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    public String getMemberTable() {
        return memberTable;
    }

    public Long getViewId() {
        return viewId;
    }

    public MemberVoUtils getVoUtils() {
        return voUtils;
    }

    public void setOperationSource(MemberOperationSourceEnum operationSource) {
        this.operationSource = operationSource;
    }

    public MemberOperEnum getOperationType() {
        return operationType;
    }

    public void setOperationType(MemberOperEnum operationType) {
        this.operationType = operationType;
    }

    /** 科目维度的数据集（预算体系为 0） */
    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    /** 按此用户判断成员权限；为空时为当前用户 */
    public Long getPermissionUserId() {
        return permissionUserId;
    }

    public void setPermissionUserId(Long permissionUserId) {
        this.permissionUserId = permissionUserId;
    }
}
