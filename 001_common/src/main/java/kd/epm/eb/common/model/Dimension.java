/*
 * Holds a dimension's core fields, filled by one of three factories: from a record, a query row or
 * a cache entry. Each factory returns null for null input. The factories fill different subsets:
 * only loadFromMap sets modelId, none sets viewId, and loadFormCache leaves seq at 0 and
 * fieldMapped null. setModelId and setViewId let callers supply what their source lacked.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 维度的业务对象：ID、编码、名称、简码、成员模型。
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private String shortNumber;
    private String memberModel;
    private Long modelId;
    /**
     * A primitive, so it is 0 whenever a factory does not read dseq.
     */
    private int seq;
    private String fieldMapped;
    private Long viewId;

    public Dimension(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    /**
     * 由维度对象创建，对象中没有的字段留空
     */
    public static Dimension loadFromDynamicobject(DynamicObject object) {
        if (object == null) {
            return null;
        }
        // The id is always read. Every other field is read only if the record carries that
        // property, so a record queried with only some fields still loads without error.
        Dimension dimension = new Dimension(object.getLong("id"), null, null);
        if (object.containsProperty("number")) {
            dimension.number = object.getString("number");
        }
        if (object.containsProperty("name")) {
            dimension.name = object.getString("name");
        }
        if (object.containsProperty("shortnumber")) {
            dimension.shortNumber = object.getString("shortnumber");
        }
        if (object.containsProperty("membermodel")) {
            dimension.memberModel = object.getString("membermodel");
        }
        if (object.containsProperty("dseq")) {
            // dseq is read only when present; otherwise seq stays 0. modelId is never set on this
            // path.
            dimension.seq = object.getInt("dseq");
        }
        if (object.containsProperty("fieldmapped")) {
            dimension.fieldMapped = object.getString("fieldmapped");
        }
        return dimension;
    }

    /**
     * 由维度的查询行（键为小写字段名：id, number, name, shortnumber, dseq, fieldmapped, model.id, membermodel）创建
     */
    public static Dimension loadFromMap(Map<String, Object> row) {
        if (row == null) {
            return null;
        }
        // Values are cast to String directly, so a non-text number, name or model entry throws
        // ClassCastException. Missing keys leave nulls.
        Dimension dimension = new Dimension(IDUtils.toLong(row.get("id")), (String) row.get("number"), (String) row.get("name"));
        dimension.shortNumber = (String) row.get("shortnumber");
        dimension.memberModel = (String) row.get("membermodel");
        dimension.fieldMapped = (String) row.get("fieldmapped");
        Object seq = row.get("dseq");
        // Any Number is accepted, e.g. Integer 3 or BigDecimal 3 both give 3. A null or
        // non-numeric dseq gives 0.
        dimension.seq = seq instanceof Number ? ((Number) seq).intValue() : 0;
        // The owning model id is read from the joined key "model.id", not "model".
        dimension.modelId = IDUtils.toLong(row.get("model.id"));
        return dimension;
    }

    /**
     * 由维度缓存创建
     */
    public static Dimension loadFormCache(kd.epm.eb.common.cache.impl.Dimension cache) {
        if (cache == null) {
            return null;
        }
        // Copies only id, number, name, short code and member model from the cache entry.
        Dimension dimension = new Dimension(cache.getId(), cache.getNumber(), cache.getName());
        dimension.shortNumber = cache.getShortNumber();
        dimension.memberModel = cache.getMemberModel();
        return dimension;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    /**
     * 所属体系ID
     */
    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    /**
     * 维度在体系中的顺序号（dseq）
     */
    public int getSeq() {
        return seq;
    }

    /**
     * 维度在数据集中使用的视图（数据集所属业务模型的视图）；没有视图时为 null 或 0
     */
    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    /**
     * 维度映射的字段（自定义维度）
     */
    public String getFieldMapped() {
        return fieldMapped;
    }
}
