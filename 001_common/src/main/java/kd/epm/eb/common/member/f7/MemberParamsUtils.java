/*
 * Reads per-model settings for the member F7 selector from the parameter service: the selected
 * dimension ids and the long name/number display list. The results are kept in the shared Cache as
 * JSON, under a fixed prefix followed by the model id. The ...ByCache methods look in the cache
 * first; on a miss they call the loader and store its result. After a setting changes, the
 * matching clear method has to be called, or the stale value stays in the cache. Loaders log
 * exceptions and do not rethrow them. The two parseF7Params overloads build an F7Params from
 * either a raw id list or a form-style map.
 */
package kd.epm.eb.common.member.f7;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;

public class MemberParamsUtils {
    private static final Log log = LogFactory.getLog(MemberParamsUtils.class);

    public final static String SELECTED_DIMS = "selecteddims";
    public final static String LONG_NAMENUM_DISPLAY = "longnamenumdisplay";
    public final static String USER_DEFINED_DIM = "userdefineddim";
    //按年按月期间读取自定义
    public final static String PERIOD_USERDEFINE = "perioduserdefine";

    //缓存的key
    public final static String BUDGET_MEMBER_F7_PARAMS_CACHE = "BUDGET_MEMBER_F7_PARAMS_CACHE";
    public final static String BUDGET_LONG_NAMENUM_DISPLAY_PARAMS_CACHE = "BUDGET_LONG_NAMENUM_DISPLAY_PARAMS_CACHE";

    public final static Long F7PARAMS_BGMD_NODE_ID = 13L;
    public final static Long F7PARAMS_EB_NODE_ID = 15L;

    /**
     **
     * <p>方法描述：获取缓存中得 F7 参数</p>
     * * @param modelId 模型Id
     *
     * @return F7Params
     **/
    public static F7Params getF7ParamsByCache(long modelId) {
        // The cache key is the prefix with the model id appended, for example model 42 gives
        // "BUDGET_MEMBER_F7_PARAMS_CACHE42". A missing or empty cache value counts as a miss.
        String paramJson = Cache.get().get(BUDGET_MEMBER_F7_PARAMS_CACHE + modelId);

        F7Params f7Params;
        if (StringUtils.isEmpty(paramJson)) {

            //读取
            f7Params = getF7Params(modelId);
            //为null 则为空维度
            if (f7Params == null) {
                // A null result (null id, no setting, or a load error) is replaced by a params
                // object whose selectedDims is null. That object is cached like any other, so
                // later calls do not query the service again until clearF7ParamsByCache removes
                // it.
                f7Params = new F7Params(modelId,null);
            }

            //存入缓存
            Cache.get().set(BUDGET_MEMBER_F7_PARAMS_CACHE + modelId, JSON.toJSONString(f7Params));

        } else {
            f7Params = JSON.parseObject(paramJson, F7Params.class);
        }

        return f7Params;
    }

    /**
     **
     * <p>方法描述：获取缓存中得 LongNameNumDisplay 参数</p>
     * * @param modelId 模型Id
     *
     * @return java.util.List
     **/
    public static List<String>  getLongNameNumDisplayParamsByCache(long modelId) {
        // An empty list is stored as "[]", which is not empty, so an empty result is cached and is
        // not reloaded on every call.
        String paramJson = Cache.get().get(BUDGET_LONG_NAMENUM_DISPLAY_PARAMS_CACHE + modelId);

        List<String>  longNameNumDisplayParams;
        if (StringUtils.isEmpty(paramJson)) {

            //读取
            longNameNumDisplayParams = getLongNameNumDisplayParams(modelId);
            //存入缓存
            Cache.get().set(BUDGET_LONG_NAMENUM_DISPLAY_PARAMS_CACHE + modelId, SerializationUtils.toJsonString(longNameNumDisplayParams));

        } else {
            // On a cache hit, the stored JSON array is read back as a raw List and cast without a
            // type check.
            longNameNumDisplayParams = (List<String>) SerializationUtils.fromJsonString(paramJson, List.class);
        }

        return longNameNumDisplayParams;
    }


    /**
     **
     * <p>方法描述：清空缓存中的 F7 参数</p>
     * * @param modelId 模型Id
     *
     **/
    public static void clearF7ParamsByCache(long modelId) {

        // Removes only the F7 params entry; the long name/number display entry is cleared
        // separately.
        Cache.get().remove(BUDGET_MEMBER_F7_PARAMS_CACHE + modelId);

    }

    /**
     **
     * <p>方法描述：清空缓存中的 LongNameNumDisplay 参数</p>
     * * @param modelId 模型Id
     *
     **/
    public static void clearLongNameNumDisplayParamsByCache(long modelId) {

        Cache.get().remove(BUDGET_LONG_NAMENUM_DISPLAY_PARAMS_CACHE + modelId);

    }

    /**
     **
     * <p>方法描述：读取模型的 F7 参数（选中的维度）</p>
     * * @param modelId 模型Id
     *
     * @return F7Params
     **/
    public static F7Params getF7Params(long modelId) {

        // Returns null here, which getF7ParamsByCache turns into an empty-dimension params object.
        if (IDUtils.isNull(modelId)) {
            return null;
        }

        LogStats stats = new LogStats("budget-log : ");

        stats.addInfo("begin-load-f7Params.");

        F7Params f7Params = null;
        try {
            // Reads the "selecteddims" child of parameter BG029 for this model and casts it to a
            // list of ids without a type check.
            List<Long> dimValueIds = (List<Long>) ParamQueryServiceHelper.getChildValue(modelId, ParamEnum.BG029, SELECTED_DIMS);

            // A null list from the service gives a null result.
            f7Params = parseF7Params(modelId, dimValueIds);
        } catch (Exception ex) {

            // The error is logged and not rethrown, so the method returns null.
            log.error("params-parse-error", ex);

        } finally {

            // Runs after both success and failure, so the timing log is written in either case.
            stats.add("end-load-f7Params.");

            //记录下耗时
            log.info(stats.toString());

        }

        return f7Params;
    }

