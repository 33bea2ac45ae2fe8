/*
 * Pairs each property-value range with a stored int code (10, 20 or 30) and a label that getName
 * loads in the user's language on every call. getIndex returns the code.
 */
package kd.epm.eb.common.enums;

/**
 * 按自定义属性值取成员时的范围：带该属性值的明细成员、非明细成员或全部成员（维度关联关系中使用属性的维度）。
 */
public enum PropRangeEnum {

    PROP_DETAIL(10, new MultiLangEnumBridge("属性值明细成员", "PropRangeEnum_0", "epm-eb-common")),
    PROP_NOT_DETAIL(20, new MultiLangEnumBridge("属性值非明细成员", "PropRangeEnum_1", "epm-eb-common")),
    PROP_ALL(30, new MultiLangEnumBridge("属性值所有成员", "PropRangeEnum_2", "epm-eb-common"));

    private final int index;
    private final MultiLangEnumBridge name;

    PropRangeEnum(int index, MultiLangEnumBridge name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name.loadKDString();
    }
}
