/*
 * Caches model-level lookups for the current thread so that repeated calls with the same arguments
 * do their query only once per thread. A ThreadLocal holds a map from a category constant to an
 * inner map. Each lookup builds a dotted string key from the category and its arguments, fills the
 * inner map through computeIfAbsent on first use, and then returns the stored value, sometimes as
 * a copy and sometimes as the shared instance. Flags such as the no-version-check and export
 * markers are stored only as the presence of a key. Nothing here evicts single entries, so cached
 * results last until remove() clears the whole map for the thread.
 */
package kd.epm.eb.common.cache.threadlocal;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberProDimensionCache;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.FunPermissionHelper;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.utils.DataSourceUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 模型级数据缓存
 */
public class EpmThreadLocalUtils {

    /**
     * withInitial gives each thread its own empty HashMap on its first get(). The outer key is one
     * of the category constants below, and the inner map holds that category's cached values.
     */
    private static final ThreadLocal<Map<String,Map<String,Object>>> COMM_LOCAL = ThreadLocal.withInitial(HashMap::new);
    /**
     * Category names, each also used as the prefix of the inner keys in its category.
     */
    private static final String LIMIT_MODEL_PERM_KEY = "LIMIT_MODEL_PERM_KEY";
    private static final String EFFECTIVE_MODEL_PERM_KEY = "EFFECTIVE_MODEL_PERM_KEY";
    private static final String EPM_SHREK_CHECK_ACCOUNT_KEY = "EPM_SHREK_CHECK_ACCOUNT_KEY";
    private static final String EPM_DECOMPOSE_ADJUST_DATA_KEY = "EPM_DECOMPOSE_ADJUST_DATA_KEY";
    //获取有权限维度成员编码-有权限
    private static final String EPM_PERM_DATA_KEY = "EPM_PERM_NUM_DATA_KEY";
    //获取有权限维度成员ID-有权限
    private static final String EPM_PERM_ID_DATA_KEY = "EPM_PERM_ID_DATA_KEY";
    //获取权限checker
    private static final String EPM_PERM_CHECK_DATA_KEY = "EPM_PERM_CHECK_DATA_KEY";
    /** 模型不需要维度版本校验的标记 */
    private static final String DIM_VER_CHECK = "DIM_VER_NO_CHECK_KEY";
    /** 缓存获取的维度成员范围 */
    private static final String DIM_VIEW_MEM_RANGE = "DIM_VIEW_MEM_RANGE";
    /**
     * A separate category lets the ID-set form of a member range sit apart from the List form,
     * even though both are built from the same arguments.
     */
    private static final String DIM_VIEW_MEM_RANGE_ID = "DIM_VIEW_MEM_RANGE_ID";
    /** 导出标记 */
    private static final String BUDGET_EXPORT_FLAG = "BUDGET_EXPORT_FLAG";
    /** 缓存需要校验数据权限的维度编码 */
    private static final String CHECK_DATA_PARAM = "CHECK_DATA_PARAM";
    /** 缓存关联成员编码 */
    private static final String DIM_REL_MEM_NUMBER = "DIM_REL_MEM_NUMBER";
    /** 缓存维度成员属性缓存 */
    private static final String DIM_MEM_PROP_CACHE = "DIM_MEM_PROP_CACHE";

    /**
     * Every read of the per-thread map goes through this accessor.
     */
    protected static ThreadLocal<Map<String,Map<String, Object>>> getCommLocal() {
        return COMM_LOCAL;
    }

    /**
     * Creates the category's inner map lazily with capacity 16, so this never returns null and
     * callers can write into the result at once.
     */
    private static Map<String,Object> getDataMap(String key){
        return getCommLocal().get()
                .computeIfAbsent(key, k->new HashMap<>(16));
    }

    /**
     * A null application becomes the "nullApp" key segment instead of failing, so null still gets
     * its own cache entry.
     */
    private static String getApplicationNum(ApplicationTypeEnum application){
        return null != application ? application.getIndex() : "nullApp";
    }

    public static void remove() {
        getCommLocal().remove();
    }

