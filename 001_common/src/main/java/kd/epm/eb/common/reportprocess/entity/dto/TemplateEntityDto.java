/*
 * Value key for a template's organization range, used in hash maps and sets by
 * BaseRptProcessRequest. deleteEntity is the only field with a setter, and since it is outside
 * equals and hashCode, changing it never moves an instance within a hash structure.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import kd.epm.eb.common.enums.RangeEnum;

/**
 * 模板与组织范围：模板 id、组织 id 与组织的成员范围（RangeEnum 的 index，默认本身），以及记录中已删除、
 * 不再纳入范围的组织。相等与哈希只看模板、组织与范围。
 */
public class TemplateEntityDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long templateId;

    private Long entityId;

    private Integer entityRange;

    /**
     * 分配记录中已删除的组织（从范围中排除）
     */
    private Set<Long> deleteEntity;

    public TemplateEntityDto(Long templateId, Long entityId) {
        this(templateId, entityId, RangeEnum.ONLY.getIndex());
    }

    public TemplateEntityDto(Long templateId, Long entityId, Integer entityRange) {
        this.templateId = templateId;
        this.entityId = entityId;
        this.entityRange = entityRange;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Integer getEntityRange() {
        return entityRange;
    }

    public Set<Long> getDeleteEntity() {
        return deleteEntity;
    }

    public void setDeleteEntity(Set<Long> deleteEntity) {
        this.deleteEntity = deleteEntity;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null; fields are compared with
        // Objects.equals, so two null ids count as equal.
        if (!(obj instanceof TemplateEntityDto)) {
            return false;
        }
        TemplateEntityDto other = (TemplateEntityDto) obj;
        return Objects.equals(templateId, other.templateId) && Objects.equals(entityId, other.entityId)
                && Objects.equals(entityRange, other.entityRange);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances hash alike; e.g.
        // two DTOs for template 1 and organization 2 that differ only in deleteEntity.
        return Objects.hash(templateId, entityId, entityRange);
    }
}
