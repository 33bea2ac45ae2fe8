/*
 * Describes one relation among dimensions of a business model: which dimensions take part, with
 * their views and property, and for each dimension the set of other dimensions it is related to.
 * The DynamicObject constructor reads the stored relation and resolves each row's dimension
 * through the model cache. It then derives the pairwise dimRelMap from dimMap. The setters replace
 * fields without rederiving anything.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;

/**
 * 维度关联关系
 */
public class DimRelation implements Serializable {

    private static final long serialVersionUID = 603712484300060983L;

    /**
     * 主键
     */
    private Long relationId;

    /**
     * 版本号
     */
    private Long version;

    /**
     * 是否启用
     */
    private Boolean status;

    /**
     * 影响范围
     */
    private String affectRange;

    /**
     * 关联维度关系描述
     */
    private Map<String, DimRelationEntry> dimMap = new LinkedHashMap<>(16);

    /**
     * 维度编码-关联维度
     */
    private Map<String, Set<String>> dimRelMap = new LinkedHashMap<>(16);

    /**
     * 引用的业务模型id
     */
    private List<Long> bizModel;

    public DimRelation() {
    }

    /**
     * A new relation starts at version 0, enabled, with affect range "1".
     */
    public DimRelation(Long relateId) {
        this.relationId = relateId;
        this.version = 0L;
        this.status = Boolean.TRUE;
        this.affectRange = "1";
    }

    public DimRelation(long modelId, DynamicObject relation) {
        // Dimension ids are resolved against this model's cache, so rows whose dimension is not
        // found there are left out of dimMap.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        this.relationId = relation.getLong("id");
        this.version = relation.getLong("version");
        this.status = relation.getBoolean("enable");
        this.affectRange = relation.getString("affectrange");

        // 维度
        DynamicObjectCollection relationEntry = relation.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : relationEntry) {
            Long dimensionId = dynamicObject.getLong("dimension_id");
            DynamicObjectCollection viewList = dynamicObject.getDynamicObjectCollection("dimviews");
            // Collects the ids of the views chosen on the row, in row order.
            List<Long> viewIds = viewList.stream().map(e -> e.getLong("fbasedataid.id")).collect(Collectors.toList());
            Long propertyId = dynamicObject.getLong("dimproperty_id");
            int seq = dynamicObject.getInt("seq");

            Dimension dimension = modelCache.getDimension(dimensionId);
            if (dimension != null) {
                String dimNumber = dimension.getNumber();
                DimRelationEntry entry = new DimRelationEntry(dimensionId, dimNumber, viewIds, propertyId);
                // Keyed by row seq, so seq 2 gives "dimension2"; two rows with the same seq keep
                // only the later one.
                dimMap.put("dimension" + seq, entry);
            }
        }
        // Links every dimension to every other one: entries A, B and C give A to {B, C}, B to {A,
        // C} and C to {A, B}. A dimension with no other distinct dimension gets no key, so a
        // relation with one dimension leaves dimRelMap empty.
        for (DimRelationEntry entry : dimMap.values()) {
            String dimNumber = entry.getDimNumber();
            for (DimRelationEntry subEntry : dimMap.values()) {
                String relDimNum = subEntry.getDimNumber();
                // Compares by number, so two rows for the same dimension never relate that
                // dimension to itself.
                if (relDimNum.equals(dimNumber)) {
                    continue;
                }
                Set<String> relDimSet = dimRelMap.computeIfAbsent(dimNumber, k -> new LinkedHashSet<>(16));
                relDimSet.add(relDimNum);
            }
        }

        // Any failure while reading business models is swallowed and leaves bizModel null, so
        // callers of getBizModel must handle null.
        try {
            // 业务模型
            this.bizModel = relation.getDynamicObjectCollection("businessmodel").stream().map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toList());
        } catch (Exception ignore) {

        }
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getAffectRange() {
        return affectRange;
    }

    public void setAffectRange(String affectRange) {
        this.affectRange = affectRange;
    }

    public Map<String, DimRelationEntry> getDimMap() {
        return dimMap;
    }

    public void setDimMap(Map<String, DimRelationEntry> dimMap) {
        // Replacing dimMap leaves dimRelMap as it was, so the two maps stay in step only if the
        // caller sets both.
        this.dimMap = dimMap;
    }

    public Map<String, Set<String>> getDimRelMap() {
        return dimRelMap;
    }

    public void setDimRelMap(Map<String, Set<String>> dimRelMap) {
        this.dimRelMap = dimRelMap;
    }

    public List<Long> getBizModel() {
        return bizModel;
    }

    public void setBizModel(List<Long> bizModel) {
        this.bizModel = bizModel;
    }
}
