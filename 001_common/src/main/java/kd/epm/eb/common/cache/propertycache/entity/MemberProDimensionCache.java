/*
 * Narrows a batch loaded by MemberPropCacheService to one dimension and answers lookups on it. The
 * constructor resolves the dimension id from the model cache and keeps only that dimension's
 * properties. It then keeps only the values and relations whose property was kept, and turns
 * related member ids into member numbers through the dimension. Lookups taking a dimension number
 * return null or an empty list for any other dimension; the lookups by id or long number make no
 * dimension check. versionId is only stored and returned here.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * 一个维度的自定义属性缓存：属性、属性值、成员与属性值的关联，以及属性值关联的成员编码。
 * 属性值与关联成员的键为"属性编码!属性值编码"与属性值长编码。
 */
public class MemberProDimensionCache {

    private final Long modelId;
    private final String dimNumber;
    /**
     * Null when the model cache has no dimension with this number; then no property matches it and
     * every collection below stays empty.
     */
    private Long dimId;
    /**
     * Null until setVersionId is called.
     */
    private String versionId;
    /**
     * Taken from ModelCacheContext at construction; setModelCache can replace it, and the only
     * later reader is getPropertyValueByMemNumber.
     */
    private IModelCacheHelper modelCache;

    /**
     * LinkedHashMap keeps the order of the given lists, so lists built from these maps follow the
     * load order.
     */
    private final Map<Long, CustomProperty> properties = new LinkedHashMap<>(16);
    private final Map<Long, CustomPropertyValue> propertyValues = new LinkedHashMap<>(16);
    private final List<CustomPropRelation> propRelations = new ArrayList<>(16);
    /** key: 属性编码!属性值编码、属性值长编码 */
    private final Map<String, CustomPropertyValue> propertyValueMap;
    /** key: 属性编码!属性值编码、属性值长编码；value: 关联的成员编码 */
    private final Map<String, Set<String>> propertyValueRefMemberMap = new HashMap<>(16);

    /**
     * @param properties                 所加载维度的属性（按维度筛选本维度的）
     * @param propertyValues             所加载维度的属性值
     * @param propRelations              所加载维度的成员属性值关联
     * @param propertyValueMap           维度编码 -> (属性值键 -> 属性值)
     * @param propertyValueRefMemberMap  维度编码 -> (属性值键 -> 关联成员ID)
     */
    public MemberProDimensionCache(Long modelId, String dimNumber, List<CustomProperty> properties,
                                   List<CustomPropertyValue> propertyValues, List<CustomPropRelation> propRelations,
                                   Map<String, Map<String, CustomPropertyValue>> propertyValueMap,
                                   Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap) {
        this.modelId = modelId;
        this.dimNumber = dimNumber;
        this.modelCache = ModelCacheContext.getOrCreate(modelId);
        // The dimension is looked up once here; both dimId and the id-to-number conversion at the
        // end depend on it.
        Dimension dimension = modelCache.getDimension(dimNumber);
        this.dimId = dimension == null ? null : dimension.getId();
        if (properties != null) {
            for (CustomProperty p : properties) {
                // Comparing with dimId drops the properties of other dimensions loaded in the same
                // batch.
                if (p.getDimId() != null && p.getDimId().equals(dimId)) {
                    this.properties.put(p.getId(), p);
                }
            }
        }
        if (propertyValues != null) {
            for (CustomPropertyValue v : propertyValues) {
                // A value is kept only if its property survived the filter above, so this step
                // must follow it; values with no property are dropped.
                if (v.getProp() != null && this.properties.containsKey(v.getProp().getId())) {
                    this.propertyValues.put(v.getId(), v);
                }
            }
        }
        if (propRelations != null) {
            for (CustomPropRelation r : propRelations) {
                // Relations are matched by property id only, so a relation is kept here even when
                // its value id is not among the kept values.
                if (this.properties.containsKey(r.getPropId())) {
                    this.propRelations.add(r);
                }
            }
        }
        Map<String, CustomPropertyValue> valueMap = propertyValueMap == null ? null : propertyValueMap.get(dimNumber);
        // The dimension's inner map is used as it is, not copied, so it stays shared with the map
        // passed in; a missing entry becomes a new empty map.
        this.propertyValueMap = valueMap == null ? new HashMap<>(0) : valueMap;
        Map<String, Set<Long>> refMap = propertyValueRefMemberMap == null ? null : propertyValueRefMemberMap.get(dimNumber);
        // Without a dimension, member ids cannot be turned into numbers, so the member map stays
        // empty.
        if (refMap != null && dimension != null) {
            for (Map.Entry<String, Set<Long>> entry : refMap.entrySet()) {
                Set<String> numbers = new HashSet<>(entry.getValue().size());
                for (Long memberId : entry.getValue()) {
                    // Ids the dimension no longer has are skipped, so a key can map to an empty
                    // set.
                    Member member = dimension.getMember(memberId);
                    if (member != null) {
                        numbers.add(member.getNumber());
                    }
                }
                this.propertyValueRefMemberMap.put(entry.getKey(), numbers);
            }
        }
    }

