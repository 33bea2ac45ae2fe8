/*
 * Fills blank multi-language rows for a series of budget tables from their base tables, for one
 * model or, when no model id is given, without a model filter. executeUpgrade runs each step in a
 * fixed order. Most steps hand a model column, a base table, its language table and the text
 * fields to the inherited upgradeMultiLanguage, then clear the matching entity cache. The task
 * list and approval type steps instead copy one base column into the language rows whose value is
 * a single space. From the task list step onward, each step runs in its own new transaction and
 * logs and rolls back its own failure. A throw from the first two steps or the report update
 * reaches the outer catch, and caches are always invalidated at the end.
 */
package kd.epm.eb.service.Language;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;

import org.jetbrains.annotations.NotNull;

//维度等信息表--适配多语言
public class DimLanguageUpgradeImpl extends LanguageUpgradeImpl {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The ver argument is used as the model id, so the model to upgrade comes from the version
        // parameter of the upgrade hook.
        return executeUpgrade(IDUtils.toLong(ver));
    }

    /**
     * Returns a result marked failed, with the stack trace as error info, only when an exception
     * escapes a step. Steps that catch their own errors still leave the result successful.
     */
    public UpgradeResult executeUpgrade(Long modelId){

        UpgradeResult result = new UpgradeResult();
        LogStats stats = new LogStats("budget-upgrade-log:");
        stats.addInfo("begin-upgrade-language.");
        // The model id is logged only when present. A missing id still goes through every step and
        // then clears all model caches.
        if (IDUtils.isNotNull(modelId) ) {
            stats.addInfo("modelId:"+modelId);
        }
        try {

            // View members and dimension views run in the caller's transaction context with no
            // local catch, so a failure here skips every later step.
            upgradeViewMember(modelId,stats);
            stats.add("end-upgrade-viewMember.");

            upgradeDimView(modelId,stats);
            stats.add("end-upgrade-dimView.");

            // This call takes no model id, so its scope does not follow the modelId parameter.
            AnalyseRptLangUpServiceImpl.update();


            upgradeTaskList(modelId,stats);

            stats.add("end-upgrade-taskList.");

            upgradeWeaveDesc(modelId,stats);

            stats.add("end-upgrade-weaveDesc.");

            upgradeCentralAppPlan(modelId,stats);

            stats.add("end-upgrade-centralAppPlan.");

            upgradeAdjustDim(modelId,stats);

            stats.add("end-upgrade-adjustDim.");

            upgradeAdjustRule(modelId,stats);

            stats.add("end-upgrade-adjustRule.");


            upgradeAdjustBill(modelId,stats);

            stats.add("end-upgrade-adjustBill.");

            upgradeDecomposeSchema(modelId,stats);

            stats.add("end-upgrade-decomposeSchema.");

            upgradeApproveTypeDesc(modelId,stats);
            stats.add("end-upgrade-approveTypeDesc.");

            upgradeBatchRule(modelId,stats);
            stats.add("end-upgrade-BatchRule.");

            result.setLog("language-upgrade-success.");
        }catch (Exception ex){
            log.error("languageUpgradeImpl-error:",ex);
            result.setSuccess(false);
            String error = CommonServiceHelper.getStackTraceStr(ex);
            stats.addInfo(error);
            result.setErrorInfo(error);
            return result;
        }finally {
            // The model's cube version is bumped and only its cache is dropped when an id is
            // given. Without one, every cached model is removed, because any model may have
            // changed.
            if(IDUtils.isNotNull(modelId)){
                //更新体系版本并移除模型缓存
                CubeUtils.updateCubeVersion(modelId);
                ModelCacheContext.removeModel(modelId);
            }else{
                //清空所有模型缓存
                ModelCacheContext.removeAllModel();
            }
            stats.addInfo("end-upgrade-language.");
            log.info(stats.toString());
        }

        return result;
    }


    private void upgradeViewMember(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,"fmodelid","t_eb_viewmember","t_eb_viewmember_l",
                new String[]{"fname","fsimplename"},stats);
        // The entity cache is cleared after the write so readers do not keep serving the old,
        // untranslated names.
        CacheServiceHelper.clearEntityCache("eb_viewmember");
    }

    private void upgradeDimView(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,"fmodelid","t_eb_dimensionview","t_eb_dimensionview_l",
                new String[]{"fname","fdescription"},stats);
        CacheServiceHelper.clearEntityCache("eb_dimensionview");
    }



    private void upgradeTaskList(Long modelId, @NotNull LogStats stats) {
        // requiresNew gives this step its own transaction, so markRollback below undoes only this
        // step's update and not earlier or later steps.
        try ( TXHandle tx = TX.requiresNew("upgradeTaskList"); ) {
            try {
                // Selects base rows that have at least one language row whose catalog is a single
                // space. For example, fid 5 with catalog 'Sales' and a blank row for one language
                // yields one parameter pair.
                String querySql = "select fid,fcatalog from t_eb_tasklist where fid in(select fid from t_eb_tasklist_l where fcatalog=' ')";
                List<Object[]> updateParameters = new ArrayList<>(16);
                try(DataSet ds = DB.queryDataSet("querySrcTable",BgBaseConstant.epm,querySql)){
                    // The null check guards the loop. When nothing matches, the parameter list
                    // stays empty.
                    if(ds != null){
                        for (Row row : ds) {
                            Long id = row.getLong("fid");
                            String catalog = row.getString("fcatalog");
                            // The order must match the update placeholders: catalog for the set
                            // clause first, then fid for the where clause.
                            Object[] param = new Object[]{catalog, id};
                            updateParameters.add(param);
                        }
                    }
                }

                // One update per fid writes the base catalog into the blank language rows of that
                // fid only.
                String sql = "update t_eb_tasklist_l set fcatalog=? where fid = ? and fcatalog=' '";
                DB.executeBatch(BgBaseConstant.epm,sql,updateParameters);
                CacheServiceHelper.clearEntityCache("eb_tasklist");
            }catch (Exception e){
                log.error("upgradeTaskList error:",e);
                // The exception is swallowed after logging, so executeUpgrade continues with the
                // next step and still reports success.
                tx.markRollback();
            }
        }
    }

    private void upgradeWeaveDesc(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeWeaveDesc"); ) {
            try {
                // The model column is null here, unlike every other upgradeMultiLanguage call in
                // this class.
                upgradeMultiLanguage(modelId,null,"t_eb_weavedescentity","t_eb_weavedescentity_l",
                        new String[]{"fdesc"},stats);
                CacheServiceHelper.clearEntityCache("eb_weavedescentity");
            }catch (Exception e){
                log.error("upgradeWeaveDesc error:",e);
                tx.markRollback();
            }
        }
    }

    private void upgradeCentralAppPlan(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeCentralAppPlan"); ) {
            try {
                upgradeMultiLanguage(modelId, "fmodelid", "t_eb_centralappplan", "t_eb_centralappplan_l",
                        new String[]{"fname", "fexplain"}, stats);
                CacheServiceHelper.clearEntityCache("eb_centralappplanentity");
            }catch (Exception e){
                log.error("upgradeCentralAppPlan error:",e);
                tx.markRollback();
            }
        }
    }

    private void upgradeAdjustDim(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeAdjustDim"); ) {
            try {
                upgradeMultiLanguage(modelId,"fmodelid","t_eb_adjustdimension","t_eb_adjustdimension_l",
                        new String[]{"fname","fillustrate"},stats);
                CacheServiceHelper.clearEntityCache("eb_adjustdimension");
            }catch (Exception e){
                log.error("upgradeAdjustDim error:",e);
                tx.markRollback();
            }
        }
    }

    private void upgradeAdjustRule(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeAdjustRule"); ) {
            try {
                upgradeMultiLanguage(modelId,"fmodelid","t_eb_adjustrule","t_eb_adjustrule_l",
                        new String[]{"frulename","fremark"},stats);
                CacheServiceHelper.clearEntityCache("eb_adjustrule");
            }catch (Exception e){
                log.error("upgradeAdjustRule error:",e);
                tx.markRollback();
            }
        }
    }

    private void upgradeAdjustBill(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeAdjustBill"); ) {
            try {
                // Adjust bills, decompose schemes and batch rules name their model column fmodel,
                // not fmodelid. The column argument must match each table.
                upgradeMultiLanguage(modelId,"fmodel","t_eb_adjustbill","t_eb_adjustbill_l",
                        new String[]{"fadjustreason"},stats);
                // One table backs two entity names, so both caches are cleared to keep either form
                // from showing stale text.
                CacheServiceHelper.clearEntityCache("bgm_adjustbill");
                CacheServiceHelper.clearEntityCache("bgm_adjpstbill");
            }catch (Exception e){
                log.error("upgradeAdjustBill error:",e);
                tx.markRollback();
            }
        }
    }

    private void upgradeDecomposeSchema(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeDecomposeSchema"); ) {
            try {
                upgradeMultiLanguage(modelId,"fmodel","t_eb_decompose_scheme","t_eb_decompose_scheme_l",
                        new String[]{"fname"},stats);
                CacheServiceHelper.clearEntityCache("eb_decompose_scheme");
            }catch (Exception e){
                log.error("upgradeDecomposeSchema error:",e);
                tx.markRollback();
            }
        }
    }

    private void upgradeApproveTypeDesc(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeApproveTypeDesc"); ) {
            try {
                // Uses the same pattern as the task list step, with fdesc as the copied column.
                // Only base rows with a blank language description are read.
                String querySql = "select fid,fdesc from t_eb_approvaltypeentity where fid in(select fid from t_eb_approvaltypeentity_l where fdesc=' ')";
                List<Object[]> updateParameters = new ArrayList<>(16);
                try(DataSet ds = DB.queryDataSet("querySrcTable",BgBaseConstant.epm,querySql)){
                    if(ds != null){
                        for (Row row : ds) {
                            Long id = row.getLong("fid");
                            String desc = row.getString("fdesc");
                            Object[] param = new Object[]{desc, id};
                            updateParameters.add(param);
                        }
                    }
                }

                // The fdesc=' ' condition overwrites only blank language rows for that fid, so
                // descriptions already translated are kept.
                String sql = "update t_eb_approvaltypeentity_l set fdesc=? where fid = ? and fdesc=' '";
                DB.executeBatch(BgBaseConstant.epm,sql,updateParameters);
                CacheServiceHelper.clearEntityCache("eb_approvaltypeentity");
            }catch (Exception e){
                log.error("upgradeApproveTypeDesc error:",e);
                // Rolling back here discards only the approval type update. The batch rule step
                // still runs afterwards.
                tx.markRollback();
            }
        }
    }

    private void upgradeBatchRule(Long modelId, @NotNull LogStats stats) {
        try ( TXHandle tx = TX.requiresNew("upgradeBatchRule"); ) {
            try {
                // This is the last step. A failure is logged and rolled back here, and the success
                // log set in executeUpgrade is still written.
                upgradeMultiLanguage(modelId,"fmodel","t_eb_rulebatch","t_eb_rulebatch_l",
                        new String[]{"fname"},stats);
                CacheServiceHelper.clearEntityCache("eb_rulebatch");
            }catch (Exception e){
                log.error("upgradeBatchRule error:",e);
                tx.markRollback();
            }
        }
    }

}
