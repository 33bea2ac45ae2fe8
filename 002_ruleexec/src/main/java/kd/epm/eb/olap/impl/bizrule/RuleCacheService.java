/*
 * Caches the enabled rules of each business model for the whole process, keyed by business model
 * id. Each lookup first runs a count and max-modify-time query on t_eb_bizrule for that model. If
 * nothing is cached, or the fingerprint string differs, enabled rules are reloaded in seq then id
 * order and stored as an unmodifiable list with the new fingerprint. Every call therefore costs
 * one small query, and a full load happens only when the fingerprint changes.
 */
package kd.epm.eb.olap.impl.bizrule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * 业务模型下已发布规则的本地缓存。缓存按规则表的指纹（规则数、最后修改时间）判断是否过期，规则一变即重新加载。
 */
public class RuleCacheService {

    private static final RuleCacheService INSTANCE = new RuleCacheService();

    /** 业务模型 id -> 已发布规则 */
    private final Map<Long, BizModelRules> cache = new ConcurrentHashMap<>(8);

    public static RuleCacheService getInstance() {
        return INSTANCE;
    }

    /**
     * 业务模型下已发布（启用）的规则，按规则顺序（seq、id）。
     */
    public BizModelRules listRuleFromLocalCache(Long bizModelId) {
        String fingerprint = fingerprint(bizModelId);
        BizModelRules rules = cache.get(bizModelId);
        // If two threads miss at the same time, each loads and puts, and the map keeps whichever
        // put comes last.
        if (rules == null || !rules.fingerprint.equals(fingerprint)) {
            List<RuleDto> list = new ArrayList<>(16);
            QFilter filter = new QFilter("bizmodel", "=", bizModelId);
            filter.and("status", "=", Boolean.TRUE);
            for (DynamicObject ruleObj : BusinessDataServiceHelper.load("eb_bizrule",
                    "id,number,status,model,bizmodel,dataset,seq,leftmembers,formula,functions", filter.toArray(), "seq,id")) {
                list.add(RuleDto.of(ruleObj));
            }
            rules = new BizModelRules(fingerprint, Collections.unmodifiableList(list));
            cache.put(bizModelId, rules);
        }
        return rules;
    }

    private String fingerprint(Long bizModelId) {
        try (DataSet ds = DB.queryDataSet("RuleCacheService", DBRoute.of("epm"),
                "select count(1), max(fmodifytime) from t_eb_bizrule where fbizmodelid = ?", new Object[]{bizModelId})) {
            Row row = ds.next();
            // The string is "count/max modify time"; the count covers every rule row of the model,
            // not only enabled ones, so adding or deleting any rule changes it.
            return row.getLong(0) + "/" + row.getString(1);
        }
    }

    /**
     * 一个业务模型的已发布规则。
     */
    public static class BizModelRules {
        /**
         * Compared with a freshly computed fingerprint on each lookup to decide whether
         * ruleDtoList is stale.
         */
        private final String fingerprint;
        private final List<RuleDto> ruleDtoList;

        BizModelRules(String fingerprint, List<RuleDto> ruleDtoList) {
            this.fingerprint = fingerprint;
            this.ruleDtoList = ruleDtoList;
        }

        public List<RuleDto> getRuleDtoList() {
            return ruleDtoList;
        }
    }
}