    public Long getModelId() {
        return modelId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setModelCache(IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
    }

    private static String key(String propNum, String propValueNum) {
        // For example property COLOR and value RED give the key COLOR!RED.
        return String.join("!", propNum, propValueNum);
    }

    /**
     * 属性值键 -> 关联成员编码
     */
    public Map<String, Set<String>> getPropertyValueRefMemberMap() {
        return propertyValueRefMemberMap;
    }

    public CustomProperty getProperty(Long propId) {
        return propId == null ? null : properties.get(propId);
    }

    public CustomProperty getProperty(String dimNumber, String propNum) {
        // Calls equals on this.dimNumber, so a null argument just returns null.
        if (!this.dimNumber.equals(dimNumber)) {
            return null;
        }
        // Linear scan over this dimension's properties; the first one whose number matches wins.
        for (CustomProperty p : properties.values()) {
            if (p.getNumber().equals(propNum)) {
                return p;
            }
        }
        return null;
    }

    public CustomPropertyValue getPropertyValue(Long propValueId) {
        return propValueId == null ? null : propertyValues.get(propValueId);
    }

    public List<CustomPropertyValue> getPropertyValue(Collection<Long> propValueIds) {
        // propValueIds must not be null; unknown ids are skipped, so the result can be shorter
        // than the input.
        List<CustomPropertyValue> list = new ArrayList<>(propValueIds.size());
        for (Long id : propValueIds) {
            CustomPropertyValue v = propertyValues.get(id);
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }

    public CustomPropertyValue getPropertyValue(String dimNumber, String propNum, String propValueNum) {
        if (!this.dimNumber.equals(dimNumber) || propNum == null || propValueNum == null) {
            return null;
        }
        return propertyValueMap.get(key(propNum, propValueNum));
    }

    /**
     * 按属性值长编码取属性值
     */
    public CustomPropertyValue getPropertyValue(String longNumber) {
        // Unlike the three-argument form, this makes no dimension check and takes the long number
        // as the key directly.
        return propertyValueMap.get(longNumber);
    }

    /**
     * 成员在属性上取的属性值；成员或属性不存在、成员未设该属性时为 null
     */
    public CustomPropertyValue getPropertyValueByMemNumber(String dimNumber, String propNum, String memNumber) {
        // Both the property and the member must resolve; the member comes from the current
        // modelCache, so it follows any replacement made by setModelCache.
        CustomProperty prop = getProperty(dimNumber, propNum);
        Dimension dimension = modelCache.getDimension(dimNumber);
        Member member = dimension == null ? null : dimension.getMember(memNumber);
        if (prop == null || member == null) {
            return null;
        }
        // Linear scan of relations: the first one for this property and member decides the result,
        // and one whose value was not kept gives null.
        for (CustomPropRelation r : propRelations) {
            if (prop.getId().equals(r.getPropId()) && member.getId().equals(r.getMemberId())) {
                return propertyValues.get(r.getPropValueId());
            }
        }
        return null;
    }

    public List<CustomProperty> getPropertiesByDim(String dimNumber) {
        if (!this.dimNumber.equals(dimNumber)) {
            return Collections.emptyList();
        }
        // Returns a new list, so changing it does not touch the cache.
        return new ArrayList<>(properties.values());
    }

    public Map<Long, CustomPropertyValue> getPropertyValues() {
        // Returns the live map, not a copy.
        return propertyValues;
    }

    public List<CustomPropertyValue> getPropertyValuesByProp(Long propId) {
        List<CustomPropertyValue> list = new ArrayList<>(16);
        for (CustomPropertyValue v : propertyValues.values()) {
            // Every kept value has a non-null property, so this never meets a null property; a
            // null propId matches nothing.
            if (v.getProp().getId().equals(propId)) {
                list.add(v);
            }
        }
        return list;
    }

    public List<CustomPropertyValue> getPropertyValuesByDim(Long dimId) {
        // Compared with the resolved dimension id; when that id is null, every call returns an
        // empty list.
        if (dimId == null || !dimId.equals(this.dimId)) {
            return Collections.emptyList();
        }
        return new ArrayList<>(propertyValues.values());
    }

    public List<CustomPropRelation> getPropRelations() {
        return propRelations;
    }

    public Set<String> getRefMembers(String dimNumber, String propNumber, String propValueNumber) {
        if (!this.dimNumber.equals(dimNumber) || propNumber == null || propValueNumber == null) {
            return null;
        }
        // Returns null when no relation indexed this key, and an empty set when relations existed
        // but none of their member ids resolved.
        return propertyValueRefMemberMap.get(key(propNumber, propValueNumber));
    }

    public Set<String> getRefMembersByLongNumber(String dimNumber, String longNumber) {
        if (!this.dimNumber.equals(dimNumber)) {
            return null;
        }
        return propertyValueRefMemberMap.get(longNumber);
    }
}
