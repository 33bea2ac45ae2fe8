/*
 * Keeps version counters for models and dimensions in the database and mirrors them in the shared
 * cache. Each cache key is a prefix, the current account id and the object id. The update methods
 * increment or set the version with SQL, read it back through queryVersion and then write the
 * cache copy, so readers that compare cached versions see the change. Updating a dimension also
 * stamps the model's dimension-check time and can bump the model version as well. Every key
 * depends on RequestContext, so calls need a request context to pick the right account.
 */
package kd.epm.eb.common.utils;

import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.utils.cache.ICache;

/**
 * 体系（立方体）与维度的版本号：数据库中的版本（t_eb_model.fversion、t_eb_dimension.fversion）
 * 及其在共享缓存中的副本。缓存键按账套区分。
 */
public class CubeUtils {

    private static final String MODEL_VERSION = "eb.cube.version.";
    private static final String DIMENSION_VERSION = "eb.dimension.version.";
    private static final String CHECK_DIMENSION_TIME = "eb.dimension.checktime.";

    /**
     * The trailing dot separates the account id from the object id, giving keys of the form prefix
     * + account + "." + id.
     */
    private static String acct() {
        return RequestContext.get().getAccountId() + ".";
    }

    /**
     * 体系版本号在共享缓存中的键
     */
    public static String getCacheModelIdKey(Long modelId) {
        return MODEL_VERSION + acct() + modelId;
    }

    /**
     * 把体系版本号写入共享缓存
     */
    public static void updateModelVersionNoByVersion(Long modelId, Long version) {
        if (IDUtils.isNull(modelId) || version == null) {
            return;
        }
        Cache.get().set(getCacheModelIdKey(modelId), String.valueOf(version));
    }

    /**
     * 体系加载完成后把其版本号写入共享缓存；timeoutSeconds 为空时不过期。
     */
    public static void updateModelVersionByRedis(Long modelId, Long version, Long timeoutSeconds) {
        if (IDUtils.isNull(modelId) || version == null) {
            return;
        }
        // A null, zero or negative timeout stores the value with no expiry, the same as
        // updateModelVersionNoByVersion.
        if (timeoutSeconds == null || timeoutSeconds <= 0) {
            Cache.get().set(getCacheModelIdKey(modelId), String.valueOf(version));
        } else {
            Cache.get().set(getCacheModelIdKey(modelId), String.valueOf(version), timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * 体系版本号加一（数据库），并把新版本写入共享缓存，各处缓存的体系因版本不同而重建。
     *
     * @return 新版本号
     */
    public static Long updateCubeVersion(Long modelId) {
        if (IDUtils.isNull(modelId)) {
            return 0L;
        }
        // coalesce turns a null version into 0 before adding one, so a model that never had a
        // version gets 1.
        DB.execute(BgBaseConstant.epm, "update t_eb_model set fversion = coalesce(fversion, 0) + 1 where fid = ?",
                new Object[]{modelId});
        // The new value is read back by a separate query rather than computed here. It is then
        // written to the cache so that other readers compare against it.
        Long version = queryVersion("select fversion from t_eb_model where fid = ?", modelId);
        updateModelVersionNoByVersion(modelId, version);
        return version;
    }

    /**
     * 维度版本号加一（数据库），写入共享缓存，并推进体系的维度检查时间，使已缓存的体系重建该维度。
     */
    public static Long updateDimensionVersion(Long modelId, Long dimensionId) {
        return updateDimensionVersion(modelId, dimensionId, null, false);
    }

    /**
     * @param version     指定的新版本号；为空时在原版本上加一
     * @param updateCube  是否同时更新体系版本（体系整体重建）
     * @return 维度的新版本号
     */
    public static Long updateDimensionVersion(Long modelId, Long dimensionId, Long version, boolean updateCube) {
        if (IDUtils.isNull(dimensionId)) {
            return 0L;
        }
        // A null version means increment the stored value; a given version overwrites it as is.
        if (version == null) {
            DB.execute(BgBaseConstant.epm, "update t_eb_dimension set fversion = coalesce(fversion, 0) + 1 where fid = ?",
                    new Object[]{dimensionId});
        } else {
            DB.execute(BgBaseConstant.epm, "update t_eb_dimension set fversion = ? where fid = ?",
                    new Object[]{version, dimensionId});
        }
        Long newVersion = queryVersion("select fversion from t_eb_dimension where fid = ?", dimensionId);
        setDimensionVersionNo(dimensionId, newVersion);
        // Without a model id, the dimension version and its cache entry still change, but no
        // model's dimension-check time is moved.
        if (IDUtils.isNotNull(modelId)) {
            setCheckDimensionVersionTime(modelId, System.currentTimeMillis());
            if (updateCube) {
                updateCubeVersion(modelId);
            }
        }
        return newVersion;
    }

    /**
     * Returns the first column of the first row. It gives 0 when there is no row or the column is
     * null, so callers never receive null.
     */
    private static Long queryVersion(String sql, Long id) {
        try (DataSet ds = DB.queryDataSet("queryVersion", BgBaseConstant.epm, sql, new Object[]{id})) {
            if (ds != null && ds.hasNext()) {
                Long v = ds.next().getLong(0);
                return v == null ? 0L : v;
            }
        }
        return 0L;
    }

    /**
     * 维度版本号（共享缓存）；没有时为 null
     */
    public static Long getDimensionVersionNo(Long dimensionId) {
        String v = Cache.get().get(DIMENSION_VERSION + acct() + dimensionId);
        // A cached value that is not a whole decimal number makes Long.valueOf throw
        // NumberFormatException.
        return StringUtils.isEmpty(v) ? null : Long.valueOf(v);
    }

    public static void setDimensionVersionNo(Long dimensionId, Long version) {
        if (IDUtils.isNull(dimensionId)) {
            return;
        }
        Cache.get().set(DIMENSION_VERSION + acct() + dimensionId, version == null ? null : String.valueOf(version));
    }

    /**
     * 体系最近一次维度变更的时间（毫秒，共享缓存）；没有时为 0
     */
    public static Long getCheckDimensionVersionTime(Long modelId) {
        String v = Cache.get().get(CHECK_DIMENSION_TIME + acct() + modelId);
        return StringUtils.isEmpty(v) ? 0L : Long.valueOf(v);
    }

    public static void setCheckDimensionVersionTime(Long modelId, Long time) {
        if (IDUtils.isNull(modelId) || time == null) {
            return;
        }
        Cache.get().set(CHECK_DIMENSION_TIME + acct() + modelId, String.valueOf(time));
    }

    /**
     * 清除维度在共享缓存中的数据（版本号），下次使用时从数据库重新取得。
     */
    public static void clearCentralizedCache(Long modelId, Long dimensionId) {
        // Removing the entry makes getDimensionVersionNo return null until setDimensionVersionNo
        // or updateDimensionVersion writes it again.
        if (IDUtils.isNotNull(dimensionId)) {
            Cache.get().remove(DIMENSION_VERSION + acct() + dimensionId);
        }
    }
}