    /**
     * The key uses the resolved user ID, so calling with a null ID and calling with the current
     * user's explicit ID share one entry.
     */
    public static Set<Long> getLimitedModelListByUser(ApplicationTypeEnum application, Long userId){
        Map<String,Object> dataMap = getDataMap(LIMIT_MODEL_PERM_KEY);
        Long currentUserId;
        if(IDUtils.isNull(userId)) {
            currentUserId = UserUtils.getUserId();
        }else{
            currentUserId = userId;
        }

        Set<Long> modelIds = new HashSet<>();
        String localKey = LIMIT_MODEL_PERM_KEY + '.' + getApplicationNum(application) + '.' + currentUserId;
        // HashMap.computeIfAbsent stores nothing when the helper returns null, so a null result is
        // fetched again on every call rather than cached.
        Object cached = dataMap.computeIfAbsent(localKey, f -> ModelServiceHelper.$getLimitedModelListByUser(application, currentUserId));
        if(cached instanceof Set){
            // The result is a copy, so callers can change it without altering the cached set. A
            // non-Set or missing value gives an empty set.
            modelIds = new HashSet<>((Set<Long>) cached);
        }
        return modelIds;
    }

    public static Set<Long> getEffectiveByPermModel(String entity, ApplicationTypeEnum application){
        Map<String,Object> dataMap = getDataMap(EFFECTIVE_MODEL_PERM_KEY);
        Set<Long> modelIds = new HashSet<>();
        // The key holds the application and the entity but no user.
        String localKey = EFFECTIVE_MODEL_PERM_KEY + '.' + getApplicationNum(application) + '.' + entity;
        Object cached = dataMap.computeIfAbsent(localKey, f -> FunPermissionHelper.$getEffectiveByPermModel(entity, application));
        if(cached instanceof Set){
            modelIds = new HashSet<>((Set<Long>) cached);
        }
        return modelIds;
    }

    /**
     * 校验账号，结果按线程缓存
     * @param dataSourceId
     * @param accountId
     * @return true：正确
     */
    public static boolean verifyAccountId(Long dataSourceId, String accountId) {
        Map<String,Object> dataMap = getDataMap(EPM_SHREK_CHECK_ACCOUNT_KEY);
        // If the helper gave null, nothing is cached and this default of true is returned.
        boolean verify = true;
        String localKey = EPM_SHREK_CHECK_ACCOUNT_KEY + '.' + dataSourceId + '.' + accountId;
        Object cached = dataMap.computeIfAbsent(localKey, f -> DataSourceUtils.$verifyAccountByPrivate(dataSourceId, accountId));
        if(cached instanceof Boolean){
            verify = (Boolean) cached;
        }
        return verify;
    }

    /**
     * 查询调整数据，结果按线程缓存
     * @param entity
     * @param field
     * @param filter
     * @return
     */
    public static DynamicObjectCollection getAdjustDys(String entity, String field, QFilter filter) {
        Map<String,Object> dataMap = getDataMap(EPM_DECOMPOSE_ADJUST_DATA_KEY);
        DynamicObjectCollection result = new DynamicObjectCollection();
        // The key is built from the entity, the field list and the filter text.
        String localKey = EPM_DECOMPOSE_ADJUST_DATA_KEY + '.' + entity + '.' + field + '.' + filter.toString();
        // The key uses filter.toString(), so two filters with the same text share a result. The
        // cached collection itself is returned rather than a copy, so changes a caller makes are
        // seen by later calls in the same thread.
        Object cached = dataMap.computeIfAbsent(localKey, f -> QueryServiceHelper.query(entity, field, filter.toArray()));
        if(cached instanceof DynamicObjectCollection){
            result = (DynamicObjectCollection) cached;
        }
        return result;
    }


    public static Set<String> getPermMembNumbers(String dimensionNumber, Long modelId, Long bizModelId, Long viewId, DimMembPermType permTypeEnum,
                                                 boolean needHasPerm) {
        // Resolves the current user and delegates, so it shares cache entries with explicit calls
        // for that same user.
        return getPermMembNumbers(UserUtils.getUserId(), dimensionNumber, modelId, bizModelId, viewId, permTypeEnum, needHasPerm);
    }

