/*
 * Each storage type carries two string codes. In every constant they are equal, so getIndex and
 * getOIndex return the same text, e.g. "3" for DYNAMIC.
 */
package kd.epm.eb.common.enums;

/**
 * 成员存储类型：index 为成员实体上的取值，oIndex 为多维引擎（成员缓存）中的取值。
 */
public enum StorageTypeEnum {

    STORAGE("1", "1"),
    SHARE("2", "2"),
    DYNAMIC("3", "3"),
    /** 未指定存储类型的成员按存储处理 */
    DEFAULT("1", "1");

    private final String index;
    private final String oIndex;

    StorageTypeEnum(String index, String oIndex) {
        this.index = index;
        this.oIndex = oIndex;
    }

    public String getIndex() {
        return index;
    }

    public String getOIndex() {
        return oIndex;
    }
}
