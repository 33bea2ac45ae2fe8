package kd.epm.eb.service.Language;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;

/**
 * Base of the language upgrades: copies the text columns of a table into its multi-language table
 * (xxx_l: fpkid, fid, flocaleid and the same text columns), one row per base row for the current
 * language.
 */
public abstract class LanguageUpgradeImpl implements IUpgradeService {

    protected static final Log log = LogFactory.getLog(LanguageUpgradeImpl.class);

    /**
     * Inserts the missing language rows of srcTable into langTable for the current language; base
     * rows that already have a row of that language are left alone, so a second run adds nothing.
     * With a model id and a model column only that model's rows are copied. The step runs in one
     * transaction: if it fails, none of its rows stay.
     */
    protected static void upgradeMultiLanguage(Long modelId, String modelField, String srcTable, String langTable,
                                               String[] fields, LogStats stats) {
        // The current request's language decides which locale is filled in.
        String localeId = RequestContext.get().getLang().name();
        String cols = String.join(",", fields);
        // The table and column names go into the SQL text as given; only the locale and model id
        // are bound parameters.
        StringBuilder querySql = new StringBuilder("select b.fid,b.").append(String.join(",b.", fields))
                .append(" from ").append(srcTable).append(" b where not exists(select 1 from ").append(langTable)
                .append(" l where l.fid=b.fid and l.flocaleid=?)");
        List<Object> queryParams = new ArrayList<>(2);
        queryParams.add(localeId);
        // The model filter is added only when both the id and the column are given; either one
        // alone copies every row.
        if (IDUtils.isNotNull(modelId) && modelField != null) {
            querySql.append(" and b.").append(modelField).append("=?");
            queryParams.add(modelId);
        }
        try (TXHandle tx = TX.required("upgradeMultiLanguage_" + langTable)) {
            try {
                List<Object[]> insertParams = new ArrayList<>(16);
                try (DataSet ds = DB.queryDataSet("querySrcTable", BgBaseConstant.epm, querySql.toString(), queryParams.toArray())) {
                    for (Row row : ds) {
                        // Layout is fpkid, fid, flocaleid, then the text columns in the order of
                        // fields. Slot 0 is filled once the ids are generated.
                        Object[] param = new Object[fields.length + 3];
                        param[1] = row.getLong("fid");
                        param[2] = localeId;
                        for (int i = 0; i < fields.length; i++) {
                            param[i + 3] = row.getString(fields[i]);
                        }
                        insertParams.add(param);
                    }
                }
                // With nothing missing, no ids are generated and no insert runs. The count logged
                // is then 0.
                if (!insertParams.isEmpty()) {
                    // One generated key per new row, matched to the rows by position.
                    String[] pkIds = GlobalIdUtil.genStringIds(insertParams.size());
                    for (int i = 0; i < pkIds.length; i++) {
                        insertParams.get(i)[0] = pkIds[i];
                    }
                    StringBuilder insertSql = new StringBuilder("insert into ").append(langTable)
                            .append("(fpkid,fid,flocaleid,").append(cols).append(") values(?,?,?");
                    for (int i = 0; i < fields.length; i++) {
                        insertSql.append(",?");
                    }
                    // The column list and the placeholders follow the same order as the params
                    // array.
                    DB.executeBatch(BgBaseConstant.epm, insertSql.append(')').toString(), insertParams);
                }
                stats.add(langTable + ":" + insertParams.size() + ".");
            } catch (RuntimeException e) {
                // Marks the transaction for rollback before rethrowing, so none of this step's
                // rows are kept.
                tx.markRollback();
                throw e;
            }
        }
    }
}
