/*
 * Lists the ranges of members that can be taken starting from one member. Each range has an int
 * code, in steps of ten from 10 to 140, and a label that getName loads in the user's language on
 * every call. Codes are turned back into constants by getRangeByVal, which accepts the int or its
 * text; the text form trims and parses the text, then calls the int form. valuesByNoLevel returns
 * the ranges that need no level number.
 */
package kd.epm.eb.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员范围：从一个成员出发取哪些成员（本身、下级、明细、同级、上级、指定层级...）。
 */
public enum RangeEnum {

    ONLY(10, new MultiLangEnumBridge("本身", "RangeEnum_0", "epm-eb-common")),
    DIRECTSUB_EXCLUDE(20, new MultiLangEnumBridge("直接下级", "RangeEnum_1", "epm-eb-common")),
    DIRECTSUB(30, new MultiLangEnumBridge("本身及直接下级", "RangeEnum_2", "epm-eb-common")),
    ALL_EXCLUDE(40, new MultiLangEnumBridge("所有下级", "RangeEnum_3", "epm-eb-common")),
    ALL(50, new MultiLangEnumBridge("本身及所有下级", "RangeEnum_4", "epm-eb-common")),
    PEERS_EXCLUDE(60, new MultiLangEnumBridge("同级", "RangeEnum_5", "epm-eb-common")),
    PEERS(70, new MultiLangEnumBridge("本身及同级", "RangeEnum_6", "epm-eb-common")),
    ALL_DETAIL(80, new MultiLangEnumBridge("所有明细", "RangeEnum_7", "epm-eb-common")),
    ALL_NOTDETAIL(90, new MultiLangEnumBridge("所有非明细", "RangeEnum_8", "epm-eb-common")),
    ALL_DETAIL_INCLUDE(100, new MultiLangEnumBridge("本身及所有明细", "RangeEnum_9", "epm-eb-common")),
    ANCESTOR(110, new MultiLangEnumBridge("本身及所有上级", "RangeEnum_10", "epm-eb-common")),
    ANCESTOR_EXCLUDE(120, new MultiLangEnumBridge("所有上级", "RangeEnum_11", "epm-eb-common")),
    LEVEL(130, new MultiLangEnumBridge("本身及指定层级", "RangeEnum_12", "epm-eb-common")),
    LEVEL_EXCLUDE(140, new MultiLangEnumBridge("指定层级", "RangeEnum_13", "epm-eb-common"));

    private final int index;
    private final MultiLangEnumBridge name;

    RangeEnum(int index, MultiLangEnumBridge name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Gives the code as text, e.g. "50" for ALL, so it can be compared with stored string values.
     */
    public String getIndStr() {
        return String.valueOf(index);
    }

    public String getName() {
        return name.loadKDString();
    }

    public static RangeEnum getRangeByVal(int index) {
        // Scans every constant in order. An unknown code such as 35 matches nothing, and the
        // method returns null.
        for (RangeEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }

    /**
     * 按范围值的文本取范围；空或不是数字时为 null。
     */
    public static RangeEnum getRangeByVal(String index) {
        if (index == null || index.trim().isEmpty()) {
            return null;
        }
        try {
            // Trimming lets " 50 " resolve to ALL. Text that is not a number, such as "ALL",
            // throws NumberFormatException, which becomes null below.
            return getRangeByVal(Integer.parseInt(index.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 不按层级取的范围（除 LEVEL、LEVEL_EXCLUDE 外的所有范围）。
     */
    public static List<RangeEnum> valuesByNoLevel() {
        // The list is sized for all fourteen constants, but only twelve are added because the two
        // level ranges are skipped.
        List<RangeEnum> list = new ArrayList<>(values().length);
        for (RangeEnum e : values()) {
            if (e != LEVEL && e != LEVEL_EXCLUDE) {
                list.add(e);
            }
        }
        return list;
    }
}
