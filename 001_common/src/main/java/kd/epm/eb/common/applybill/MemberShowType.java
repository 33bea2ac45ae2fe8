/*
 * Lists the ways a dimension member can be displayed. Each constant carries a localized label, a
 * stored code from "0" to "7", and the member property key or keys to show. Combined keys are
 * joined by "#", so NAME_NUMBER shows "number#name". getEnumByValue maps a stored code back to its
 * constant.
 */
package kd.epm.eb.common.applybill;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum MemberShowType {

    NAME(new MultiLangEnumBridge("名称","MemberShowType_0", "epm-eb-common"), "0", "name"),

    NUMBER(new MultiLangEnumBridge("编码","MemberShowType_1", "epm-eb-common"), "1", "number"),

    NAME_NUMBER(new MultiLangEnumBridge("名称及编码","MemberShowType_2", "epm-eb-common"), "2", "number#name"),

    SIMPNAME(new MultiLangEnumBridge("简称","MemberShowType_3", "epm-eb-common"), "3", "simpname"),

    SIMPNAME_NUMBER(new MultiLangEnumBridge("简称及编码","MemberShowType_4", "epm-eb-common"), "4", "simpname#number"),

    LONG_NAME(new MultiLangEnumBridge("长名称","MemberShowType_5", "epm-eb-common"), "5", "longname"),

    LONG_NUMBER(new MultiLangEnumBridge("长编码","MemberShowType_6", "epm-eb-common"), "6", "longnumber"),

    LONG_NAME_NUMBER(new MultiLangEnumBridge("长名称及长编码","MemberShowType_7", "epm-eb-common"), "7", "longname#longnumber");

    private final MultiLangEnumBridge bridge;
    private final String value;
    private final String prop;

    MemberShowType(MultiLangEnumBridge bridge, String value, String prop) {
        this.bridge = bridge;
        this.value=value;
        this.prop=prop;
    }

    /**
     * 直接返回多语言名称
     */
    public String getDesc(){
        // The label is loaded through the bridge on each call instead of being stored.
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    public String getProp() {
        return prop;
    }

    /**
     * Scans the constants in order; a null or unknown code (for example "8") returns null, so
     * callers must check for null.
     */
    public static MemberShowType getEnumByValue(String value){
        for (MemberShowType memberShowType : MemberShowType.values()) {
            if(memberShowType.getValue().equals(value)){
                return memberShowType;
            }
        }
        return null;
    }

}
