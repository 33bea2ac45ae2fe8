/*
 * Pairs each version-copy record status with the code stored in the record and with a localized
 * display name.
 */
package kd.epm.eb.common.enums;

/**
 * 版本复制执行记录（eb_versioncopyrecord）的状态：index 为记录的 status 字段中存的值。
 */
public enum CopyDataEnum {
    EXECUTING("1", new MultiLangEnumBridge("执行中", "CopyDataEnum_0", "epm-eb-common")),
    SUCCESS("2", new MultiLangEnumBridge("执行成功", "CopyDataEnum_1", "epm-eb-common")),
    FAILED("3", new MultiLangEnumBridge("执行失败", "CopyDataEnum_2", "epm-eb-common")),
    CANCEL("4", new MultiLangEnumBridge("已取消", "CopyDataEnum_3", "epm-eb-common"));

    private final String index;
    private final MultiLangEnumBridge name;

    CopyDataEnum(String index, MultiLangEnumBridge name) {
        this.index = index;
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        // Resolves the localized name on every call rather than caching it.
        return name.loadKDString();
    }
}
