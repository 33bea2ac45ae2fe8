/*
 * Each scope maps to the string code stored for it: "1" for the whole model, "2" for referenced
 * business models.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 维度关联关系方案的影响范围（epm_dimensionrelation.affectrange）：整个体系，或所引用的业务模型。
 * 新方案默认是体系范围 "1"（见 DimRelation(Long)）。
 */
public enum DimRelationScope {

    MODEL("1"),
    BIZMODEL("2");

    private final String index;

    DimRelationScope(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
