/*
 * Checks whether the current user has any row for the entity in the permission detail table, then
 * defers to ModelServiceHelper for the user's limited model list in the application.
 */
package kd.epm.eb.common.permission;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 功能权限：用户在表单（实体）上的功能授权来自平台的用户权限明细（t_perm_userpermdetail）。
 */
public class FunPermissionHelper {

    /**
     * 当前用户有该表单功能权限时可用的体系（其管理的、属于该应用的体系）；没有功能权限时为空
     */
    public static Set<Long> $getEffectiveByPermModel(String entity, ApplicationTypeEnum application) {
        Long userId = UserUtils.getUserId();
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fentryid from t_perm_userpermdetail where fuserid = ? and fentitytypeid = ?", userId, entity);
        try (DataSet ds = DB.queryDataSet("getEffectiveByPermModel", BgBaseConstant.epm, sql)) {
            // Only the existence of a row matters; the fetched entry ids are never read. The
            // dataset is closed before the model list is requested.
            if (!ds.hasNext()) {
                return new HashSet<>(0);
            }
        }
        return ModelServiceHelper.$getLimitedModelListByUser(application, userId);
    }
}