    /**
     *
     * @param userId
     * @param dimensionNumber
     * @param modelId
     * @param bizModelId 业务模型
     * @param viewId
     * @param permTypeEnum
     * @param needHasPerm
     * @return 没有权限控制，则返回null
     */
    public static Set<String> getPermMembNumbers(Long userId, String dimensionNumber, Long modelId, Long bizModelId, Long viewId,
                                           DimMembPermType permTypeEnum, boolean needHasPerm) {
        Map<String,Object> dataMap = getDataMap(EPM_PERM_DATA_KEY);
        // Stays null when the helper gives a non-Set or null, which keeps the documented meaning
        // of null as no permission control.
        Set<String> result = null;
        String localKey =
                EPM_PERM_DATA_KEY + '.' + userId + '.' + dimensionNumber + '.' + modelId + '.' + bizModelId + '.' + viewId + '.' + permTypeEnum + '.' + needHasPerm;
        Object cached = dataMap.computeIfAbsent(localKey,
                f -> DimMembPermHelper.getPermMembNumbers(userId, dimensionNumber, modelId, bizModelId, viewId, permTypeEnum, needHasPerm));
        if(cached instanceof Set){
            // The caller gets a copy, so the cached set cannot be changed through the returned
            // value.
            result = new HashSet<>((Set<String>) cached);
        }
        return result;
    }

    public static Set<Long> getPermMembIds(String dimensionNumber, Long modelId, Long bizModelId, Long viewId,
                                                 DimMembPermType permTypeEnum,
                                                 boolean needHasPerm) {
        Map<String,Object> dataMap = getDataMap(EPM_PERM_ID_DATA_KEY);
        Set<Long> result = null;
        // This key carries no user ID, unlike getPermMembNumbers. The first result computed in a
        // thread for these arguments is reused on later calls.
        String localKey =
                EPM_PERM_ID_DATA_KEY + '.' + dimensionNumber + '.' + modelId + '.' + bizModelId + '.' + viewId + '.' + permTypeEnum + '.' + needHasPerm;
        Object cached = dataMap.computeIfAbsent(localKey,
                f -> DimMembPermHelper.getPermMembIds(dimensionNumber, modelId, bizModelId, viewId, permTypeEnum, needHasPerm));
        if(cached instanceof Set){
            result = new HashSet<>((Set<Long>) cached);
        }
        return result;
    }


    public static DimMemberPermChecker getWritePermChecker(Long modelId, Long datasetId) {
        // Passes a null user, which shows up as the segment "null" in the checker's cache key.
        return getPermChecker(modelId, datasetId, null, DimMembPermType.WRITE);
    }

    /**
     *
     * @param modelId
     * @param datasetId
     * @return 没有权限控制，则返回null
     */
    public static DimMemberPermChecker getPermChecker(Long modelId, Long datasetId, Long userId, DimMembPermType permType) {
        Map<String,Object> dataMap = getDataMap(EPM_PERM_CHECK_DATA_KEY);
        String localKey = EPM_PERM_CHECK_DATA_KEY + '.' + modelId + '.' + datasetId + '.' + userId + '.' + permType;
        // A null checker, meaning no permission control, is not stored, so the helper runs again
        // on each such call.
        return (DimMemberPermChecker) dataMap.computeIfAbsent(localKey, f -> DimMembPermHelper.getPermChecker(modelId, datasetId, userId, permType));
    }

    /**
     * 设置模型不需要版本校验
     * @param modelId
     */
    public static void setDimNoCheckVersion(long modelId) {
        // The model ID is appended with no separator, for example model 12 gives
        // "DIM_VER_NO_CHECK_KEY12". The stored value is only a presence marker.
        String key = DIM_VER_CHECK + modelId;
        Map<String,Object> map = getDataMap(DIM_VER_CHECK);
        map.put(key, "noCheck");
    }

    /**
     * 返回模型对应版本是否需要校验维度
     * @param modelId
     * @return
     */
    public static boolean needDimCheckVersion(long modelId) {
        String key = DIM_VER_CHECK + modelId;
        Map<String, Object> map = getDataMap(DIM_VER_CHECK);
        // True unless setDimNoCheckVersion was called for this model earlier in the same thread.
        return map == null || !map.containsKey(key);
    }

    /**
     * 获取维度成员范围，结果按线程缓存
     * @param modelId
     * @param dimNumber
     * @param viewId
     * @param memNumber
     * @param range
     * @return
     */
    public static List<Member> getMemberRange(long modelId, String dimNumber, long viewId, String memNumber, int range) {
        Map<String, Object> dataMap = getDataMap(DIM_VIEW_MEM_RANGE);
        String localKey = DIM_VIEW_MEM_RANGE + '.' + modelId + '.' + dimNumber + '.' + viewId + '.' + memNumber + '.' + range;
        // The model cache is looked up only when the entry is missing. The cached list instance
        // itself is returned, so every caller in the thread shares it.
        return (List<Member>) dataMap.computeIfAbsent(localKey, f -> {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            return modelCache.getMember(dimNumber, viewId, memNumber, range);
        });
    }

