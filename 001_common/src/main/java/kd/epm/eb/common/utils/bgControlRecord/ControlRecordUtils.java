/*
 * Builds the SELECT statement that reads budget control records, and turns each returned row into
 * a map of dimension members, user names and the amount. getSqlAppend expands every requested
 * dimension value into member ids and writes them as IN filters. Each value becomes a member plus
 * its detail children, narrowed to readable members unless the user manages the model. Problems
 * are appended as text to the caller's message buffer instead of being thrown. Business models
 * read a table named from the business model id and store their control-dimension set in a static
 * map. returnDataDimList reuses that map for each row and loads it itself on a miss. The remaining
 * helpers group period numbers by setting type, build Cartesian products and copy lists through
 * serialization.
 */
package kd.epm.eb.common.utils.bgControlRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.BgControlSettingTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BgControlRecordExt;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * All members are static; the only shared state is the logger and the per-model dimension-set map,
 * a ConcurrentHashMap, so parallel calls may read and replace entries.
 */
public class ControlRecordUtils {

    private final static Log log = LogFactory.getLog(ControlRecordUtils.class);

    /**
     * Resolves the model from the "model" entry of valueMap, matched against epm_model.shownumber.
     * Returns null when the entry is absent, is not a String, or matches no model; only the id of
     * the found row is used.
     */
    public static IModelCacheHelper getModelCache(Map<String, Object> valueMap) {
        Object modelNumber = valueMap.get("model");
        if (modelNumber instanceof String) {
            QFBuilder qfBuilder = new QFBuilder("shownumber","=",(String) modelNumber);
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("epm_model", "id,reporttype", qfBuilder.toArray());
            if(dynamicObject!=null) {
                return ModelCacheContext.getOrCreate(dynamicObject.getLong("id"));
            }
        }
        return null;
    }

    /**
     * 获取当前用户的模型权限
     *
     * @param modelId
     * @return
     */
    public static boolean isModelPer(Long modelId) {
        //调用模型权限的接口得到模型权限
        if (ModelServiceHelper.isModelManager(modelId)) {
            return true;
        }
        return false;
    }

