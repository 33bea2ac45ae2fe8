/*
 * Builds and shares caches of members' custom properties. getOrCreate keeps one MemberPropCache
 * per account id in a static concurrent map, built once through initMemberProp. initMemberProp
 * resolves dimension numbers to ids through the model cache, then runs three queries filtered by
 * model and those ids, for properties, values and member relations, and indexes values and related
 * member ids by dimension number under two keys each. Version strings live in the shared Cache
 * under a key of account, model and dimension; updateVersion replaces the value, so a holder
 * comparing its stored version can detect the change.
 */
package kd.epm.eb.common.cache.propertycache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.cache.Cache;

/**
 * 成员自定义属性缓存服务：每个体系一个 MemberPropCache（按账套区分），按维度从
 * eb_customproperty、eb_custompropertyvalue、eb_custompropertyrel 加载；
 * 维度属性的版本号放在共享缓存中，属性或成员变化后 updateVersion，已缓存的维度在需要校验版本时重新加载。
 */
public class MemberPropCacheService {

    private static final String VERSION_KEY = "eb.memberprop.version.";

    /**
     * Keyed by the account id from ModelCacheContext.getAcctId rather than by model id, so models
     * that give the same account id share one entry; this class never removes entries.
     */
    private static final Map<String, MemberPropCache> caches = new ConcurrentHashMap<>(16);

    /**
     * 体系的成员属性缓存
     */
    public static MemberPropCache getOrCreate(Long modelId) {
        // computeIfAbsent runs the builder at most once per key, and it passes an empty dimension
        // set, so the cache it stores starts with no property data.
        return caches.computeIfAbsent(ModelCacheContext.getAcctId(modelId),
                k -> initMemberProp(modelId, Collections.emptySet()));
    }

    /**
     * 从数据库加载指定维度的属性、属性值与成员关联，构造缓存
     */
    public static MemberPropCache initMemberProp(Long modelId, Set<String> dimNumbers) {
        // Dimension numbers the model does not know are skipped, so they yield no data rather than
        // an error; dimIds maps each id back to its number for the row loops below.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<Long, String> dimIds = new HashMap<>(dimNumbers.size());
        for (String dimNumber : dimNumbers) {
            Dimension dimension = modelCache.getDimension(dimNumber);
            if (dimension != null) {
                dimIds.put(dimension.getId(), dimNumber);
            }
        }
        List<CustomProperty> properties = new ArrayList<>(16);
        List<CustomPropertyValue> propertyValues = new ArrayList<>(16);
        List<CustomPropRelation> propRelations = new ArrayList<>(16);
        Map<String, Map<String, CustomPropertyValue>> propertyValueMap = new HashMap<>(dimNumbers.size());
        Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap = new HashMap<>(dimNumbers.size());
        // With no known dimension no query runs, and the cache is built from empty collections.
        if (!dimIds.isEmpty()) {
            // One filter array serves all three queries: rows of this model whose dimension is one
            // of the requested ids.
            QFilter[] filters = new QFilter("model", "=", modelId).and("dimension", "in", dimIds.keySet()).toArray();
            // Properties are indexed by id first so each value row can find its property, which is
            // why the property query must run before the value query.
            Map<Long, CustomProperty> props = new HashMap<>(16);
            for (DynamicObject row : QueryServiceHelper.query("eb_customproperty", "id, number, name, dimension", filters, "id")) {
                CustomProperty p = new CustomProperty(row.getLong("id"), row.getString("number"), row.getString("name"),
                        modelId, row.getLong("dimension"));
                props.put(p.getId(), p);
                properties.add(p);
            }
            Map<Long, CustomPropertyValue> values = new HashMap<>(16);
            for (DynamicObject row : QueryServiceHelper.query("eb_custompropertyvalue", "id, number, name, longnumber, property, dimension",
                    filters, "id")) {
                // props.get gives null when a value's property was not loaded; such a value is
                // still listed but is not indexed under any key.
                CustomPropertyValue v = new CustomPropertyValue(row.getLong("id"), row.getString("number"), row.getString("name"),
                        row.getString("longnumber"), props.get(row.getLong("property")));
                values.put(v.getId(), v);
                propertyValues.add(v);
                if (v.getProp() != null) {
                    // Each value goes into its dimension's map under two keys: for example
                    // property P1 and value V1 give P1!V1, and the value's long number is the
                    // second key.
                    Map<String, CustomPropertyValue> map = propertyValueMap.computeIfAbsent(dimIds.get(row.getLong("dimension")), k -> new HashMap<>(16));
                    map.put(String.join("!", v.getProp().getNumber(), v.getNumber()), v);
                    map.put(v.getLongNumber(), v);
                }
            }
            for (DynamicObject row : QueryServiceHelper.query("eb_custompropertyrel", "member, property, propertyvalue, dimension", filters)) {
                CustomPropRelation r = new CustomPropRelation(row.getLong("member"), row.getLong("property"), row.getLong("propertyvalue"));
                propRelations.add(r);
                // Relations are matched against values already loaded, so the value query must
                // come first; a relation whose value or property is unknown stays in propRelations
                // but is not indexed.
                CustomPropertyValue v = values.get(r.getPropValueId());
                if (v != null && v.getProp() != null) {
                    Map<String, Set<Long>> map = propertyValueRefMemberMap.computeIfAbsent(dimIds.get(row.getLong("dimension")), k -> new HashMap<>(16));
                    // Member ids are gathered in sets under the same two keys as the values, so a
                    // member related to one value twice appears once.
                    map.computeIfAbsent(String.join("!", v.getProp().getNumber(), v.getNumber()), k -> new HashSet<>(16)).add(r.getMemberId());
                    map.computeIfAbsent(v.getLongNumber(), k -> new HashSet<>(16)).add(r.getMemberId());
                }
            }
        }
        return new MemberPropCache(modelId, dimNumbers, properties, propertyValues, propRelations, propertyValueMap,
                propertyValueRefMemberMap);
    }

    private static String versionKey(Long modelId, Long dimensionId) {
        // The current request's account id is part of the key, so the same model and dimension in
        // different accounts keep separate versions.
        return VERSION_KEY + RequestContext.get().getAccountId() + "." + modelId + "." + dimensionId;
    }

    /**
     * 维度属性的当前版本号（共享缓存）；没有时登记一个新版本
     */
    public static String getVersion(Long modelId, Long dimensionId) {
        String key = versionKey(modelId, dimensionId);
        String version = Cache.get().get(key);
        // When no version exists yet, the current nanoTime is stored and returned, so the first
        // reader seeds the baseline that later reads compare against.
        if (version == null) {
            version = String.valueOf(System.nanoTime());
            Cache.get().set(key, version);
        }
        return version;
    }

    /**
     * 新建维度缓存时记下的版本号：即建缓存这一刻的当前版本
     */
    public static String getVersionByCache(Long modelId, Long dimensionId) {
        // Returns exactly what getVersion returns; a version stored from here differs from a later
        // getVersion only after updateVersion has run.
        return getVersion(modelId, dimensionId);
    }

    /**
     * 维度的属性或成员变化后换一个版本号，已缓存的该维度在下次校验版本时重新加载
     */
    public static void updateVersion(Long modelId, Long dimensionId) {
        // Ids that IDUtils.isNull rejects leave the stored version unchanged.
        if (IDUtils.isNull(modelId) || IDUtils.isNull(dimensionId)) {
            return;
        }
        // Overwrites without reading with a new nanoTime, so any version stored before this call
        // no longer matches.
        Cache.get().set(versionKey(modelId, dimensionId), String.valueOf(System.nanoTime()));
    }
}
