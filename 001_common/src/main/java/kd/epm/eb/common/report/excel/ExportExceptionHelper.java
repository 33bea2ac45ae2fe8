/*
 * Guards a running export with three checks: a per-export cache marker for timeout, a count limit,
 * and a shared set of cancelled export ids. setTimeout writes a marker with an expiry.
 * judgeTimeout passes only while a non-blank value sits under String.valueOf(exportLogId), such as
 * the marker setTimeout writes when given that key. judgeExportCancel runs the timeout check and
 * then the cancel check. Cancelled ids are kept as one JSON set under a single key in the "epm"
 * sessionless cache: adds merge into it, removals filter it, and each write resets its one-hour
 * expiry.
 */
package kd.epm.eb.common.report.excel;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.report.excel.exception.KDEpmExportCancelException;
import kd.epm.eb.common.report.excel.exception.KDEpmExportMaxException;
import kd.epm.eb.common.report.excel.exception.KDEpmExportTimeoutException;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.cache.Cache;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 超时、数量超过最大限制
 */
public class ExportExceptionHelper {

    private static final Log log = LogFactory.getLog(ExportExceptionHelper.class);

    /**
     * One key holds the whole cancelled-id set, so every add or remove reads and rewrites the full
     * JSON string.
     */
    private static final String cancelExportLogCacheKey = "epm-eb-exportLogCancelIds";

    /**
     * The class has only static final fields, so the shared instance and any newly constructed one
     * behave alike.
     */
    private static final ExportExceptionHelper instance =  new ExportExceptionHelper();

    public ExportExceptionHelper(){
    }

    public static ExportExceptionHelper getInstance(){
        return instance;
    }

    /**
     * Throws when the marker is blank, which covers both an expired marker and one never set; a
     * null id looks up the key "null".
     */
    public void judgeTimeout(Long exportLogId){
        /**
         * 根据缓存标记
         */
        if (StringUtils.isBlank(Cache.get().get(String.valueOf(exportLogId)))) {
            throw new KDEpmExportTimeoutException(ResManager.loadKDString("导出超时，未能全部导出，请减少报表数量后重试。", "POIExportCommand_007", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * The timeout is in seconds; for example, 1800 keeps the marker for 30 minutes, after which
     * judgeTimeout throws for that key.
     */
    public void setTimeout(String cacheKey,int timeout){
        Cache.get().set(cacheKey,"beginExport",timeout, TimeUnit.SECONDS);
    }

    /**
     * Throws only when size strictly exceeds maxSize; for example, size 255 with maxSize 255
     * passes, and 256 throws.
     */
    public void judgeMaxExportSize(int size,int maxSize){
        if (size > maxSize) {
            log.info("judgeMaxExportSize:size=" + size + ";maxSize=" + maxSize);
            log.info("judgeMaxExportSize.");
            throw new KDEpmExportMaxException("more than max export size.");
        }
    }

    /**
     * Empty ids skip both checks; because timeout is checked first, an export that has both
     * expired and been cancelled reports the timeout.
     */
    public void judgeExportCancel(Long exportLogId){

        if (IDUtils.isEmptyLong(exportLogId)) {
            log.info("exportLogId is empty.");
            return;
        }

        judgeTimeout(exportLogId);


        if (exportLogIsCancel(exportLogId)) {
            log.info("---export judgeExportCancel exportLogIsCancel");
            throw new KDEpmExportCancelException("export id " + exportLogId + " is canceled.");
        }

    }

    /**
     * The new ids are unioned with those already cached, and the result is written back with an
     * expiry of 1 * 60 * 60 = 3600 seconds.
     */
    public void cacheCancelExportLogIds(Set<Long> exportLogIds) {
        if (CollectionUtils.isEmpty(exportLogIds)) {
            return;
        }
        Set<Long> toCacheLogIds = new HashSet<>(exportLogIds);
        Set<Long> cancelExportLogIdsFromCache = getCancelExportLogIdsFromCache();
        if (CollectionUtils.isNotEmpty(cancelExportLogIdsFromCache)) {
            toCacheLogIds.addAll(cancelExportLogIdsFromCache);
        }
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(cancelExportLogCacheKey, SerializationUtils.toJsonString(toCacheLogIds), 1 * 60 * 60);
    }


    /**
     * Returns an empty set, never null, when the key is missing or blank; otherwise it returns the
     * parsed JSON contents.
     */
    public Set<Long> getCancelExportLogIdsFromCache() {
        Set<Long> result = new HashSet<>(16);
        String cancelLogIdsFromCache = (String) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").get(cancelExportLogCacheKey);
        if (StringUtils.isNotBlank(cancelLogIdsFromCache)) {
            result.addAll(SerializationUtils.fromJsonString(cancelLogIdsFromCache, Set.class));
        }
        return result;
    }

    /**
     * The remaining ids are written back directly, even when the set becomes empty, which also
     * resets the expiry of the whole set to one hour.
     */
    public void removeCancelExportLogIdCache(Long exportLogId) {
        if (IDUtils.isEmptyLong(exportLogId)) {
            return;
        }
        Set<Long> cancelExportLogIdsFromCache = getCancelExportLogIdsFromCache();
        if (CollectionUtils.isNotEmpty(cancelExportLogIdsFromCache)) {
            // Removal compares by equals, and the set is written back even when the id was not
            // present.
            cancelExportLogIdsFromCache.removeIf(t -> t.equals(exportLogId));
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(cancelExportLogCacheKey, SerializationUtils.toJsonString(cancelExportLogIdsFromCache), 1 * 60 * 60);
        }
    }

    /**
     * Returns false for empty ids and when nothing is cached; otherwise it returns membership in
     * the cached set.
     */
    public boolean exportLogIsCancel(Long exportLogId) {
        if (IDUtils.isEmptyLong(exportLogId)) {
            log.info("exportLogId is empty.");
            return false;
        }
        Set<Long> cancelExportLogIdsFromCache = getCancelExportLogIdsFromCache();
        return CollectionUtils.isNotEmpty(cancelExportLogIdsFromCache) && cancelExportLogIdsFromCache.contains(exportLogId);
    }
}
