/*
 * Decides whether an account may use a data source by reading the source's owning account from
 * t_eb_datasource.
 */
package kd.epm.eb.common.utils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 体系数据源（t_eb_datasource）：私有数据源登记了其所属账套（faccountid），公共数据源不登记。
 */
public class DataSourceUtils {

    /**
     * 校验账套能否使用数据源：公共数据源可以，私有数据源只有其所属账套可以，数据源不存在则不可以
     *
     * @return true：正确
     */
    public static Boolean $verifyAccountByPrivate(Long dataSourceId, String accountId) {
        if (IDUtils.isNull(dataSourceId)) {
            return false;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select faccountid from t_eb_datasource where fid = ?", dataSourceId);
        try (DataSet ds = DB.queryDataSet("verifyAccountByPrivate", BgBaseConstant.epm, sql)) {
            if (!ds.hasNext()) {
                return false;
            }
            Row row = ds.next();
            String owner = row.getString(0);
            // An empty owner marks a public source open to every account. Otherwise the ids must
            // match exactly, so a null accountId passes only public sources.
            return StringUtils.isEmpty(owner) || owner.equals(accountId);
        }
    }
}
