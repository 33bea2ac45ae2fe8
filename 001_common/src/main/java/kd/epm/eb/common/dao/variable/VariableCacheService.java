/*
 * Keeps a per-process cache of each business model's variables, stamped with a version string held
 * in the shared Cache so that a process can tell when its copy is out of date. Reads go through
 * listVariableFromLocalCache. It loads a model on first use via initCache, and it reloads the
 * model when the shared version differs from the one on the cached context. clearCache drops both
 * the shared version and the local entry, so the next read creates a new version that no older
 * context carries. A background thread trims expired entries every 30 minutes.
 */
package kd.epm.eb.common.dao.variable;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.var.ReportVarUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 业务模型级的变量缓存，用于节点和公式中变量的获取
 */
public class VariableCacheService {

    private static final Log log = LogFactory.getLog(VariableCacheService.class);

    // 缓存变量节点 版本号 KEY前缀
    public static final String CACHE_VARIABLE_GRAPHNODE_VERSION_KEY = "epm:cacheVariable:v";

    // 最多保存业务模型数量
    private static final long MODEL_MAX_SIZE = 16;

    // 未访问自动过期时间
    private static final long MODEL_OVER_TIME = 2; // 小时

    private static class InnerClass {
        /**
         * The holder class defers creating the singleton until getInstance is first called; the
         * cache loader also reaches initCache through it.
         */
        private static VariableCacheService instance = new VariableCacheService();
    }

    public static VariableCacheService getInstance() {
        return InnerClass.instance;
    }

    /**
     * Holds at most 16 models. Once the cache is full Guava evicts entries, and any entry not read
     * for 2 hours expires. Each miss calls initCache for that model id.
     */
    private static LoadingCache<Long, VariableCacheContext> caches = CacheBuilder.newBuilder()
            .maximumSize(MODEL_MAX_SIZE)
            // 未访问自动过期时间
            .expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS)
            .build(new CacheLoader<Long, VariableCacheContext>() {
                @Override
                public VariableCacheContext load(Long bizModelId) {
                    return VariableCacheService.getInstance().initCache(bizModelId);
                }
            });

    static {
        try {
            ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            // Guava removes expired entries only as a side effect of cache activity, so this task
            // forces cleanUp every 30 minutes, starting 10 minutes after class load, to release
            // contexts of models no longer read.
            scheduledExecutor.scheduleAtFixedRate(() -> {
                log.info("定时清理变量缓存");
                caches.cleanUp();
            }, 10, 30, TimeUnit.MINUTES);
        } catch (Exception e) {
            // 不影响
            log.warn("定时清理变量缓存任务失败", e);
        }
    }


    public VariableCacheContext listVariableFromLocalCache(Long modelId) {

        VariableCacheContext cacheContext;
        try {
            cacheContext = caches.get(modelId);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }

        // The shared version is read on every call, even right after a fresh load, so each read
        // costs one shared-cache lookup.
        String versionNum = getVersionFromRedis(modelId);

        // A mismatch means the shared version was replaced after this context was stamped, for
        // example by clearCache. With the loader's default reload, refresh runs initCache in this
        // thread, so the second get returns the reloaded context.
        if (cacheContext != null && !cacheContext.getVersionId().equals(versionNum)) {
            caches.refresh(modelId);
            try {
                cacheContext = caches.get(modelId);
            } catch (ExecutionException ex) {
                log.error(ex.getMessage(), ex);
                throw new KDBizException(ex.getMessage());
            }
        }

        if (cacheContext != null) {
            return cacheContext;
        }
        return new VariableCacheContext();
    }




    private String getCacheKey(Long modelId) {
        // For example, model 100 gives "epm:cacheVariable:v100v3".
        return CACHE_VARIABLE_GRAPHNODE_VERSION_KEY + modelId + "v3";
    }

    public VariableCacheContext initCache(@NotNull Long bizModelId) {
        // Only zero is checked here; a null id fails while being unboxed for this comparison, also
        // with NullPointerException.
        if (bizModelId == 0L) {
            throw new NullPointerException("getFromCache error.(bizModelId is null)");
        }
        VariableCacheContext variableCacheContext = new VariableCacheContext();
        // The version is stamped before the variables are queried. If the version changes during
        // the query, this context keeps the older stamp and is reloaded on the next read.
        String versionNum = this.getVersionFromRedis(bizModelId);
        log.info("变量缓存版本号："+versionNum);
        variableCacheContext.setVersionId(versionNum);
        // 查询所要缓存的对象并赋值
        Map<String, VariableDto> variableDtoMap = ReportVarUtil.queryAllVariable(bizModelId);
        variableCacheContext.setVariableDtoMap(variableDtoMap);

        return variableCacheContext;
    }

    private String getVersionFromRedis(Long modelId) {
        // The first reader that finds no version seeds one with a newly generated id; later
        // readers reuse it until clearCache removes it.
        String versionStr = Cache.get().get(getCacheKey(modelId));
        if (StringUtils.isNotEmpty(versionStr)) {
            return versionStr;
        } else {
            String newVersionNum = DBServiceHelper.genStringId();
            Cache.get().set(getCacheKey(modelId), newVersionNum);

            return newVersionNum;
        }
    }

    public void clearCache(Long modelId) {
        if (modelId == null) {
            return;
        }
        // Removing the shared key makes the next version lookup generate a new id. Every cached
        // context with the old stamp, in this or another process, then reloads on its next read.
        Cache.get().remove(getCacheKey(modelId));
        caches.invalidate(modelId);
    }
}
