/*
 * Grants the BGMD_DATA_DELETE permission item to users who hold model permissions on models of
 * report type 6 or 7, as an upgrade step run before the SQL files. beforeExecuteSqlWithResult
 * opens a new transaction, calls upUserPerm and then clears the permission cache. upUserPerm runs
 * as a chain of queries: the models on the epm route, then the users in those models' permission
 * entries, then those users' system permission rows for the same models, then the permission item
 * ids on the sys route. It then inserts one detail row for each permission row and permission item
 * pair. When the models or the users come back empty, it returns before touching the sys tables.
 */
package kd.epm.eb.service.dimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;

public class IntegrationDataDeleteUpgradeServiceImpl implements IUpgradeService {

    /**
     * Names the transaction opened by requiresNew, so the upgrade work runs apart from any
     * caller's transaction.
     */
    private static final String FLAG = "IntegrationMemberDeleteUpgradeService";

    private static final String EB_INTEGRATIONLIST_NBG = "eb_integrationlist_nbg";

    private static final String EB_INTEGRATIONLIST = "eb_integrationlist";

    /**
     * sql 执行前，执行该方法，记录结果
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // ver 应用的当前版本
        // iteration 应用的当前迭代
        // dbKey 应用的数据库路由（不设置默认主库）
        // sqlFileName 当前执行的sql文件
        UpgradeResult result = new UpgradeResult();
        // Errors are caught inside the transaction block, so markRollback can still be called on
        // the open handle before it closes.
        try (TXHandle tx = TX.requiresNew(FLAG)) {
            try {
                //更新系统权限
                upUserPerm();
                // Runs only after upUserPerm returns without throwing, so cached permissions are
                // dropped and the inserted detail rows can be read on the next lookup.
                PermissionServiceHelper.clearAllCache();
                //执行成功
                result.setSuccess(true);
            } catch (Exception ex) {
                // 出现异常回滚数据
                result.setSuccess(false);
                result.setLog(ex.getMessage());
                result.setErrorInfo(CommonServiceHelper.getStackTraceStr(ex));
                // The message and the full stack trace are both kept in the result, and any rows
                // written in this transaction are marked for rollback.
                tx.markRollback();
            }
        }
        return result;
    }

    /**
     * Each step feeds the next: the model ids filter the permission entries, the user ids and
     * model ids filter t_perm_userperm, and the model type picks the app and page for each new
     * row.
     */
    private void upUserPerm() {
        Map<Long, String> modelTypeMap = new HashMap<>(16);
        Set<Long> modelIds = new HashSet<>(16);
        // 查询模型表
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Only report types '6' and '7' are read, and each type is kept in modelTypeMap so it can
        // be looked up later by forgid.
        sqlBuilder.append("select fid,freporttype from t_eb_model where freporttype in('6','7')");
        DataSet modelDataSet = DB.queryDataSet("querymodel", DBRoute.of("epm"), sqlBuilder);
        try(modelDataSet) {
            for (Row row : modelDataSet) {
                Long modelId = row.getLong("fid");
                modelIds.add(modelId);
                modelTypeMap.put(modelId, row.getString("freporttype"));
            }
        }

        if(modelIds.isEmpty()) {
            return;
        }
        Set<Long> userIds = new HashSet<>(16);
        // 查询模型权限表
        sqlBuilder = new SqlBuilder();
        // Joins header to entry on fid and keeps only entries whose header's fmodelid is one of
        // the models found above; the users are gathered in a set, so repeats collapse.
        sqlBuilder.append("select b.fusers from t_eb_modelperm a,t_eb_modelpermentry b where a.fid=b.fid ");
        sqlBuilder.appendIn(" and a.fmodelid", modelIds.toArray());
        DataSet permDataSet = DB.queryDataSet("querymodelperm", DBRoute.of("epm"), sqlBuilder);
        try(permDataSet) {
            for (Row row : permDataSet) {
                Long userId = row.getLong("fusers");
                userIds.add(userId);
            }
        }

        //查询系统权限表
        if(userIds.isEmpty()) {
            // No users means nothing to grant, so the sys route is never queried.
            return;
        }

        Set<String> uIds = new HashSet<>(16);
        DBRoute dbRoute = new DBRoute("sys");
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fuserid,forgid,fisincludesuborg,fdimtype from t_perm_userperm where ");
        sqlBuilder.appendIn(" fuserid", userIds.toArray());
        // In this table the model id is stored in forgid, so the model ids are matched against
        // that column.
        sqlBuilder.appendIn(" and forgid", modelIds.toArray());
        DataSet userPermDataSet = DB.queryDataSet("queryuserperm", dbRoute, sqlBuilder);
        try(userPermDataSet) {
            for (Row row : userPermDataSet) {
                String id = row.getString("fid");
                String userId = row.getString("fuserid");
                String modelId = row.getString("forgid");
                // The three values are joined with '!' so that identical rows collapse in the set.
                // They are split back apart below, with forgid becoming dimId.
                uIds.add(id + "!" + userId + "!" + modelId);
            }
        }

        // 查询所有权限项
        Set<String> permIds = new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_perm_permitem where ");
        // If no permission item has this number, permIds stays empty, no rows are built and
        // nothing is inserted.
        sqlBuilder.appendIn(" fnumber", new Object[]{"BGMD_DATA_DELETE"});
        DataSet permItemDataSet = DB.queryDataSet("querypermitem", dbRoute, sqlBuilder);
        try(permItemDataSet) {
            for(Row row : permItemDataSet) {
                String id = row.getString("fid");
                permIds.add(id);
            }
        }
        //插入系统权限表


        AppInfo bgmdAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGMD.getAppnum());

