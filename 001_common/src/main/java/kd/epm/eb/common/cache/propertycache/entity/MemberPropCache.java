/*
 * Serves custom property definitions, property values, member-to-value relations and
 * value-to-member lookups for one model, split into per-dimension caches. Those caches sit in a
 * Guava LoadingCache keyed by dimension number or dimension ID string, and a miss builds them
 * through MemberPropCacheService. Every public lookup goes through getCache, which stores the list
 * of relevant dimension caches per thread via EpmThreadLocalUtils, drops dimensions without custom
 * properties and reloads stale entries when a version check is required. Callers then take the
 * first non-null hit or merge results across those caches, and a null dimension number means every
 * dimension of the model. The static helpers at the end turn property-value keys into member
 * objects or member numbers.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.collections4.MapUtils;
import org.jetbrains.annotations.NotNull;

public class MemberPropCache {
    private static final Log log = LogFactory.getLog(MemberPropCache.class);

    /**
     * Set only by the full constructor; the no-argument constructor leaves it null, and the loader
     * and getCache both pass it on to model and service lookups.
     */
    private Long modelId;
    private String versionId;

    /** key: 维度编码或维度ID */
    private LoadingCache<String, MemberProDimensionCache> dimensionCaches = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterAccess(2, TimeUnit.HOURS)
            .build(
                    new CacheLoader<String, MemberProDimensionCache>() {
                        // Guava calls this on a miss in get and on refresh; entries past the 1000
                        // limit or idle for two hours are evicted and rebuilt through here on the
                        // next access.
                        @Override
                        @NotNull
                        public MemberProDimensionCache load(String dimNumber) {
                            // 加载内存缓存，这里的key是维度
                            return initPropDimensionCache(dimNumber);
                        }
                    }
            );

    public MemberPropCache() {

    }

    /**
     * Builds a whole new MemberPropCache for this one key and keeps only the entry it holds under
     * the same key; if it holds none, this returns null, which Guava's LoadingCache rejects by
     * throwing.
     */
    protected MemberProDimensionCache initPropDimensionCache(String dimNumber) {
        Set<String> dimNumbers = Sets.newHashSet(dimNumber);
        MemberPropCache cache = MemberPropCacheService.initMemberProp(getModelId(), dimNumbers);
        return cache.dimensionCaches.getIfPresent(dimNumber);
    }

    /**
     * Each requested dimension gets its own MemberProDimensionCache built from the shared lists
     * and maps. When the model knows the dimension, the entry is stamped with the cached version
     * and also stored under the ID string; it is always stored under the number as passed.
     * Example: number D1 with ID 123 yields keys "123" and "D1", both pointing to the same object.
     */
    public MemberPropCache(Long modelId, @NotNull Set<String> dimensionNumbers,
                           List<CustomProperty> properties,
                           List<CustomPropertyValue> propertyValues,
                           List<CustomPropRelation> propRelations,
                           Map<String, Map<String, CustomPropertyValue>> propertyValueMap,
                           Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap) {
        this.modelId = modelId;
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        for (String dimNumber : dimensionNumbers) {
            MemberProDimensionCache dimCache = new MemberProDimensionCache(modelId, dimNumber, properties,
                    propertyValues, propRelations, propertyValueMap, propertyValueRefMemberMap);
            Dimension dimension = modelCache.getDimension(dimNumber);

            if (dimension != null) {
                dimCache.setVersionId(MemberPropCacheService.getVersionByCache(this.modelId, dimension.getId()));
                dimensionCaches.put(dimension.getId().toString(), dimCache);
            }
            // 当参数传递的是number的时候,此处需要增加一个处理
            dimensionCaches.put(dimNumber, dimCache);
        }

    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public Long getModelId() {
        return modelId;
    }

    /**
     * Wraps the per-thread list in a fresh ArrayList, so callers may change the result without
     * touching the stored list. With a non-null dimNumber the candidate set has one entry, so the
     * list holds at most one cache.
     */
    private List<MemberProDimensionCache> getCache(String dimNumber) {
        return new ArrayList<>(EpmThreadLocalUtils.getDimMemPropCache(this.modelId, dimNumber, () -> {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);

            Set<String> dimnumbers = new HashSet<>(32);
            if (dimNumber == null) {
                dimnumbers.addAll(modelCache.getDimensionMap().keySet());  // dimNumber 传null时，就是查所有维度
            } else {
                dimnumbers.add(dimNumber);
            }

            // 此处过滤下，把没有属性的维度排除出来
            Iterator<String> it = dimnumbers.iterator();
            while (it.hasNext()) {
                if (!CustomPropertyUtils.hasCustomProperty(it.next())) {
                    it.remove();
                }
            }

            List<MemberProDimensionCache> caches = new ArrayList<>(dimnumbers.size());

            for (String dNumber : dimnumbers) {
                // A number the model cannot resolve is skipped rather than loaded, so an unknown
                // dimension yields an empty list instead of an error.
                if (modelCache.getDimension(dNumber) == null) {
                    continue;
                }
                try {
                    MemberProDimensionCache cache = dimensionCaches.get(dNumber);
                    // The stored version is compared with the current one from
                    // MemberPropCacheService only when the thread asks for version checks. On a
                    // mismatch the entry is reloaded through the loader and read again, so the
                    // caller gets the rebuilt cache.
                    if (EpmThreadLocalUtils.needDimCheckVersion(modelId) && !StringUtils.equals(cache.getVersionId(), MemberPropCacheService
                            .getVersion(modelId, modelCache.getDimension(dNumber).getId()))) {
                        dimensionCaches.refresh(dNumber);
                        cache = dimensionCaches.get(dNumber);
                    }
                    // Each dimension cache is handed the model cache helper resolved for this call
                    // before it is returned.
                    cache.setModelCache(modelCache);
                    caches.add(cache);
                } catch (ExecutionException ex) {
                    log.error(ex.getMessage(), ex);
                    throw new RuntimeException(ex);
                }
            }

            return caches;

        }));

    }

    /**
     * Merges the value-to-member-numbers maps of all matching caches; on a repeated key the map
     * from the later cache in the list wins, and caches with a null map add nothing.
     */
    private Map<String, Set<String>> getPropertyValueRefMemberMap(String dimNumber) {
        Map<String, Set<String>> values = new HashMap<>(16);
        List<MemberProDimensionCache> caches = getCache(dimNumber);
        for (MemberProDimensionCache cache : caches) {
            Map<String, Set<String>> v = cache.getPropertyValueRefMemberMap();
            if (v != null) {
                values.putAll(v);
            }
        }
        return values;
    }


    // 根据属性Id取得属性对象
    public CustomProperty getProperty(Long props) {
        // A null dimension widens the search to every dimension of the model that has custom
        // properties.
        return getProperty(null, props);
    }

    // 根据维度编码和属性Id取得属性对象
    public CustomProperty getProperty(String dimNumber, Long props) {
        // Returns the first match in the order getCache lists the caches, or null when no cache
        // knows the ID.
        List<MemberProDimensionCache> caches = getCache(dimNumber);

        for (MemberProDimensionCache cache : caches) {
            CustomProperty p = cache.getProperty(props);
            if (p != null) {
                return p;
            }
        }

        return null;
    }

    /**
     * 根据维度number、属性number获得属性对象
     */
    public CustomProperty getProperty(String dimNumber, String propNum) {
        // Both numbers are required here, unlike the ID overloads, where a null dimension widens
        // the search.
        if (dimNumber == null || propNum == null) {
            return null;
        }

        List<MemberProDimensionCache> caches = getCache(dimNumber);

        for (MemberProDimensionCache cache : caches) {
            CustomProperty p = cache.getProperty(dimNumber, propNum);
            if (p != null) {
                return p;
            }
        }

        return null;
    }

    @Deprecated
    public CustomPropertyValue getPropertyValue(Long propValueId) {
        return getPropertyValue(null, propValueId);
    }

    public CustomPropertyValue getPropertyValue(String dimNumber, Long propValueId) {
        List<MemberProDimensionCache> caches = getCache(dimNumber);
        for (MemberProDimensionCache cache : caches) {
            CustomPropertyValue v = cache.getPropertyValue(propValueId);
            if (v != null) {
                return v;
            }
        }
        return null;
    }


    @Deprecated
    public List<CustomPropertyValue> getPropertyValue(Collection<Long> propValueIds) {
        // Null or empty input returns an immutable empty list before any cache is loaded;
        // otherwise every dimension with custom properties is asked and their results are
        // concatenated.
        if (propValueIds == null || propValueIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<CustomPropertyValue> props = new ArrayList<>(propValueIds.size());

        List<MemberProDimensionCache> caches = getCache(null);

        for (MemberProDimensionCache cache : caches) {
            props.addAll(cache.getPropertyValue(propValueIds));
        }

        return props;
    }


    // 取得指定维度下，属性,属性值对应的属性值对象
    public CustomPropertyValue getPropertyValue(@NotNull String dimNumber, String propNum, String propValueNum) {
        List<MemberProDimensionCache> caches = getCache(dimNumber);

        for (MemberProDimensionCache cache : caches) {
            CustomPropertyValue value = cache.getPropertyValue(dimNumber, propNum, propValueNum);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    // 根据维度编码和属性值长编码找到对应的属性值对象
    public CustomPropertyValue getPropertyValue(String dimNumber, String customPropertyValueLongNumberString) {
        // Null or empty arguments return null before any cache is loaded; otherwise the first
        // dimension cache that knows the long number answers.
        if (StringUtils.isEmpty(dimNumber) || StringUtils.isEmpty(customPropertyValueLongNumberString)) {
            return null;
        }
        List<MemberProDimensionCache> caches = getCache(dimNumber);
        for (MemberProDimensionCache cache : caches) {
            CustomPropertyValue value = cache.getPropertyValue(customPropertyValueLongNumberString);
            if (value != null) {
                return value;
            }
        }
        return null;

    }

    // 根据维度编码、属性编码、以及成员编码获得属性值对象
    public CustomPropertyValue getPropertyValueByMemNumber(String dimNumber, String propNum, String memNumber) {
        if (dimNumber == null || propNum == null || memNumber == null) {
            return null;
        }

        List<MemberProDimensionCache> caches = getCache(dimNumber);

        for (MemberProDimensionCache cache : caches) {
            CustomPropertyValue value = cache.getPropertyValueByMemNumber(dimNumber, propNum, memNumber);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    //根据维度id获得属性列表
    public List<CustomProperty> getPropertiesByDim(Long dimensionId) {
        // Turns the ID into a dimension number through the model cache and delegates, so the
        // result matches a lookup by that number.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        String dimNumber = modelCacheHelper.getDimension(dimensionId).getNumber();
        return getPropertiesByDim(dimNumber);
    }

    // 根据维度number获得属性列表
    public List<CustomProperty> getPropertiesByDim(String dimensionNumber) {
        // Concatenates the property lists of all matching caches into a new list, which is empty
        // when nothing matches.
        List<MemberProDimensionCache> caches = getCache(dimensionNumber);

        List<CustomProperty> result = new ArrayList<>(16);

        for (MemberProDimensionCache cache : caches) {
            List<CustomProperty> values = cache.getPropertiesByDim(dimensionNumber);
            if (values != null) {
                result.addAll(values);
            }
        }

        return result;
    }


    // 根据维度编码获得定义的所有属性值map
    public Map<Long, CustomPropertyValue> getPropertyValues(@NotNull String dimNumber) {
        // Combines value maps keyed by value ID into a new map; if two caches held the same ID,
        // the later one would win.
        List<MemberProDimensionCache> caches = getCache(dimNumber);

        Map<Long, CustomPropertyValue> result = new HashMap<>(16);

        for (MemberProDimensionCache cache : caches) {
            Map<Long, CustomPropertyValue> values = cache.getPropertyValues();

            if (values != null) {
                result.putAll(values);
            }
        }

        return result;
    }

    //指定的属性，对应的属性值列表
    public List<CustomPropertyValue> getPropertyValuesByProp(String dimNumber, Long propId) {
        List<MemberProDimensionCache> caches = getCache(dimNumber);

        List<CustomPropertyValue> result = new ArrayList<>(16);

        for (MemberProDimensionCache cache : caches) {
            List<CustomPropertyValue> values = cache.getPropertyValuesByProp(propId);

            if (values != null) {
                result.addAll(values);
            }
        }

        return result;
    }


    public List<CustomPropertyValue> getPropertyValuesByDim(Long dimId) {
        List<CustomPropertyValue> result = new ArrayList<>(10);
        // A null ID, or one IDUtils treats as null, returns an empty mutable list; otherwise the
        // ID picks the cache by its number and is then passed as the ID to that cache's query.
        if (IDUtils.isNull(dimId)) {
            return result;
        }
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCacheHelper.getDimension(dimId);
        List<MemberProDimensionCache> caches = getCache(dimension.getNumber());

        for (MemberProDimensionCache cache : caches) {
            List<CustomPropertyValue> list = cache.getPropertyValuesByDim(dimId);
            if (list != null) {
                result.addAll(list);
            }
        }

        return result;
    }

    //成员所关联的属性值列表
    @Deprecated
    public List<CustomPropertyValue> getPropValuesByMember(Long memberId) {
        // A null member returns an immutable empty list; otherwise relations of every dimension
        // are scanned for this member, and the distinct value IDs are resolved through the
        // all-dimension lookup.
        if (IDUtils.isNull(memberId)) {
            return Collections.emptyList();
        }

        Set<Long> propValueIds = getPropRelations(null).stream().filter(p -> memberId.equals(p.getMemberId())).map(CustomPropRelation::getPropValueId).collect(Collectors.toSet());

        return getPropertyValue(propValueIds);
    }

    // 1.先根据属性值ID列表获得成员ID再根据成员ID从维度缓存中取成员  把这个过程叫做解析 获得成员列表
    public List<Member> getMembersByPropValues(Long dimensionId, Long viewId, List<Long> propValueIds) {
        // Results for each value ID are appended without removing duplicates: a member linked to
        // values 1 and 2 appears twice when both are passed. Null or empty input returns an
        // immutable empty list.
        if (propValueIds == null || propValueIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<Member> members = new ArrayList<>(propValueIds.size());
        for (Long propValueId : propValueIds) {
            members.addAll(getMembersByPropValues(dimensionId, viewId, propValueId));
        }
        return members;
    }

    public List<Member> getMembersByPropValuesAnyView(Long dimensionId, Long busModelId, Long propValueId) {
        if (dimensionId == null || propValueId == null) {
            return Collections.emptyList();
        }

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(this.modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);
        String dimNumber = dimension.getNumber();
        // Collects the distinct IDs of members linked to this value in the dimension's relations;
        // Collectors.toSet never yields null, so only the empty case returns early below.
        Set<Long> memberIds = getPropRelations(dimNumber).stream().filter(p -> propValueId.equals(p.getPropValueId())).map(CustomPropRelation::getMemberId).collect(Collectors.toSet());

        if (memberIds == null || memberIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<Member> members = new ArrayList<>(memberIds.size());

        for (Long id : memberIds) {
            // Each ID is resolved for the given business model regardless of view, and IDs that
            // resolve to nothing are dropped.
            Member m = modelCache.getMemberByAnyView(busModelId, dimNumber, id);
            if (m != null) {
                members.add(m);
            }
        }

        // Members whose number ends with "._inv" are left out of the result.
        return members.stream().filter(e -> !e.getNumber().endsWith("._inv")).collect(Collectors.toList());
    }

    public List<Member> getMembersByPropValues(Long dimensionId, Long viewId, Long propValueId) {
        if (dimensionId == null || propValueId == null) {
            return Collections.emptyList();
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(this.modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);
        String dimNumber = dimension.getNumber();
        Set<Long> memberIds = getPropRelations(dimNumber).stream().filter(p -> propValueId.equals(p.getPropValueId())).map(CustomPropRelation::getMemberId).collect(Collectors.toSet());
        // Uses the view found for viewId when there is one, otherwise the dimension's own member
        // lookup; a null result becomes an immutable empty list, and "._inv" members are filtered
        // out as in the any-view variant.
        View view = dimension.getView(viewId);
        List<Member> members = view != null ? view.getMemberByIds(memberIds) : dimension.getMemberByIds(memberIds);
        if (members == null) {
            return Collections.emptyList();
        }

        return members.stream().filter(e -> !e.getNumber().endsWith("._inv")).collect(Collectors.toList());
    }

    public List<CustomPropRelation> getPropRelations(String dimNumber) {

        // Concatenates relations from all matching caches into a new list; with a null number this
        // covers every dimension with custom properties.
        List<CustomPropRelation> result = new ArrayList<>(16);
        List<MemberProDimensionCache> caches = getCache(dimNumber);
        for (MemberProDimensionCache cache : caches) {
            List<CustomPropRelation> values = cache.getPropRelations();
            if (values != null) {
                result.addAll(values);
            }
        }

        return result;
    }

    // 通过属性值Id获得维度成员列表
    public Set<String> getRefMemberNums(String dimNum, Long propValId) {

        //1 从属性值缓存中把属性取出来
        CustomPropertyValue customPropertyValue = getPropertyValue(dimNum, propValId);
        // Returns null, not an empty set, when the value ID is unknown in this dimension or the
        // value has no property; otherwise members are looked up by the property number and the
        // value number.
        if (customPropertyValue == null || customPropertyValue.getProp() == null) {
            return null;
        }

        // 2 根据属性number和属性值number，把关联的成员编码获得
        return getRefMembers(dimNum, customPropertyValue.getProp().getNumber(), customPropertyValue.getNumber());
    }

    public Set<String> getRefMembers(String dimNumber, String propNumber, String propValueNumber) {

        // Returns the union of the member numbers each matching cache reports, as a new set that
        // is empty when nothing matches.
        List<MemberProDimensionCache> caches = getCache(dimNumber);

        Set<String> result = new HashSet<>(16);

        for (MemberProDimensionCache cache : caches) {
            Set<String> values = cache.getRefMembers(dimNumber, propNumber, propValueNumber);
            if (values != null) {
                result.addAll(values);
            }
        }

        return result;
    }


    // 根据维度编码、长编码获取关联的成员编码
    public Set<String> getRefMembersByLongNumber(String dimNumber, String longNumber) {

        // Same union as getRefMembers, but keyed by the value's long number instead of separate
        // property and value numbers.
        List<MemberProDimensionCache> caches = getCache(dimNumber);

        Set<String> result = new HashSet<>(16);
        for (MemberProDimensionCache cache : caches) {
            Set<String> values = cache.getRefMembersByLongNumber(dimNumber, longNumber);
            if (values != null) {
                result.addAll(values);
            }
        }

        return result;

    }


    public static List<Member> getMembersByPropValues(IModelCacheHelper modelCacheHelper, MemberPropCache memberPropCache, Long viewIdLong, String dimensionNumberString, String customPropertyNumberString, String customPropertyValueNumberString) {
        if (modelCacheHelper == null || memberPropCache == null) {
            return Collections.emptyList();
        }
        // The map merges every matching cache's entries, so keys from all those caches are visible
        // here.
        Map<String, Set<String>> propertyValueRefMemberMap = memberPropCache.getPropertyValueRefMemberMap(dimensionNumberString);
        // key: 属性编码!属性值编码
        Set<String> memberNumberStringSet = propertyValueRefMemberMap.get(String.join("!", customPropertyNumberString, customPropertyValueNumberString));
        if (memberNumberStringSet == null) {
            return Collections.emptyList();
        }

        // 这里开始用memberNumber获取Member
        Dimension dimension = modelCacheHelper.getDimension(dimensionNumberString);
        // Each member number is resolved in the named dimension through viewIdLong, and numbers
        // with no member there are dropped. Example: property P1 and value V1 look up the key
        // "P1!V1".
        return memberNumberStringSet.stream().map(item -> dimension.getMember(viewIdLong, item)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public static List<Member> getMembersByPropValues(IModelCacheHelper modelCacheHelper, MemberPropCache memberPropCache, Long viewIdLong, CustomPropertyValue customPropertyValue) {
        if (customPropertyValue == null || customPropertyValue.getProp() == null) {
            return Collections.emptyList();
        }
        // Takes the dimension from the property's dimId and delegates with the property and value
        // numbers, so only a value that has a property reaches the lookup.
        Dimension dimension = modelCacheHelper.getDimension(customPropertyValue.getProp().getDimId());

        return getMembersByPropValues(modelCacheHelper, memberPropCache, viewIdLong, dimension.getNumber(), customPropertyValue.getProp().getNumber(), customPropertyValue.getNumber());
    }

    public static Set<String> getMembersByPropValues(MemberPropCache memberPropCache, String dimNumber, String customPropertyValueLongNumberString) {
        if (memberPropCache == null || StringUtils.isEmpty(dimNumber) || StringUtils.isEmpty(customPropertyValueLongNumberString)) {
            return Collections.emptySet();
        }
        // Here the merged map is read directly by the long number string. Missing arguments or an
        // empty map give an empty set, but a long number with no entry in a non-empty map returns
        // null.
        Map<String, Set<String>> propertyValueRefMemberMap = memberPropCache.getPropertyValueRefMemberMap(dimNumber);
        if (MapUtils.isEmpty(propertyValueRefMemberMap)) {
            return Collections.emptySet();
        }
        return propertyValueRefMemberMap.get(customPropertyValueLongNumberString);

    }

    // 根据属性值长编码获取属性值对象
    public static CustomPropertyValue getCustomPropertyValue(MemberPropCache memberPropCache, String dimNumber, String customPropertyValueLongNumberString) {
        // Static entry to the instance lookup by long number; memberPropCache is dereferenced
        // without a null check, so it must be non-null.
        return memberPropCache.getPropertyValue(dimNumber, customPropertyValueLongNumberString);
    }

}
