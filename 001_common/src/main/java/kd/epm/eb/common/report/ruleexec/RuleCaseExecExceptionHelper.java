/*
 * Tracks cancellation of rule-case execution tasks by task log id, in the same way as the export
 * cancel flow but without timeout or size checks. Cancelled ids are kept as one JSON set under a
 * single key in the "epm" distributed sessionless cache, with a twelve-hour expiry.
 * cacheCancelTaskLogIds merges ids into the set, removeCancelTaskLogIdCache filters them out, and
 * taskLogIsCancel reads it. judgeTaskCancel is the check a running task calls; it throws
 * RuleCaseExecCancelException once the task's id is in the set.
 */
package kd.epm.eb.common.report.ruleexec;

import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.report.ruleexec.exception.RuleCaseExecCancelException;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 指标测算导出取消
 */
public class RuleCaseExecExceptionHelper {


    private static final Log log = LogFactory.getLog(RuleCaseExecExceptionHelper.class);

    /**
     * This key is distinct from the export cancel key, so export ids and task ids never share a
     * set.
     */
    private static final String cancelTaskLogCacheKey = "epm-eb-reportRuleTaskLogCancelIds";

    private static final RuleCaseExecExceptionHelper instance =  new RuleCaseExecExceptionHelper();

    public RuleCaseExecExceptionHelper(){
    }

    public static RuleCaseExecExceptionHelper getInstance(){
        return instance;
    }

    /**
     * Empty ids return without checking, so a task with no log id can never be cancelled this way.
     */
    public void judgeTaskCancel(Long taskLogId){
        if (IDUtils.isEmptyLong(taskLogId)) {
            log.info("taskLogId is empty.");
            return;
        }

        if (taskLogIsCancel(taskLogId)) {
            log.info("---export judgeTaskCancel taskLogIsCancel");
            throw new RuleCaseExecCancelException("export id " + taskLogId + " is canceled.");
        }
    }

    /**
     * The new ids are unioned with those already cached and written back with an expiry of 12 * 60
     * * 60 = 43200 seconds.
     */
    public void cacheCancelTaskLogIds(Set<Long> taskLogIds) {
        if (CollectionUtils.isEmpty(taskLogIds)) {
            return;
        }
        Set<Long> toCacheLogIds = new HashSet<>(taskLogIds);
        Set<Long> cancelTaskLogIdsFromCache = getCancelTaskLogIdsFromCache();
        if (CollectionUtils.isNotEmpty(cancelTaskLogIdsFromCache)) {
            toCacheLogIds.addAll(cancelTaskLogIdsFromCache);
        }
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(cancelTaskLogCacheKey, SerializationUtils.toJsonString(toCacheLogIds), 12 * 60 * 60);
    }


    /**
     * A missing or blank cache value yields an empty set rather than null, so callers can test
     * membership directly.
     */
    public Set<Long> getCancelTaskLogIdsFromCache() {
        Set<Long> result = new HashSet<>(16);
        String cancelLogIdsFromCache = (String) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").get(cancelTaskLogCacheKey);
        if (StringUtils.isNotBlank(cancelLogIdsFromCache)) {
            result.addAll(SerializationUtils.fromJsonString(cancelLogIdsFromCache, Set.class));
        }
        return result;
    }

    /**
     * The remaining ids, even when none are left, are written back directly without a lock.
     */
    public void removeCancelTaskLogIdCache(Long taskLogId) {
        if (IDUtils.isEmptyLong(taskLogId)) {
            return;
        }
        Set<Long> cancelTaskLogIdsFromCache = getCancelTaskLogIdsFromCache();
        if (CollectionUtils.isNotEmpty(cancelTaskLogIdsFromCache)) {
            // The expiry is reset to twelve hours on every removal, including when the removed id
            // was not present.
            cancelTaskLogIdsFromCache.removeIf(t -> t.equals(taskLogId));
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(cancelTaskLogCacheKey, SerializationUtils.toJsonString(cancelTaskLogIdsFromCache), 12 * 60 * 60);
        }
    }

    /**
     * Returns false for empty ids or when no cancelled ids are cached; otherwise it returns set
     * membership.
     */
    public boolean taskLogIsCancel(Long taskLogId) {
        if (IDUtils.isEmptyLong(taskLogId)) {
            log.info("taskLogId is empty.");
            return false;
        }
        Set<Long> cancelTaskLogIdsFromCache = getCancelTaskLogIdsFromCache();
        return CollectionUtils.isNotEmpty(cancelTaskLogIdsFromCache) && cancelTaskLogIdsFromCache.contains(taskLogId);
    }
}
