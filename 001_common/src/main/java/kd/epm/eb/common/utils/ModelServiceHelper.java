/*
 * Both checks read the same two tables. A user manages a model when a row in t_eb_modelpermentry
 * names the user and belongs to that model's t_eb_modelperm row. isModelManager applies this check
 * to the current request's user. The listing method gathers every model the user is named for,
 * optionally narrowed by report type.
 */
package kd.epm.eb.common.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * 体系权限：体系管理员为体系权限（t_eb_modelperm）分录中的用户（t_eb_modelpermentry.fusers）。
 */
public class ModelServiceHelper {

    /**
     * 用户是否为体系管理员（有体系的全部权限）
     */
    public static boolean isUserHasRootPermByModel(Long userId, Long modelId) {
        // A null or unset id is answered with false, without a query.
        if (IDUtils.isNull(userId) || IDUtils.isNull(modelId)) {
            return false;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select b.fusers from t_eb_modelperm a, t_eb_modelpermentry b where a.fid = b.fid and a.fmodelid = ? and b.fusers = ?",
                modelId, userId);
        try (DataSet ds = DB.queryDataSet("isUserHasRootPermByModel", BgBaseConstant.epm, sql)) {
            // One matching entry row is enough; its contents are not read.
            return ds.hasNext();
        }
    }

    /**
     * 当前用户是否为体系管理员
     */
    public static boolean isModelManager(Long modelId) {
        return isUserHasRootPermByModel(UserUtils.getUserId(), modelId);
    }

    /**
     * 用户可用的体系：用户为其管理员的体系，按应用（体系报表类型）筛选；application 为空时不筛选
     */
    public static Set<Long> $getLimitedModelListByUser(ApplicationTypeEnum application, Long userId) {
        Set<Long> modelIds = new HashSet<>(16);
        if (IDUtils.isNull(userId)) {
            return modelIds;
        }
        SqlBuilder sql = new SqlBuilder();
        // The join with t_eb_model is needed only for the report type filter. Distinct keeps a
        // model once even when the user appears in several of its entries.
        sql.append("select distinct a.fmodelid from t_eb_modelperm a, t_eb_modelpermentry b, t_eb_model m "
                + "where a.fid = b.fid and m.fid = a.fmodelid and b.fusers = ?", userId);
        if (application != null) {
            sql.append(" and m.freporttype = ?", application.getIndex());
        }
        try (DataSet ds = DB.queryDataSet("getLimitedModelListByUser", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                // Column 0 is fmodelid, the only selected column.
                modelIds.add(row.getLong(0));
            }
        }
        return modelIds;
    }
}
