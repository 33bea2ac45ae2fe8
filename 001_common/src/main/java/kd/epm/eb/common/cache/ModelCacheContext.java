/*
 * Keeps built Model objects in a process-wide Guava loading cache keyed by model id, cluster name
 * and account id, and gives each request thread its own map of models through a ThreadLocal so
 * repeated lookups in one request return the same instance. getOrCreate checks the thread map
 * first, then the shared cache. On a miss, both the cache loader and reBuilderModel build through
 * ModelCacheServiceHelper. When EpmThreadLocalUtils asks for a version check, a cached model whose
 * version differs from the cube version (read from Cache, else from t_eb_model) is rebuilt. A
 * scheduled task invalidates shared entries every 30 minutes, except the models queryNoCleanup
 * collects across the environment's accounts, and remove clears a thread's map and its
 * DimRelationCache thread state.
 */
package kd.epm.eb.common.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.cache.utils.ModelCacheNoCleanupUtils;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelationCache;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.utils.cache.ICache;

import org.jetbrains.annotations.NotNull;

/**
 * 体系模型缓存
 */
public class ModelCacheContext {
    public static final Log log = LogFactory.getLog(ModelCacheContext.class);

    /**
     * Caps the shared cache at 16 models; MODEL_OVER_TIME is the number of hours an entry may go
     * unread or unwritten before it expires.
     */
    public static final long MODEL_MAX_SIZE = 16;
    public static final long MODEL_OVER_TIME = 2;

    /**
     * Account-level prefix without a model id; for cluster "c1" and account "100" this gives
     * "c1.100".
     */
    public static String getAcctId(){
        return Instance.getClusterName() + "." + RequestContext.get().getAccountId();
    }

    /**
     * Key used by both the thread map and the shared cache; model 42 on cluster "c1", account
     * "100" gives "42.c1.100", which getBaseDataId reverses.
     */
    public static String getAcctId(@NotNull Long baseDataId){
        return String.valueOf(baseDataId) + "." + Instance.getClusterName() + "." + RequestContext.get().getAccountId();
    }

    /**
     * Expects exactly three dot-separated parts, so "42.c1.100" yields 42; a cluster name or
     * account id that itself contains a dot gives more parts and raises the initialization error
     * instead.
     */
    public static Long getBaseDataId(@NotNull String accountId){
        String[] tmpStr = accountId.split("\\.");
        if(tmpStr.length == 3){
            return IDUtils.toLong(tmpStr[0]);
        } else {
            throw new KDBizException(ResManager.loadKDString("体系初始化错误。", "ModelCacheContext_0", "epm-eb-common"));
        }
    }


    /**
     * 维度成员序号缓存
     */
    public static final Map<String, Map<Long, Integer>> allDimMemberSeq = new ConcurrentHashMap<>();

