/*
 * Carries the stored string code for each use; decomposition is the only use defined here, with
 * code 2.
 */
package kd.epm.eb.common.enums;

/**
 * 审计轨迹成员的用途（审计轨迹成员的 use 字段）
 */
public enum AuditTrailUseEnum {
    /**
     * 分解
     */
    DECOMPOSE("2");

    private final String code;

    AuditTrailUseEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
