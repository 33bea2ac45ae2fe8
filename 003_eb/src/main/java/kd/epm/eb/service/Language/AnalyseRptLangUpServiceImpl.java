package kd.epm.eb.service.Language;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.eb.common.utils.LogStats;

/**
 * Language upgrade of the analysis reports: their names go into t_eb_analysereport_l, for the
 * reports of all models.
 */
public class AnalyseRptLangUpServiceImpl {

    /**
     * Logger for the summary line written after the upgrade step.
     */
    private static final Log log = LogFactory.getLog(AnalyseRptLangUpServiceImpl.class);

    /**
     * Only static use; no instances.
     */
    private AnalyseRptLangUpServiceImpl() {
    }

    /**
     * Copies the report names into the language table; an error is thrown out and leaves no row of
     * this step.
     */
    public static void update() {
        LogStats stats = new LogStats("budget-upgrade-log:");
        // Null model id and column mean no model filter, so the names of every model's reports are
        // copied.
        LanguageUpgradeImpl.upgradeMultiLanguage(null, null, "t_eb_analysereport", "t_eb_analysereport_l", new String[]{"fname"}, stats);
        // Runs after the insert so later reads load the new language rows and not cached names.
        CacheServiceHelper.clearEntityCache("eb_analysereport");
        stats.add("end-upgrade-analyseReport.");
        log.info(stats.toString());
    }
}
