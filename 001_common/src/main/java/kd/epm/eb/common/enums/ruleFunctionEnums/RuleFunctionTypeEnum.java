/*
 * Every constant's key equals its own name, e.g. Finance gives "Finance". The key type is spelled
 * java.lang.String because this enum also has a constant named String.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * 规则函数分组：每个函数属于一组，组的 key 也是函数面板上该组的编码。All 代表全部函数。
 */
public enum RuleFunctionTypeEnum {
    All("All"),
    Relation("Relation"),
    Meth("Meth"),
    Bool("Bool"),
    Finance("Finance"),
    DateFun("DateFun"),
    YearValueFun("YearValueFun"),
    String("String");

    private final java.lang.String key;

    RuleFunctionTypeEnum(java.lang.String key) {
        this.key = key;
    }

    public java.lang.String getKey() {
        return key;
    }
}
