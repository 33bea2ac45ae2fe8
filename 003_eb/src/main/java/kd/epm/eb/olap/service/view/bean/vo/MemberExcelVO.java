/*
 * Holds one member row as parsed from an import or an API call. Most fields are plain strings that
 * stay null unless set. transAggoprt normalises the aggregation input to a sign, and addPropValue
 * collects custom property pairs in insertion order.
 */
package kd.epm.eb.olap.service.view.bean.vo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;

/**
 * 导入（或开放接口传入）的一个维度成员。修改时为 null 的属性表示不修改。
 */
public class MemberExcelVO implements IMemberVO {

    private int rowIndex;
    private String number;
    private String showNumber;
    private String name;
    private String simpleName;
    /** 汇总方式符号（AggOprtEnum 的 sign），不认识的输入原样保留，保存前校验 */
    private String aggoprt;
    private String parentNumber;
    private String description;
    /** "1" 禁用，"0" 启用 */
    private String disable;
    /** 自定义属性编码 -> 属性值编码（空为清除该属性） */
    private final Map<String, String> propValues = new LinkedHashMap<>(4);

    @Override
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getAggoprt() {
        return aggoprt;
    }

    /**
     * 汇总方式：可传符号（+、-、~）或运算名（PLUS、SUBTRACT、SKIP）。
     */
    public void transAggoprt(String value, SaveMemberContext saveCtx) {
        // The input is first tried as a sign. If that fails, each enum name is compared ignoring
        // case, and the last match in enum order wins.
        AggOprtEnum agg = AggOprtEnum.getAggOprtEnumBySign(value);
        if (agg == null) {
            for (AggOprtEnum e : AggOprtEnum.values()) {
                if (e.getName().equalsIgnoreCase(value)) {
                    agg = e;
                }
            }
        }
        // Known input is stored as its sign, so "plus" and "+" both end up as "+". Unknown input
        // such as "x" is stored unchanged, and the save handler then rejects it.
        this.aggoprt = agg != null ? agg.getSign() : value;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisable() {
        return disable;
    }

    public void setDisable(String disable) {
        this.disable = disable;
    }

    public Map<String, String> getPropValues() {
        return propValues;
    }

    /**
     * A repeated property code overwrites the earlier value, but the entry keeps its first
     * position in the map.
     */
    public void addPropValue(String propNumber, String propValueNumber) {
        propValues.put(propNumber, propValueNumber);
    }
}