    /**
     * models 模型缓存
     */
    public volatile static LoadingCache<String, Model> models = CacheBuilder.newBuilder()
            .maximumSize(MODEL_MAX_SIZE)
            .expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS)
            .build(new CacheLoader<String, Model>() {
                // Runs inside models.get on a miss; the key is parsed back to the model id, and
                // any exception reaches the caller wrapped by Guava.
                @Override                                                         // 没有Model时候的操作
                public @NotNull Model load(@NotNull String modelKey) {
                    return initModel(modelKey);
                }
            });

    /**
     * current 当前线程(请求)所用模型
     */
    private volatile static ThreadLocal<Map<String, Model>> current = new ThreadLocal<>();

    /**
     * 默认版本编号
     */
    public static final Long DEFAULT_VERSION = 0L;

    /*
      定期去清理缓存，避免数据残留
     */
    static {
        // Runs once at class load: a single-thread scheduler first fires after 10 minutes and then
        // every 30; an exception while scheduling is only logged and leaves no cleanup running.
        try {
            ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutor.scheduleAtFixedRate(() -> {
                log.info("定时清理体系缓存");

                // The set is filled by pool tasks that have finished when this returns; it can
                // still be empty. An empty result falls through to plain cleanUp, which
                // invalidates nothing.
                Set<String> noCleanUp = queryNoCleanup();
                if (noCleanUp == null || noCleanUp.isEmpty()) {
                    models.cleanUp(); // 同步所有cache后台的【清理】操作，
                } else {
                    //排除非 定时清理体系
                    if (models.size() > 0) {
                        // Keys are copied before invalidating so the loop does not walk the live
                        // asMap view; with keys {A, B, C} and noCleanUp {B}, A and C are
                        // invalidated and B stays.
                        List<String> keys = new ArrayList<>(models.asMap().keySet());
                        log.info("noCleanUp = " + Arrays.toString(noCleanUp.toArray()));
                        keys.removeAll(noCleanUp);
                        for (String key : keys) {
                            models.invalidate(key);
                        }
                    }
                }
            }, 10, 30, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.warn("定时清理体系缓存任务失败", e);
        }
    }

    protected static LoadingCache<String, Model> getModels() {
        return models;
    }

    /**
     * Each thread sees only its own HashMap here, keyed by getAcctId(modelId); nothing in it is
     * shared between threads.
     */
    public static ThreadLocal<Map<String, Model>> getCurrent() {
        return current;
    }


    /**
     * 查询不参与定时清理的体系
     */
    public static Set<String> queryNoCleanup() {
        // Filled from pool threads, so a concurrent set is used. The method waits for the tasks
        // to finish before returning.
        final Set<String> nocleanup = ConcurrentHashMap.newKeySet(16);
        try {
            List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
            // A null list or more than ten accounts returns the empty set at once, so the
            // scheduled task only runs cleanUp and keeps every live model.
            if(accounts == null || accounts.size() > 10){
                //当前环境租户数超过十个不进行定时清理
                return nocleanup;
            }
            // One count per account; each task counts down in its finally block, so await still
            // returns when a task throws.
            final CountDownLatch latch = new CountDownLatch(accounts.size());
            for (Account account : accounts) {
                EpmThreadPools.CommPools.execute(() -> {
                    try {
                        // Sets up a batch request context for this account on the pool thread, so
                        // getAcctId and the query below use this account's id rather than the
                        // scheduler thread's.
                        RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), null);
                        List<Long> modelIds = ModelCacheNoCleanupUtils.queryNoCleanup();
                        if (modelIds != null && !modelIds.isEmpty()) {
                            for (Long modelId : modelIds) {
                                nocleanup.add(getAcctId(modelId));
                            }
                        }
                    } catch (Throwable ex1) {
                        log.warn("获取非定时清理体系失败", ex1);
                    } finally {
                        latch.countDown();
                    }
                });
            }
            // Waits without a timeout; if the wait is interrupted, the catch below logs it and the
            // set is returned with whatever tasks had added.
            latch.await();
        } catch (Throwable ex) {
            log.warn("获取非定时清理体系失败", ex);
        }
        return nocleanup;
    }

    /**
     * 移除当前线程的Model缓存信息
     */
    public static void remove() {
        // After this, the next getOrCreate on this thread goes back to the shared cache.
        getCurrent().remove();

        DimRelationCache.removeThreadLocal();
    }


    /**
     * 获取或创建模型<br>
     * 类似单例模式<br>
     * @param modelId 模型ID
     * @return 当前线程下的模型Model
     */
    public static IModelCacheHelper getOrCreate(Long modelId) {
        // A zero id is rejected the same way as null.
        if (modelId == null || modelId == 0L) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }

        // The thread's map is created lazily on the first lookup.
        Map<String, Model> _models = getCurrent().get(); //map是空，肯定时null
        if (_models == null) {
            //二次检查。非空才不用计算
            _models = getCurrent().get();
            if (_models == null) {
                _models = new HashMap<>();
                getCurrent().set(_models);
            }
        }

        //从本地找到或缓存到_models
        Model model = _models.computeIfAbsent(getAcctId(modelId), f -> _getOrCreate(modelId, false));

        // Each call wraps the same Model in a new helper; the thread keeps reusing its first Model
        // for an id until remove or removeModel clears the map.
        return new ModelCacheHelper(model);
    }

    /**
     * 得到模型，并判断是否重建模型
     *
     * @param modelId   模型ID
     * @param reBuilder 是否重建模型
     * @return 模型
     */
    public static synchronized IModelCacheHelper getOrCreate(Long modelId, boolean reBuilder) {
        if (modelId == null || modelId == 0L) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }

        // Rebuild path: drop the model from the thread map and the shared cache, bump the cube
        // version, then build a fresh model and store it in both places.
        if (reBuilder) {
            removeModel(modelId);
            CubeUtils.updateCubeVersion(modelId);

            // removeModel has just removed this thread's whole map, so any other models the thread
            // held are looked up again on next access.
            Map<String, Model> _models = getCurrent().get();
            if (_models == null) {
                _models = new HashMap<>();
                getCurrent().set(_models);
            }
            _models.put(getAcctId(modelId), _getOrCreate(modelId, true));
            return new ModelCacheHelper(_models.get(getAcctId(modelId)));
        } else {
            // Delegates to the unsynchronized overload while still holding the class lock.
            return getOrCreate(modelId);
        }
    }

    /**
     * Non-rebuild path reads the shared cache (loading on a miss), then rebuilds when version
     * checking is on and the stored cube version differs from the model's.
     */
    private static Model _getOrCreate(Long modelId, boolean reBuilder) {
        if (modelId == null || modelId == 0L) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }
        if (reBuilder) {
            return reBuilderModel(modelId);
        }else{
            Model model = null;
            try {
                // Only the checked ExecutionException is caught here; unchecked loader failures,
                // including its KDBizException, reach the caller as Guava's
                // UncheckedExecutionException.
                model = getModels().get(getAcctId(modelId));
                model.setCheckVersion(true);
            } catch (ExecutionException ex) {
                log.error(ex.getMessage(), ex);
                throw new KDBizException(ex.getMessage());
            }

            // Example: cube version 5 and a cached model at version 4 compare unequal, so a new
            // model is built and replaces the cache entry.
            if(EpmThreadLocalUtils.needDimCheckVersion(modelId)){
                //缓存中取完后，版本不一致则重建
                Long versionNo = getCubeVersion(modelId);
                if(versionNo.compareTo(model.getVersion()) != 0){
                    log.info("reBuilderModel-cubeVersion=" + versionNo + "," + "modelVersion=" + model.getVersion());
                    model = reBuilderModel(modelId);
                }
            }
            return model;
        }
    }

    /**
     * Synchronized on the class, the same lock as the rebuilding getOrCreate; it builds directly
     * without consulting the cache and overwrites any existing entry.
     */
    private static synchronized Model reBuilderModel(Long modelId) {
        if (modelId == null || modelId == 0L) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }
        Model model = initModel(modelId);
        getModels().put(getAcctId(modelId), model);
        return model;
    }

    /**
     * 用于加载缓存
     */
    private static Model initModel(@NotNull String modelKey) {
        return initModel(IDUtils.toLong(getBaseDataId(modelKey)));
    }

    private static Model initModel(@NotNull Long modelId) {
        Model model = ModelCacheServiceHelper.getInstance().initModel(modelId);
        // A null build is turned into the initialization error; a Guava loader may not return null
        // either.
        if (model == null) {
            throw new KDBizException(ResManager.loadKDString("体系初始化错误。", "ModelCacheContext_0", "epm-eb-common"));
        }

        return model;
    }

    /**
     * 移除模型
     *
     * @param modelId 模型Id
     */
    public static void removeModel(@NotNull Long modelId) {
        // Ids that IDUtils treats as null are ignored without touching either cache.
        if (IDUtils.isNull(modelId)) {
            return;
        }

        // This clears the calling thread's entire map, not only the entry for this model.
        getCurrent().remove();
        getModels().invalidate(getAcctId(modelId));
        // cleanUp makes Guava run its pending maintenance now rather than on a later cache access.
        getModels().cleanUp();

        log.info("remove-model:" + modelId);
    }

    public static void removeAllModel() {
        getCurrent().remove();
        getModels().invalidateAll();
        getModels().cleanUp(); //同步所有cache后台的【清理】操作，

        log.info("remove-all.");
    }

    /**
     * 获取模版的版本号
     *
     * @param cubeId 模版ID
     * @return 模型的版本号
     */
    public static Long getCubeVersion(@NotNull Long cubeId) {
        // A null-like id gets DEFAULT_VERSION without any lookup.
        if (IDUtils.isNull(cubeId)) {
            return DEFAULT_VERSION;
        }

        //1 优先内存
        Long version = null;
        // The version is stored as text in Cache; text that does not parse is logged and the
        // database is queried instead.
        ICache cache = Cache.get();
        String cacheKey = CubeUtils.getCacheModelIdKey(cubeId);
        String versionStr = cache.get(cacheKey);
        if(StringUtils.isNotEmpty(versionStr)){
            try {
                version = Long.valueOf(versionStr);
            }catch (Throwable ex){
                log.error("tranToLong-error",ex);
            }
        }
        if(version != null){
            return version;
        }

        //2 内存不存在而查DB
        String sqlQuery = "select fversion from t_eb_model where fid = ?";
        // Only the first row is read, and the version found there is passed on to
        // CubeUtils.updateModelVersionNoByVersion for this cube.
        try (DataSet ds = DB.queryDataSet("queryCubeVersion", BgBaseConstant.epm, sqlQuery, new Object[]{cubeId})) {
            if (ds != null && ds.hasNext()) {
                Row row = ds.next();
                version = row.getLong("fversion");
                CubeUtils.updateModelVersionNoByVersion(cubeId, version);
            }
        }

        // No row, or a null fversion, gives DEFAULT_VERSION 0.
        if (version == null) {
            version = DEFAULT_VERSION;
        }
        return version;
    }

}