    /**
     * Batch form of the lookup above: one query for all numbers, with the result keyed by
     * shownumber. Numbers that match no model are simply absent from the map.
     */
    public static Map<String, IModelCacheHelper> getModelCache(List<String> modelNumber) throws Exception {
        Map<String, IModelCacheHelper> numberAndModelChacheMap = new HashMap(16);
        QFBuilder qfBuilder = new QFBuilder("shownumber", "in", modelNumber);
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("epm_model", "id,reporttype,shownumber", qfBuilder.toArray());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(dynamicObject.getLong("id"));
            numberAndModelChacheMap.put(dynamicObject.getString("shownumber"), modelCacheHelper);
        }
        return numberAndModelChacheMap;
    }

    /**
     * In valueMap, each dimension number maps to one member number (String) or a List of numbers.
     * In byModel, each user-defined dimension number maps to a dotted value whose second segment
     * is the fuserdefinedid column index. bussinessModelId may be 0, in which case it is derived
     * from the Account member's dataset. Every missing or empty dimension adds text to message,
     * and the SQL is still returned, just without that dimension's filter.
     */
    public static SqlBuilder getSqlAppend(Map<String, Object> valueMap, IModelCacheHelper modelCache,
                                          Map<String, String> byModel, StringBuilder message, Long bussinessModelId) {
        // Model managers get unfiltered member ids; every other user is narrowed to readable
        // members inside getMemberIds.
        boolean perm = false;
        if (isModelPer(modelCache.getModelobj().getId())) {
            perm = true;
        }
        Object entity = valueMap.get(SysDimensionEnum.Entity.getNumber());
        // A null entity still goes through getMemberIds, which then returns an empty list, so the
        // size check further down reports it too and no forgunitid filter is written.
        if (entity == null) {
            messageByEntity(message);
        }
        List<Long> entityIds = getMemberIds(modelCache, bussinessModelId, perm, message, entity, "epm_entitymembertree", SysDimensionEnum.Entity.getNumber());
        Object account = valueMap.get(SysDimensionEnum.Account.getNumber());
        if (account == null) {
            messageByAccount(message);
        }
        List<Long> accountIds = getMemberIds(modelCache, bussinessModelId, perm, message, account, "epm_accountmembertree", SysDimensionEnum.Account.getNumber());

        SqlBuilder sqlBuilder = new SqlBuilder();
        // The filter starts with the model condition so that every later fragment can begin with "
        // and ".
        sqlBuilder.append("fmodelid = ");
        sqlBuilder.append(modelCache.getModelobj().getId().toString());
        // Only non-empty lists are written, because sqlAppend writes nothing, not even the closing
        // parenthesis, for an empty list.
        if (entityIds.size() == 0) {
            messageByEntity(message);
        } else {
            sqlBuilder.append(" and forgunitid in (");
            sqlAppend(entityIds, sqlBuilder);
        }
        if (accountIds.size() == 0) {
            messageByAccount(message);
        } else {
            sqlBuilder.append(" and faccountid in (");
            sqlAppend(accountIds, sqlBuilder);
        }

        String crTable = "";
        Map<String, DynamicObject> allDimension = Collections.emptyMap();
        // EB models keep all records in one table with year and period columns. Business models
        // use a table per business model, with a budget period column and a configured set of
        // user-defined dimensions.
        if (modelCache.getModelobj().isModelByEB()) {
            /**
             * 动态参数维度列表，eb模型时
             */
            userDefSqlByEb(valueMap, modelCache, byModel, message, sqlBuilder, perm);

            crTable = "t_eb_bgcontrolrecord";

            Object year = valueMap.get(SysDimensionEnum.Year.getNumber());
            Object period = valueMap.get(SysDimensionEnum.Period.getNumber());
            if (year == null) {
                messageByYear(message);
            }
            if (period == null) {
                messageByPeriod(message);
            }
            // Year and period members come from their own member trees; a null or unknown value
            // leaves that column unfiltered and adds a message.
            List<Long> yearId = getMemberIds(modelCache, bussinessModelId, perm, message, year, "epm_yearmembertree", SysDimensionEnum.Year.getNumber());
            List<Long> periodId = getMemberIds(modelCache, bussinessModelId, perm, message, period, "epm_periodmembertree", SysDimensionEnum.Period.getNumber());
            if (yearId.size() == 0) {
                messageByYear(message);
            } else {
                sqlBuilder.append(" and fyearid in (");
                sqlAppend(yearId, sqlBuilder);
            }
            if (periodId.size() == 0) {
                messageByPeriod(message);
            } else {
                sqlBuilder.append(" and fperiodid in (");
                sqlAppend(periodId, sqlBuilder);
            }

        } else {
            // Keeps the id as passed, possibly 0, so the dimension set can also be stored under
            // that key.
            Long requestedBussinessModelId = bussinessModelId;
            // With no business model given, it is taken from the dataset of the Account member.
            // getBussModlId puts at most one entry, so the loop assigns once. If nothing is found,
            // message is appended and the id stays 0.
            if (bussinessModelId == 0) {
                Map<Long, Long> bussModlId = getBussModlId(valueMap, modelCache);
                if (bussModlId.size() > 0) {
                    for (Map.Entry<Long, Long> entry : bussModlId.entrySet()) {
                        bussinessModelId = entry.getValue();
                    }
                } else {
                    messageByBussId(message);
                }
            }

            // This loads the dimension set for this request and keeps it per model and business
            // model. userDefSqlByBgmd, the select-column loop below and returnDataDimList read it.
            allDimension = getAllDimension(modelCache.getModelobj().getId(), bussinessModelId);
            // Example: model 9 requested with id 0 and resolved to 123 stores the same map under
            // "9_123" and "9_0", so later lookups with either id find it.
            allDimensionByModel.put(modelCache.getModelobj().getId() + "_" + bussinessModelId, allDimension);
            allDimensionByModel.put(modelCache.getModelobj().getId() + "_" + requestedBussinessModelId, allDimension);

            /**
             * 动态参数维度列表，业务模型时
             */
            userDefSqlByBgmd(valueMap, modelCache, byModel, message, sqlBuilder, perm, bussinessModelId, allDimension);
            // The table name is built from the resolved id; for example, business model 123 gives
            // t_eb_cr123.
            crTable = "t_eb_cr" + bussinessModelId;
            log.info("ControlRecordUtils:bussinessModelId:" + crTable);
            Object bgPeriod = valueMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
            if (bgPeriod == null) {
                messageByBgPeriod(message);
            }
            List<Long> bgPeriodId = getMemberIds(modelCache, bussinessModelId, perm, message, bgPeriod, "epm_bperiodmembertree", SysDimensionEnum.BudgetPeriod.getNumber());
            if (bgPeriodId.size() == 0) {
                messageByBgPeriod(message);
            } else {
                sqlBuilder.append(" and fbgperiodid in (");
                sqlAppend(bgPeriodId, sqlBuilder);
            }

        }


        SqlBuilder sql = new SqlBuilder();
        // top 30000 caps the number of rows one request can return.
        sql.append("select top 30000 fid,forgunitid,faccountid,fmetricid,famount,fcurrencyid,fversionid,fctid,fcreatorid,fcreatetime,fbiznumber,frefbizid,fbizid,fentitynumber,fserialtextjson,freqdate");
        if (modelCache.getModelobj().isModelByEB()) {
            // EB tables expose six fixed user-defined columns, and all of them are selected
            // regardless of byModel.
            sql.append(",fyearid,fperiodid,fuserdefinedid1,fuserdefinedid2,fuserdefinedid3,fuserdefinedid4,fuserdefinedid5,fuserdefinedid6");
        } else {
            sql.append(",fbgperiodid");
            // Selects a user-defined column only for dimensions present in this business model's
            // dimension set, the same test used by userDefSqlByBgmd. For example, a byModel value
            // "a.3" selects fuserdefinedid3; a value without a dot is skipped.
            Iterator<Map.Entry<String, String>> iterator = byModel.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry<String, String> userDefineMap = iterator.next();
                if (allDimension.get(userDefineMap.getKey()) != null) {
                    String[] split = userDefineMap.getValue().split("\\.");
                    if (split.length > 1) {
                        sql.append(",");
                        sql.append(String.join("","fuserdefinedid",split[1]));
                    }
                }
            }
        }
        sql.append(" from ");
        sql.append(crTable);
        sql.append(" where ");
        // The WHERE part always begins with the fmodelid condition, so the statement never ends
        // with an empty WHERE.
        sql.appendSqlBuilder(sqlBuilder);
        log.info("ControlRecordUtils:sql:" + sql);
        return sql;
    }

    /**
     * Expands member, one number or a list of numbers, into ids via getDimensionId. For
     * non-managers, ids are kept only if the read-permission set for dimMember contains them,
     * preserving getDimensionId's order. A null permission set leaves the list unfiltered; an
     * empty intersection appends a no-permission message naming dimMember.
     */
    private static List<Long> getMemberIds(IModelCacheHelper modelCache, Long bussinessModelId, boolean perm, StringBuilder message,
                                           Object member, String form, String dimMember) {
        List<Long> entityList;

        if (perm) {
            entityList = getDimensionId(modelCache, bussinessModelId, member, form, dimMember);
        } else {
            List<Long> entityId = getDimensionId(modelCache, bussinessModelId, member, form, dimMember);
            Set<Long> permEntity = DimMembPermHelper.getReadPermMembIds(dimMember, modelCache.getModelobj().getId(), bussinessModelId, null, true);
            if (permEntity == null) {
                entityList = entityId;
            } else {
                entityList = entityId.stream().filter(permEntity::contains).collect(Collectors.toList());
                if (entityList.size() == 0) {
                    message.append(ResManager.loadResFormat("无有权限%1数据，请检查。", "BGControlRecordApi_6", "epm-eb-formplugin", dimMember));
                }
            }
        }
        return entityList;
    }

    /**
     * Each messageBy helper appends one localized resource text to the shared buffer; texts
     * accumulate in call order with no separator between them.
     */
    private static void messageByBgPeriod(StringBuilder message) {
        message.append(ResManager.loadKDString("缺少预算期间维度，请检查。", "BGControlRecordApi_7", "epm-eb-formplugin"));
    }

    /**
     * Adds one IN filter per user-defined dimension that both has a value in valueMap and belongs
     * to allDimension; other byModel entries are ignored without a message. The column index is
     * the second dot-separated segment of the byModel value, so an entry without a dot adds no
     * filter even when members were found.
     */
    private static void userDefSqlByBgmd(Map<String, Object> valueMap, IModelCacheHelper modelCache,
                                         Map<String, String> byModel, StringBuilder message, SqlBuilder sqlBuilder, boolean perm, Long bussinessModelId,
                                         Map<String, DynamicObject> allDimension) {
        Iterator<Map.Entry<String, String>> iterator;
        iterator = byModel.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> userDefineMap = iterator.next();
            if (valueMap.get(userDefineMap.getKey()) != null && allDimension.get(userDefineMap.getKey()) != null) {
                List<Long> userDefinedId = getMemberIds(modelCache, bussinessModelId, perm, message, valueMap.get(userDefineMap.getKey()), "epm_userdefinedmembertree"
                        , userDefineMap.getKey());
                if (userDefinedId.size() == 0) {
                    messageByUserDef(message, userDefineMap.getKey());
                } else {
                    String[] split = userDefineMap.getValue().split("\\.");
                    if (split.length > 1) {
                        sqlBuilder.append(" and ");
                        sqlBuilder.append(String.join("","fuserdefinedid",split[1]));
                        sqlBuilder.append(" in (");
                        sqlAppend(userDefinedId, sqlBuilder);
                    }
                }
            }
        }
    }

    /**
     * Same as userDefSqlByBgmd but for EB models: there is no dimension-set check, and member
     * lookups use business model id 0.
     */
    private static void userDefSqlByEb(Map<String, Object> valueMap, IModelCacheHelper modelCache,
                                       Map<String, String> byModel, StringBuilder message, SqlBuilder sqlBuilder, boolean perm) {
        Iterator<Map.Entry<String, String>> iterator;
        iterator = byModel.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> userDefineMap = iterator.next();
            if (valueMap.get(userDefineMap.getKey()) != null) {
                List<Long> userDefinedId = getMemberIds(modelCache, 0L, perm, message, valueMap.get(userDefineMap.getKey()), "epm_userdefinedmembertree"
                        , userDefineMap.getKey());
                if (userDefinedId.size() == 0) {
                    messageByUserDef(message, userDefineMap.getKey());
                } else {
                    String[] split = userDefineMap.getValue().split("\\.");
                    if (split.length > 1) {
                        sqlBuilder.append(" and ");
                        sqlBuilder.append(String.join("","fuserdefinedid",split[1]));
                        sqlBuilder.append(" in (");
                        sqlAppend(userDefinedId, sqlBuilder);
                    }
                }
            }
        }
    }

    private static void messageByPeriod(StringBuilder message) {
        message.append(ResManager.loadKDString("缺少期间维度，请检查。", "BGControlRecordApi_5", "epm-eb-formplugin"));
    }

    private static void messageByYear(StringBuilder message) {
        message.append(ResManager.loadKDString("缺少财年维度，请检查。", "BGControlRecordApi_4", "epm-eb-formplugin"));
    }

    private static void messageByUserDef(StringBuilder message, String key) {
        message.append(ResManager.loadResFormat("缺少%1维度，请检查。", "BGControlRecordApi_8", "epm-eb-formplugin", key));
    }

    private static void messageByAccount(StringBuilder message) {
        message.append(ResManager.loadKDString("缺少科目维度，请检查。", "BGControlRecordApi_3", "epm-eb-formplugin"));
    }

    private static void messageByEntity(StringBuilder message) {
        message.append(ResManager.loadKDString("缺少组织维度，请检查。", "BGControlRecordApi_2", "epm-eb-formplugin"));
    }

    private static void messageByBussId(StringBuilder message) {
        message.append(ResManager.loadKDString("查询业务模型失败，请检查。", "BGControlRecordApi_9", "epm-eb-formplugin"));
    }

    /**
     * Returns dataset id mapped to business model id for the Account value. It reads a String
     * directly, or only the first element of a List. With no usable Account value, the map is
     * empty.
     */
    public static Map<Long, Long> getBussModlId(Map<String, Object> valueMap, IModelCacheHelper modelCache) {
        Map<Long, Long> dataSetMap = new HashMap<>(1);
        Object acc = valueMap.get("Account");
        if (acc != null) {
            if (acc instanceof String) {
                String aut = (String) acc;
                getDataSetMap(modelCache, dataSetMap, aut);
            } else if (acc instanceof List) {
                List<String> auts = (List<String>) acc;
                if (auts.size() > 0) {
                    String aut = auts.get(0);
                    getDataSetMap(modelCache, dataSetMap, aut);
                }
            }
        }
        return dataSetMap;
    }

    /**
     * Skips the Account root number itself. It first uses the dataset on the cached member
     * together with the cache's business-model mapping. Otherwise it queries the account member
     * tree and asks DatasetServiceHelper, treating a null or 0 dataset id as not found and putting
     * nothing.
     */
    private static void getDataSetMap(IModelCacheHelper modelCache, Map<Long, Long> dataSetMap, String aut) {
        if (!SysDimensionEnum.Account.getNumber().equals(aut)) {
            Member member = modelCache.getMember(SysDimensionEnum.Account.getNumber(), null, aut);
            if (member != null && member.getDatasetId() != null) {
                Long datasetId = member.getDatasetId();
                dataSetMap.put(datasetId, modelCache.getBusModelByDataSet(datasetId));
            } else {
                Long datasetId = queryDataSetId(aut, modelCache.getModelobj().getId());
                if (datasetId != null && datasetId != 0) {
                    Long bussinessModelId = DatasetServiceHelper.getInstance().queryBizmodelByDatasetId(datasetId);
                    dataSetMap.put(datasetId, bussinessModelId);
                }
            }
        }
    }

    /**
     * 获得数据集id，查询
     */

    public static Long queryDataSetId(String accountNumber, Long modelId) {
        // Returns null for a null or empty number, but 0 when no member or dataset is found, so
        // callers must test both.
        if (accountNumber == null || accountNumber.length() == 0) {
            return null;
        }
        QFilter qFilter = new QFilter("number", "=", accountNumber);
        qFilter.and(new QFilter("model", "=", modelId));
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("epm_accountmembertree", "id,dataset", qFilter.toArray());
        if (dynamicObject != null) {
            DynamicObject dataset = (DynamicObject) dynamicObject.get("dataset");
            if (dataset != null) {
                return dataset.getLong("id");
            }
        }
        //在预算模型中没用查询到科目或其数据集，则返回0
        return 0L;
    }


    /**
     * Writes the ids as a comma list and closes the parenthesis after the last one; for example,
     * [5, 7] gives "5,7)". The caller writes the opening " in (" and must pass a non-empty list,
     * since an empty one writes nothing.
     */
    public static void sqlAppend(List<Long> accountId, SqlBuilder sqlBuilder) {
        for (int i = 0; i < accountId.size(); i++) {
            sqlBuilder.append(accountId.get(i).toString());
            if (i != accountId.size() - 1) {
                sqlBuilder.append(",");
            } else {
                sqlBuilder.append(")");
            }
        }
    }


    /**
     * Dimension sets per model and business model, refreshed by getSqlAppend on the
     * business-model path.
     */
    private static final Map<String, Map<String, DynamicObject>> allDimensionByModel = new ConcurrentHashMap<>(16);

    private static Map<String, DynamicObject> getCachedDimension(Long modelId, Long bussModelId) {
        // Returns the stored dimension set, loading and storing it on first use. Entries already
        // stored by getSqlAppend are reused as they are, not reloaded.
        return allDimensionByModel.computeIfAbsent(modelId + "_" + bussModelId, k -> getAllDimension(modelId, bussModelId));
    }

    /**
     * Returns the model's dimensions that control records filter on, keyed by dimension number.
     * Dimension ids come from the entry rows of the eb_bgmcontroldimension record for this model
     * and business model. For example, a configuration listing ids 1 and 4 keeps just those two
     * epm_dimension rows.
     */
    public static Map<String, DynamicObject> getAllDimension(Long modelId, Long bussModelId) {
        QFilter qFilter = new QFilter("model", "=", modelId);
        DynamicObjectCollection docs = QueryServiceHelper.query("epm_dimension", "id,name,number", qFilter.toArray());

        Set<Long> bgmControlDimIds = new HashSet<>(10);
        Map<String, DynamicObject> doc = new HashMap<>(16);

        Collection<DynamicObject> bgmControlDims = BusinessDataServiceHelper.loadFromCache(
                "eb_bgmcontroldimension",
                new QFilter("model", "=", modelId).and("businessmodel", "=", bussModelId).toArray()).values();

        List<Set<Long>> dimIds = bgmControlDims.stream().map(p -> p.getDynamicObjectCollection("entryentity")
                .stream().map(m -> m.getLong("dimensionid")).collect(Collectors.toSet())).collect(Collectors.toList());
        // Only the first configuration record's entries are used, in the iteration order of the
        // loaded map.
        if (dimIds.size() > 0) {
            bgmControlDimIds.addAll(dimIds.get(0));
        }
        if (bgmControlDimIds.size() > 0) {
            docs.removeIf(p -> !bgmControlDimIds.contains(p.getLong("id")));
        }

        // Without a configuration, the map holds at most the Account dimension, so the
        // business-model path adds no user-defined filter or column.
        if (bgmControlDimIds.size() == 0) {
            docs.removeIf(next -> !SysDimensionEnum.Account.getNumber().equals(next.getString("number")));
        }

        // A later row with the same number replaces an earlier one.
        docs.forEach(p -> {
            DynamicObject object = doc.put(p.getString("number"), p);
        });
        return doc;
    }

    /**
     * Looks up member rows of the given dimension by number in the table named by from: a String
     * for one member, a List for several. For each member found, it returns the member's id
     * followed by its detail children's ids, taken from the cache view of bussModelId. Any other
     * type, null included, and numbers that are not found yield no ids. A member that is also a
     * detail child of another requested member is listed twice.
     */
    public static List<Long> getDimensionId(IModelCacheHelper modelCache
            , Long bussModelId, Object account, String from, String dimension) {
        List<Long> entityId = new ArrayList<>(16);
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelCache.getModelobj().getId());
        qfBuilder.add("dimension.number", "=", dimension);

        if (account instanceof List) {
            qfBuilder.add(new QFilter("number", "in", account));
            DynamicObjectCollection query = QueryServiceHelper.query(from, "id", qfBuilder.toArray());
            for (DynamicObject dynamicObject : query) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, dynamicObject.getLong("id"));
                List<Member> detailChildren = modelCache.getDetailChildren(member);
                entityId.add(member.getId());
                detailChildren.forEach(e -> entityId.add(e.getId()));
            }
        } else if (account instanceof String) {
            qfBuilder.add(new QFilter("number", "=", account));
            DynamicObject query = QueryServiceHelper.queryOne(from, "id", qfBuilder.toArray());
            if (query != null) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, query.getLong("id"));
                List<Member> detailChildren = modelCache.getDetailChildren(member);
                entityId.add(member.getId());
                detailChildren.forEach(e -> entityId.add(e.getId()));
            }
        }
        return entityId;
    }

    /**
     * Like getDimensionId, but returns numbers and does not filter on dimension number. A
     * requested member's own number is added only when it is a leaf, so a parent contributes just
     * its detail children.
     */
    public static List<String> getDimensionNumber(IModelCacheHelper modelCache
            , Long bussModelId, Object account, String from, String dimension) {
        List<String> memberNumber = new ArrayList<>(16);
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelCache.getModelobj().getId());
        if (account instanceof List) {
            qfBuilder.add(new QFilter("number", "in", account));
            DynamicObjectCollection query = QueryServiceHelper.query(from, "id", qfBuilder.toArray());
            for (DynamicObject dynamicObject : query) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, dynamicObject.getLong("id"));
                List<Member> detailChildren = modelCache.getDetailChildren(member);
                if (member.isLeaf()) {
                    memberNumber.add(member.getNumber());
                }
                detailChildren.forEach(e -> memberNumber.add(e.getNumber()));
            }
        } else if (account instanceof String) {
            qfBuilder.add(new QFilter("number", "=", account));
            DynamicObject query = QueryServiceHelper.queryOne(from, "id", qfBuilder.toArray());
            if (query != null) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, query.getLong("id"));
                List<Member> detailChildren = modelCache.getDetailChildren(member);
                if (member.isLeaf()) {
                    memberNumber.add(member.getNumber());
                }
                detailChildren.forEach(e -> memberNumber.add(e.getNumber()));

            }
        }
        return memberNumber;
    }
    /**
     * From a List, each leaf is taken as itself and each non-leaf as its detail children; a single
     * String member is taken as is, even when it has children. The numbers are then grouped by the
     * setting-type list from dealSettingType. Grouping works because the keys are ArrayLists,
     * which compare by content: numbers starting with M_Q and with Q_Q both map to [QUARTER,
     * QUARTER_ADDUP] and share one list.
     */
    public static Map<Collection<String>, List<String>> getDimensionNumberByPeriod(IModelCacheHelper modelCache
            , Long bussModelId, Object account, String from, String dimension) {
        Map<Collection<String>, List<String>> memberNumber = new HashMap<>(16);
        Collection<String> type  = null;
        List<String> list  = null;
        List<String> arrList = new ArrayList<>(16);
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelCache.getModelobj().getId());
        if (account instanceof List) {
            qfBuilder.add(new QFilter("number", "in", account));
            DynamicObjectCollection query = QueryServiceHelper.query(from, "id", qfBuilder.toArray());
            for (DynamicObject dynamicObject : query) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, dynamicObject.getLong("id"));
                if (member.isLeaf()) {
                    arrList.add(member.getNumber());
                    continue;
                }
                List<Member> detailChildren = modelCache.getDetailChildren(member);
                detailChildren.forEach(e ->arrList.add(e.getNumber()));

            }
        } else if (account instanceof String) {
            qfBuilder.add(new QFilter("number", "=", account));
            DynamicObject query = QueryServiceHelper.queryOne(from, "id", qfBuilder.toArray());
            if (query != null) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, query.getLong("id"));
                arrList.add(member.getNumber());
            }
        }
        for (String number : arrList) {
            type = dealSettingType(number);
            if (memberNumber.get(type) != null) {
                List<String> strings = memberNumber.get(type);
                strings.add(number);
                continue;
            }
            list = new ArrayList<>(16);
            list.add(number);
            memberNumber.put(type, list);
        }
        return memberNumber;
    }
    /**
     * 按预算期，同类型的期间分组
     * @param modelCache
     * @param bussModelId
     * @param account
     * @param from
     * @param dimension
     * @return
     */
    public static Map<Collection<String>, List<String>> getDimensionNumberByBudgetPeriod(IModelCacheHelper modelCache
            , Long bussModelId, Object account, String from, String dimension) {
        // For a List, each found member, not expanded to children, is grouped by
        // isExitMixturePeriod, so numbers matching none of its markers share the empty-list key. A
        // single String is keyed by dealSettingType instead, so the two input forms produce keys
        // of different shapes.
        Map<Collection<String>, List<String>> memberNumber = new HashMap<>(16);
        Collection<String> type  = null;
        List<String> list  = null;
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelCache.getModelobj().getId());
        if (account instanceof List) {
            qfBuilder.add(new QFilter("number", "in", account));
            DynamicObjectCollection query = QueryServiceHelper.query(from, "id", qfBuilder.toArray());
            for (DynamicObject dynamicObject : query) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, dynamicObject.getLong("id"));
                type = isExitMixturePeriod(member.getNumber());
                if (memberNumber.get(type) != null) {
                    List<String> strings = memberNumber.get(type);
                    strings.add(member.getNumber());
                } else {
                    list = new ArrayList<>(16);
                    list.add(member.getNumber());
                    memberNumber.put(type, list);
                }
            }
        } else if (account instanceof String) {
            qfBuilder.add(new QFilter("number", "=", account));
            DynamicObject query = QueryServiceHelper.queryOne(from, "id", qfBuilder.toArray());
            if (query != null) {
                Member member = modelCache.getMemberByAnyView(bussModelId, dimension, query.getLong("id"));
                type = dealSettingType(member.getNumber());
                list = new ArrayList<>(16);
                list.add(member.getNumber());
                memberNumber.put(type, list);
            }
        }
        return memberNumber;
    }
    /**
     * True when both collections have the same size and their elements, sorted and joined without
     * a separator, form the same string; for example, [b, a] and [a, b] both give "ab". Null on
     * either side gives false.
     */
    public static boolean isCollection(Collection<String> coll, Collection<String> collection) {
        if (coll == null || collection == null) {
            return false;
        }
         // 长度不同 肯定不是
        if (coll.size() != collection.size()) {
            return false;
        }

        return coll.stream().sorted().collect(Collectors.joining()).equals(collection.stream().sorted().collect(Collectors.joining()));
    }
    /**
     * 期间集合分类
     * @param periodNumber
     * @return
     */
    public static Collection<String> dealSettingType(String periodNumber) {
        // The checks run in this order and the first match wins, so a number starting with M_Q is
        // a quarter type even if it ends with _YearTotal. A number matching no rule falls back to
        // the month pair.
        Collection<String> type  = new ArrayList<>(2);
        if (periodNumber.startsWith("M_Q")) {
            type.add(BgControlSettingTypeEnum.QUARTER.getNumber());
            type.add(BgControlSettingTypeEnum.QUARTER_ADDUP.getNumber());
        } else if (periodNumber.startsWith("Q_Q")) {
            type.add(BgControlSettingTypeEnum.QUARTER.getNumber());
            type.add(BgControlSettingTypeEnum.QUARTER_ADDUP.getNumber());
        } else if (periodNumber.startsWith("M_HF")) {
            type.add(BgControlSettingTypeEnum.HALFYEAR.getNumber());
            type.add(BgControlSettingTypeEnum.MONTH_BY_YEAR_CURR_GROSS.getNumber());
        } else if (periodNumber.startsWith("Q_HF")) {
            type.add(BgControlSettingTypeEnum.HALFYEAR.getNumber());
            type.add(BgControlSettingTypeEnum.QUARTER_HALFYEAR_ADDUP.getNumber());
        } else if (periodNumber.endsWith("_YearTotal")) {
            type.add(BgControlSettingTypeEnum.YEAR.getNumber());
        } else if (periodNumber.startsWith("HF_")) {
            type.add(BgControlSettingTypeEnum.HALFYEAR.getNumber());
            type.add(BgControlSettingTypeEnum.HALFYEAR_ADDUP.getNumber());
        } else {
            type.add(BgControlSettingTypeEnum.MONTH.getNumber());
            type.add(BgControlSettingTypeEnum.MONTH_BY_YEAR_CURR_GROSS.getNumber());
        }
        return type;
    }

    /**
     * 判断集合里是否存在不同类型的期间
     * @param periodNumber
     * @return
     */
    public static Collection<String> isExitMixturePeriod(String periodNumber) {
        // Because the tests are chained with else-if, at most one counter becomes 1. The result is
        // QUARTER if the number contains ".Q", else HALFYEAR for ".H", else MONTH for ".M", else
        // an empty list. For example, "A.M1.Q2" gives QUARTER because ".Q" is tested first.
        Collection<String> type  = new ArrayList<>(1);
        int i = 0;
        int j = 0;
        int z = 0;
        if (periodNumber.indexOf(".Q") >= 0) {
            i++;
        } else if (periodNumber.indexOf(".H") >= 0) {
            j++;
        } else if (periodNumber.indexOf(".M") >= 0) {
            z++;
        }
        if (i != 0 && j == 0 && z == 0) {
            type.add(BgControlSettingTypeEnum.QUARTER.getNumber());
        } else if(i == 0 && j != 0 && z == 0) {
            type.add(BgControlSettingTypeEnum.HALFYEAR.getNumber());
        } else if(i == 0 && j == 0 && z != 0) {
            type.add(BgControlSettingTypeEnum.MONTH.getNumber());
        }
        return type;
    }

    /**
     * Appends to asd every Cartesian combination of the inner lists of all, taking one value per
     * list in list order; call it with index 0 and an empty temp. temp is shared across the
     * recursion, and before each later value at a level it drops the allSize - index values added
     * by this level and the levels below. Each level must therefore add exactly one value per
     * pass, which holds only when every inner list is non-empty.
     */
    public static void decare(int index, List<List<String>> all, List<String> temp, List<List<String>> asd) {
        List<String> list = all.get(index);
        int allSize = all.size();
        int removeCount = allSize - index;
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);

            if (i > 0) {// 第一次 不特殊处理，从第二次开始，要去掉上一次的结果（保证同一层级的处理一样）
                // Trace for [[a,b],[x,y]]: [a,x] is stored, x is dropped to form [a,y], then two
                // values are dropped at level 0 before b gives [b,x] and [b,y].
                for (int j = 0; j < removeCount; j++) {
                    temp.remove(temp.size() - 1);
                }
            }
            temp.add(value);
            if (index == allSize - 1) { // index = allSize-1 最终结果
                // temp keeps changing after this point, so each finished combination is stored as
                // a copy.
                List<String> copy = ControlRecordUtils.deepCopy(temp);
                asd.add(copy);
            }
            if (index < allSize - 1) {
                decare((index + 1), all, temp, asd); // 递归 index+1
            }

        }
    }

    /**
     * Copies src by writing it to a byte array with Java serialization and reading it back, so src
     * and its elements must be Serializable. Any Exception along the way, such as
     * NotSerializableException, makes it return an empty list instead. The nested blocks close
     * every stream and attach close failures to the original error as suppressed exceptions.
     */
    public static <T> List<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            Throwable byteOutError = null;

            List copied;
            try {
                ObjectOutputStream out = new ObjectOutputStream(byteOut);
                Throwable outError = null;

                try {
                    out.writeObject(src);
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
                    Throwable byteInError = null;

                    try {
                        ObjectInputStream in = new ObjectInputStream(byteIn);
                        Throwable inError = null;

                        try {
                            copied = (List)in.readObject();
                        } catch (Throwable readError) {
                            inError = readError;
                            throw readError;
                        } finally {
                            if (in != null) {
                                if (inError != null) {
                                    try {
                                        in.close();
                                    } catch (Throwable closeError) {
                                        inError.addSuppressed(closeError);
                                    }
                                } else {
                                    in.close();
                                }
                            }

                        }
                    } catch (Throwable inStreamError) {
                        byteInError = inStreamError;
                        throw inStreamError;
                    } finally {
                        if (byteIn != null) {
                            if (byteInError != null) {
                                try {
                                    byteIn.close();
                                } catch (Throwable closeError) {
                                    byteInError.addSuppressed(closeError);
                                }
                            } else {
                                byteIn.close();
                            }
                        }

                    }
                } catch (Throwable writeError) {
                    outError = writeError;
                    throw writeError;
                } finally {
                    if (out != null) {
                        if (outError != null) {
                            try {
                                out.close();
                            } catch (Throwable closeError) {
                                outError.addSuppressed(closeError);
                            }
                        } else {
                            out.close();
                        }
                    }

                }
            } catch (Throwable outStreamError) {
                byteOutError = outStreamError;
                throw outStreamError;
            } finally {
                if (byteOut != null) {
                    if (byteOutError != null) {
                        try {
                            byteOut.close();
                        } catch (Throwable closeError) {
                            byteOutError.addSuppressed(closeError);
                        }
                    } else {
                        byteOut.close();
                    }
                }

            }

            return copied;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the eb_dataset row with the given number in the model, holding its id and
     * businessmodel fields, or null when none matches.
     */
    public static DynamicObject businessmodel(String dataSetNumber, long modelId) {
        QFilter qFilter = new QFilter("number", "=", dataSetNumber);
        qFilter.and("model", "=", modelId);
        return QueryServiceHelper.queryOne("eb_dataset", "id,businessmodel", qFilter.toArray());
    }

    /**
     * Turns one result row into a map keyed by dimension number, each value holding the member's
     * id, name and number, and adds it to recordList. userNames caches user id to name across rows
     * and is filled by setName.
     */
    public static void returnDataDimList(IModelCacheHelper modelCache, Long bussModelId, Map<String, String> byModel, List<Map<String, Object>> recordList,
                                         Row dynamicObject, Map<Long, String> userNames) {
        Map<String, Object> dimensionMap = new HashMap<>(16);
        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "forgunitid", SysDimensionEnum.Entity.getNumber());
        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "faccountid", SysDimensionEnum.Account.getNumber());

        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fcurrencyid", SysDimensionEnum.Currency.getNumber());
        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fversionid", SysDimensionEnum.Version.getNumber());
        if (modelCache.getModelobj().isModelByEB()) {
            getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fyearid", SysDimensionEnum.Year.getNumber());
            getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fperiodid", SysDimensionEnum.Period.getNumber());
        } else {
            getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fbgperiodid", SysDimensionEnum.BudgetPeriod.getNumber());
        }

        if (modelCache.getModelobj().isModelByEB()) {
            // EB tables have all six user-defined columns, so every byModel entry is read; each
            // value must contain a dot, or getDimMemberByUserDef throws.
            for (Map.Entry<String, String> userMap : byModel.entrySet()) {
                getDimMemberByUserDef(modelCache, bussModelId, dynamicObject, dimensionMap, userMap);
            }
        } else {
            // On the business-model path, only user-defined dimensions in the dimension set
            // produce entries. This is the same set used to choose the selected columns, so no
            // unselected fuserdefinedid column is read.
            Map<String, DynamicObject> allDimension = getCachedDimension(modelCache.getModelobj().getId(), bussModelId);
            for (Map.Entry<String, String> userMap : byModel.entrySet()) {
                if (allDimension.get(userMap.getKey()) != null) {
                    getDimMemberByUserDef(modelCache, bussModelId, dynamicObject, dimensionMap, userMap);
                }
            }
        }

        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fctid", SysDimensionEnum.ChangeType.getNumber());
        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, "fmetricid", SysDimensionEnum.Metric.getNumber());

        // The amount is stored under the change-type member's number: a row whose change type has
        // number X gets X mapped to famount. The row's change type is also reported above as a
        // member map.
        long changetype = dynamicObject.getLong("fctid");
        Member chaMember = modelCache.getMember(SysDimensionEnum.ChangeType.getNumber(), 0l, changetype);
        if (chaMember != null) {
            dimensionMap.put(chaMember.getNumber(), dynamicObject.getBigDecimal("famount"));
        }
        // biznumber is set only when non-empty, while bizid, entitynumber and refbizid are always
        // put, possibly as null.
        String biznumber = dynamicObject.getString("fbiznumber");
        if (StringUtils.isNotEmpty(biznumber)) {
            dimensionMap.put("biznumber", biznumber);
        }
        dimensionMap.put("bizid", dynamicObject.getString("fbizid"));
        String entitynumber = dynamicObject.getString("fentitynumber");
        dimensionMap.put("entitynumber", entitynumber);
        String frefbizid = dynamicObject.getString("frefbizid");
        dimensionMap.put("refbizid", frefbizid);
        Long creator = dynamicObject.getLong("fcreatorid");
        setName(userNames, dimensionMap, creator, "creator");


        // The applier id comes from the JSON extension text. Rows without that text get no applier
        // key, unlike creator, which is always set.
        String serext = dynamicObject.getString("fserialtextjson");
        if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(serext)) {
            BgControlRecordExt ext = JSONUtils.parse(serext, BgControlRecordExt.class);
            if (ext != null) {
                setName(userNames, dimensionMap, ext.getApplierId(), "applier");
            }
        }
        Date fcreatetime = dynamicObject.getDate("fcreatetime");
        dimensionMap.put("createtime", fcreatetime);
        recordList.add(dimensionMap);
    }

    /**
     * Resolves a user name from userNames, querying bos_user and remembering the result on a miss.
     * Ids that fail IDUtils.isNotNull, or that match no user, give "". Users that are not found
     * are not remembered, so they are queried again on each row.
     */
    private static void setName(Map<Long, String> userNames, Map<String, Object> dimensionMap, Long creator, String key) {
        String username = null;
        if (IDUtils.isNotNull(creator)) {
            username = userNames.get(creator);
            if (username == null) {
                QFilter qFilter1 = new QFilter("id", "=", creator);
                DynamicObject queryOne = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "name", qFilter1.toArray());
                if (queryOne != null) {
                    username = queryOne.getString("name");
                    userNames.put(creator, username);
                }
            }
        }
        if (username != null) {
            dimensionMap.put(key, username);
        } else {
            dimensionMap.put(key, "");
        }
    }

    private static void getDimMemberByUserDef(IModelCacheHelper modelCache, Long bussModelId, Row dynamicObject, Map<String,
            Object> dimensionMap, Map.Entry<String, String> userMap) {
        // Takes the column index from the second dot segment of the byModel value; for example,
        // "a.2" reads fuserdefinedid2. A value without a dot throws
        // ArrayIndexOutOfBoundsException.
        String index = userMap.getValue().split("\\.")[1];
        String field = "fuserdefinedid" + index;
        getDimMember(modelCache, bussModelId, dimensionMap, dynamicObject, field, userMap.getKey());
    }

    public static void getDimMember(IModelCacheHelper modelCache, Long bussModelId, Map<String, Object> dimensionMap,
                                    Row dynamicObject, String fieldName, String number) {

        // A member that the cache view cannot find leaves that dimension's key out of the map
        // entirely.
        long memberId = dynamicObject.getLong(fieldName);
        Member bgMember = modelCache.getMemberByAnyView(bussModelId, number, memberId);
        if (bgMember != null) {
            Map<String, String> memberMap = new HashMap<>(3);
            memberMap.put("id", bgMember.getId().toString());
            memberMap.put("name", bgMember.getName());
            memberMap.put("number", bgMember.getNumber());

            // Only the budget period entry gets bizDate, formatted from freqdate when that column
            // is neither null nor an empty string.
            if (SysDimensionEnum.BudgetPeriod.getNumber().equals(number)) {
                if (dynamicObject.get("freqdate") != null && !"".equals(dynamicObject.get("freqdate"))) {
                    Date date = dynamicObject.getDate("freqdate");
                    memberMap.put("bizDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                }
            }
            dimensionMap.put(number, memberMap);
        }

    }

    /**
     * Returns 0 for EB models. Otherwise a dataset number in "bussinessModel" takes precedence and
     * is resolved through eb_dataset. Only when that key is absent is "bussinessModelId" read,
     * either as a String, which is parsed and throws NumberFormatException on non-numeric text, or
     * as a Long. Other types, unknown datasets, or a bussinessModel value that is present but not
     * a String all give 0, which getSqlAppend treats as "derive from Account".
     */
    public static long getBusinessModelId(Map<String, Object> valueMap, IModelCacheHelper modelCache) {
        // 单个业务模型上的数据集，businessModel 为 数据集number； bussinessModelId 为 业务模型Id

        long businessModelId = 0L;
        if (modelCache.getModelobj().isModelByEB()) {
            return businessModelId;
        }

        Object businessModel = valueMap.get("bussinessModel");
        Object businessModelIdObj = valueMap.get("bussinessModelId");
        if (businessModel != null) {
            if (businessModel instanceof String) {
                DynamicObject businessmodel = ControlRecordUtils.businessmodel((String) businessModel, modelCache.getModelobj().getId());
                if (businessmodel != null) {
                    businessModelId = businessmodel.getLong("businessmodel");
                }
            }
        } else if (businessModelIdObj != null) {
            if (businessModelIdObj instanceof String) {
                businessModelId = Long.parseLong((String) businessModelIdObj);
            } else if (businessModelIdObj instanceof Long) {
                businessModelId = (Long) businessModelIdObj;
            }
        }
        return businessModelId;
    }

}
