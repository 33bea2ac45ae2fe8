/*
 * Each resource type carries its stored int code, a label that getName loads in the user's
 * language on every call, and two flags. The flags say whether the report check or the data check
 * covers that type. BizRule and ViewMember have neither flag set; Template is report only and
 * AdjustBill is data only. getByIndex turns a stored code back into a constant.
 */
package kd.epm.eb.common.enums.memberQuote;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 引用成员的资源类型：index 记在成员引用表（t_eb_memberquote.fresourcetype）中。
 * 报表类（report）的引用只在检查报表时检查，数据类（data）的引用只在检查数据时检查。
 */
public enum MemberQuoteResourceEnum {
    /** 业务规则 */
    BizRule(1, new MultiLangEnumBridge("业务规则", "MemberQuoteResourceEnum_0", "epm-eb-common"), false, false),
    /** 报表模板 */
    Template(2, new MultiLangEnumBridge("报表模板", "MemberQuoteResourceEnum_1", "epm-eb-common"), true, false),
    /** 视图成员：资源是引用了别的视图中成员的视图 */
    ViewMember(3, new MultiLangEnumBridge("视图", "MemberQuoteResourceEnum_2", "epm-eb-common"), false, false),
    /** 调整单：单据在成员上记有业务数据 */
    AdjustBill(4, new MultiLangEnumBridge("调整单", "MemberQuoteResourceEnum_3", "epm-eb-common"), false, true);

    private final int index;
    private final MultiLangEnumBridge name;
    private final boolean report;
    private final boolean data;

    MemberQuoteResourceEnum(int index, MultiLangEnumBridge name, boolean report, boolean data) {
        this.index = index;
        this.name = name;
        this.report = report;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name.loadKDString();
    }

    public boolean isReport() {
        return report;
    }

    public boolean isData() {
        return data;
    }

    /**
     * 按 index 取资源类型，没有时为 null。
     */
    public static MemberQuoteResourceEnum getByIndex(int index) {
        // Scans the four constants. A code read from the table that matches none, e.g. 5, gives
        // null, so callers must handle a missing type.
        for (MemberQuoteResourceEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }
}
