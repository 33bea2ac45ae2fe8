/*
 * Each constant carries a single-bit mask and its group. hasPerm and setPermValue test, set or
 * clear that bit on a byte value. The static helpers select types by group or test the two manager
 * bits.
 */
package kd.epm.eb.common.permission.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度成员权限类型：每种权限占权限值（byte）中的一位。
 * 读、写为数据权限（读+写 = 12），管理、分配为管理权限；DATAPERMEXTENDS 表示权限延伸到下级，不属任何分组。
 */
public enum DimMembPermType {

    DATAPERMEXTENDS((byte) 1, null),
    READ((byte) 4, PermGroupEnum.DATA),
    WRITE((byte) 8, PermGroupEnum.DATA),
    MANAGER((byte) 16, PermGroupEnum.MANAGER),
    GIVE((byte) 32, PermGroupEnum.MANAGER);

    private final byte divNum;
    private final PermGroupEnum permGroup;

    DimMembPermType(byte divNum, PermGroupEnum permGroup) {
        this.divNum = divNum;
        this.permGroup = permGroup;
    }

    public byte getDivNum() {
        return divNum;
    }

    public PermGroupEnum getPermGroup() {
        return permGroup;
    }

    public boolean isDataPerm() {
        return permGroup == PermGroupEnum.DATA;
    }

    /**
     * 权限值中是否有本权限
     */
    public boolean hasPerm(byte permVal) {
        // Example: permVal 12 & WRITE's 8 = 8, which is > 0, so true; 12 & MANAGER's 16 = 0, so
        // false. Every mask is at most 32, so the masked value is never negative.
        return (permVal & divNum) > 0;
    }

    /**
     * 在权限值上设置（或去掉）本权限
     */
    public byte setPermValue(byte permVal, boolean hasPerm) {
        // Example: setting MANAGER on 12 gives 28, and clearing READ from 12 gives 8.
        return hasPerm ? (byte) (permVal | divNum) : (byte) (permVal & ~divNum);
    }

    public static List<DimMembPermType> getPermTypeListByGroup(PermGroupEnum group) {
        List<DimMembPermType> list = new ArrayList<>(2);
        for (DimMembPermType type : values()) {
            // DATAPERMEXTENDS has no group, so it is never returned. A null group gives an empty
            // list.
            if (type.permGroup != null && type.permGroup == group) {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * 权限值中是否有非数据权限（管理或分配）
     */
    public static boolean hasNotDataPerm(byte permVal) {
        return MANAGER.hasPerm(permVal) || GIVE.hasPerm(permVal);
    }
}
