/*
 * READ is 1 and WRITE is 2, so under the sign rule a denied read reads -1 and a denied write reads
 * -2.
 */
package kd.epm.eb.common.enums;

/**
 * 数据权限类型；权限号为正表示有权限，取负表示无权限
 */
public enum DataPermTypeEnum {
    /** 读 */
    READ(1),
    /** 写 */
    WRITE(2);

    private final int permNum;

    DataPermTypeEnum(int permNum) {
        this.permNum = permNum;
    }

    public int getPermNum() {
        return permNum;
    }
}