    /**
     **
     * <p>方法描述：获取长编码显示名称</p>
     *
     *
     * @return java.util.List
     */
    public static List<String> getLongNameNumDisplayParams(long modelId) {
        List<String> longNameNumDisplays = new ArrayList<>(16);
        if (IDUtils.isNull(modelId)) {
            return longNameNumDisplays;
        }
        String paramJson = "";
        try {
            // Splits the stored value on commas and drops empty pieces, for example "a,,b" gives
            // ["a","b"]. Pieces are not trimmed, so "a, b" keeps " b". A null value leaves the
            // list empty.
            String longNameNumDisplayParam = ParamQueryServiceHelper.getChildString(modelId, ParamEnum.BG030, LONG_NAMENUM_DISPLAY);
            if (longNameNumDisplayParam != null) {
                String[] split = longNameNumDisplayParam.split(",");
                for (String param : split) {
                    if(StringUtils.isNotEmpty(param)){
                        longNameNumDisplays.add(param);
                    }
                }
            }

        } catch (Exception ex) {

            // Returns the entries collected before the error, which may be none.
            log.error("longnamenumdisplay-params-parse-error", ex);

        }

        return longNameNumDisplays;
    }

    /**
     **
     * <p>方法描述：期间是否自定义</p>
     * @param modelId
     *
     * * @return  boolean
     */
    public static boolean isPeriodUserDefine(long modelId) {
        if (IDUtils.isNull(modelId)) {
            return false;
        }
        // Reads the "param" child of BG033 directly from the service; this value is not cached.
        return ParamQueryServiceHelper.getChildBoolean(modelId, ParamEnum.BG033, "param");
    }

    /**
     **
     * <p>方法描述：解析参数</p>
     * * @param modelId
     * * @param dimValueIds
     *
     * @return F7Params
     **/
    public static F7Params parseF7Params(Long modelId, List<Long> dimValueIds) {

        F7Params f7Params = null;
        //判空校验
        if (dimValueIds != null) {
            // Copies the ids into a HashSet, so duplicates collapse and list order is lost. The
            // map overload keeps first-seen order instead.
            f7Params = new F7Params(modelId, new HashSet<>(dimValueIds));

        }

        return f7Params;
    }


    /**
     **
     * <p>方法描述：解析参数</p>
     * * @param params
     * @return F7Params
     **/
    public static F7Params parseF7Params(Map params) {
        // Returns null unless the map has both a "model" entry and a "selecteddims" entry.
        if (params == null) {
            return null;
        }
        F7Params f7Params = null;

        Optional<Object> modelOpt = Optional.ofNullable(params.get("model"));
        //选中的维度
        Optional<Object> dimOpt = Optional.ofNullable(params.get(SELECTED_DIMS));

        //切割出参数
        if (modelOpt.isPresent() && dimOpt.isPresent()) {

            Object model = modelOpt.get();
            Object _selectedDims = dimOpt.get();

            // Stays 0 if "model" is not a map or its id cannot be converted.
            long modelId = 0L;
            try {
                if (model instanceof Map) {
                    modelId = IDUtils.toLong(((Map) model).get("id"));
                }
            } catch (Exception ex) {
                log.error("model-parse-error:" + params);
            }

            // Keeps the first-seen order of the ids and drops repeats.
            Set<Long> dimIds = new LinkedHashSet<>(32);

            try {
                if (_selectedDims instanceof List) {
                    List selectedDims = (List) _selectedDims;

                    // Each entry must be a map whose "fbasedataid" is itself a map with an "id".
                    // Entries of any other shape are skipped without logging.
                    for (Object _dimObj : selectedDims) {
                        if (_dimObj instanceof Map) {
                            Object value = ((Map) _dimObj).get("fbasedataid");

                            if (value instanceof Map) {
                                try {
                                    // A failure here skips only this dimension and logs it; the
                                    // loop goes on to the next entry.
                                    Long dimId = IDUtils.toLong(((Map) value).get("id"));
                                    if (IDUtils.isNotNull(dimId)) {
                                        dimIds.add(dimId);
                                    }
                                } catch (Exception ex) {
                                    //忽略一个维度的异常,最终查不到的 ，返回无数据
                                    log.error("dimIds-parse-error:" + JSON.toJSONString(_dimObj));
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure outside a single entry keeps the ids collected so far.
                log.error("dimIds-parse-error:" + params);
            }

            // Built even when no ids were found, so selectedDims is then an empty set rather than
            // null.
            f7Params = new F7Params(modelId, dimIds);
        }

        return f7Params;

    }

    /**
     * 类描述：模型 维度参数类，用在前后端传递参数
     */
    public static class F7Params {
        /**
         * Plain holder that is turned into JSON for the cache and for passing to the front end.
         * selectedDims can be null, from the cache fallback or a direct call, or empty, from the
         * map overload.
         */
        private long modelId;
        private Set<Long> selectedDims;

        public F7Params(long modelId, Set<Long> selectedDims) {
            this.modelId = modelId;
            // Stores the given set as-is and the getter returns that same set, so a caller that
            // changes it changes this object.
            this.selectedDims = selectedDims;
        }

        public long getModelId() {
            return modelId;
        }

        public Set<Long> getSelectedDims() {
            return selectedDims;
        }
    }


}