        AppInfo ebAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.EB.getAppnum());

        List<Object[]> newPermRowData = new ArrayList<>(16);
        for (String uId : uIds) {
            String[] ids = uId.split("!");
            String id = ids[0];
            Long userId = Long.parseLong(ids[1]);
            Long dimId = Long.parseLong(ids[2]);
            // Only type '6' is tested below, so a model of type '7' keeps the BGMD app id and the
            // eb_integrationlist page.
            String modelType = modelTypeMap.get(dimId);

            String appId = bgmdAppInfo.getId();
            String metaPage = EB_INTEGRATIONLIST;
            if ("6".equals(modelType)) {
                appId = ebAppInfo.getId();
                metaPage = EB_INTEGRATIONLIST_NBG;
            }
            // Builds the cross product. For example, 3 permission rows and 1 permission item give
            // 3 new rows.
            for (String permId : permIds) {
                Object[] newRowData = new Object[13];
                //权限ID
                newRowData[0] = id;
                //分录ID，稍后生成
                newRowData[1] = null;
                //序号
                newRowData[2] = 0;
                //控制模式
                newRowData[3] = "10";
                //权限项ID
                newRowData[4] = permId;
                //页面ID
                newRowData[5] = metaPage;
                //应用ID
                newRowData[6] = appId;
                //数据来源
                newRowData[7] = "1";
                // Written to fbizroleid.
                newRowData[8] = 0;
                //用户id
                newRowData[9] = userId;
                //维度类型
                newRowData[10] = "epm_model";
                //维度ID
                newRowData[11] = dimId;
                //子维是否生效，0不生效
                newRowData[12] = "0";
                newPermRowData.add(newRowData);
            }

        }

        // 存在新增权限的情况
        if (newPermRowData.size() > 0) {
            //插入
            String[] stringIds = GlobalIdUtil.genStringIds(newPermRowData.size());
            // Entry ids are made in one batch and given out by list index. For example, 3 rows get
            // stringIds[0], stringIds[1] and stringIds[2].
            for (int seq = 0; seq < newPermRowData.size(); seq++) {
                newPermRowData.get(seq)[1] = stringIds[seq];
            }
            // The array positions 0 to 12 follow this column order exactly, so a new column needs
            // a matching slot in newRowData.
            String insertSql = "insert into t_perm_userpermdetail(fid,fentryid,fseq,fcontrolmode,fpermitemid,fentitytypeid,fbizappid,fsource,fbizroleid,fuserid,fdimtype,fdimid,fisincludesub) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DB.executeBatch(dbRoute, insertSql, newPermRowData);

        }

    }
}