    public static Set<Long> getMemberRangeIdSet(long modelId, String dimNumber, long viewId, String memNumber, int range) {
        Map<String, Object> dataMap = getDataMap(DIM_VIEW_MEM_RANGE_ID);
        String localKey = DIM_VIEW_MEM_RANGE_ID + '.' + modelId + '.' + dimNumber + '.' + viewId + '.' + memNumber + '.' + range;
        return (Set<Long>) dataMap.computeIfAbsent(localKey, f -> {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            // Collects the IDs of the same member range into a Set that is cached and returned as
            // the shared instance.
            return modelCache.getMember(dimNumber, viewId, memNumber, range).stream().map(Member::getId).collect(Collectors.toSet());
        });
    }

    /**
     * 设置导出标记
     */
    public static void setBudgetExportFlag() {
        Map<String, Object> map = getDataMap(BUDGET_EXPORT_FLAG);
        // Only presence counts. In this class only remove() clears the flag.
        map.put(BUDGET_EXPORT_FLAG, "export");
    }

    /**
     * True only after setBudgetExportFlag has been called earlier in this thread.
     */
    public static boolean budgetExporgFlag(){
        Map<String,Object> map = getDataMap(BUDGET_EXPORT_FLAG);
        return map != null && map.containsKey(BUDGET_EXPORT_FLAG);
    }

    /**
     * 是否需要校验数据权限
     * @param dimNum
     * @param modelId
     * @return
     */
    public static boolean needCheckDataPerm(String dimNum, Long modelId) {
        Map<String,Object> dataMap = getDataMap(CHECK_DATA_PARAM);
        // The key holds only the model, for example model 5 gives "CHECK_DATA_PARAM.5.". One set
        // of permission-controlled dimension numbers is built per model and then reused for every
        // dimension queried.
        String localKey = CHECK_DATA_PARAM + '.' + modelId + '.';
        Set<String> needCheckDimNums = (Set<String>) dataMap.computeIfAbsent(localKey, f -> {
            List<Dimension> permControlDim = DimMembPermUtil.getPermControlDim(modelId);
            return permControlDim.stream().map(Dimension::getNumber).collect(Collectors.toSet());
        });
        // A dimension whose number is not in that model's controlled set needs no data permission
        // check.
        return needCheckDimNums.contains(dimNum);
    }

    /**
     * 获取关联维度成员编码，结果按线程缓存
     * @param modelId
     * @param dimNumber
     * @param currPeriodId
     * @param preDimMap
     * @param supplier
     * @return
     */
    public static Set<String> getRelationMemNum(long modelId, String dimNumber,
                                                Long currPeriodId, Map<String, String> preDimMap,
                                                Supplier<Set<String>> supplier) {
        Map<String, Object> dataMap = getDataMap(DIM_REL_MEM_NUMBER);
        // Joins only the values of preDimMap, in the map's iteration order, so {a=X, b=Y} gives
        // "X.Y". Maps with different keys but the same ordered values share a cache entry.
        String preMemStr = preDimMap.values().stream().collect(Collectors.joining(String.valueOf('.')));
        String localKey = DIM_REL_MEM_NUMBER + '.' + modelId + '.' + dimNumber + '.' + currPeriodId + '.' + preMemStr;
        // Wraps the cached set in a read-only view. A null from the supplier is not stored, and
        // Collections.unmodifiableSet then throws a NullPointerException.
        return Collections.unmodifiableSet((Set<String>) dataMap.computeIfAbsent(localKey, f -> supplier.get()));
    }

    /**
     * 获取维度成员属性缓存，结果按线程缓存
     * @param modelId
     * @param dimNumber null 表示体系的所有维度
     * @param supplier
     * @return
     */
    public static List<MemberProDimensionCache> getDimMemPropCache(Long modelId, String dimNumber,
                                                                  Supplier<List<MemberProDimensionCache>> supplier) {
        Map<String, Object> dataMap = getDataMap(DIM_MEM_PROP_CACHE);
        // A null dimNumber, which means every dimension, becomes the segment "null", for example
        // "DIM_MEM_PROP_CACHE.7.null". The cached list is returned as the shared instance.
        String localKey = DIM_MEM_PROP_CACHE + '.' + modelId + '.' + dimNumber;
        // The supplier runs only on the first call for a model and dimension in this thread.
        return (List<MemberProDimensionCache>) dataMap.computeIfAbsent(localKey, f -> supplier.get());
    }
}
