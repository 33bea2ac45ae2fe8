/*
 * Decides from a dimension number or member tree entity name alone whether custom properties
 * apply, using only SysDimensionEnum lookups.
 */
package kd.epm.eb.common.entity.property;

import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 自定义属性工具
 */
public class CustomPropertyUtils {

    /**
     * 维度是否可定义自定义属性：组织维度与非预置（自定义）维度可以，同 Dimension.hasCustomProperty。
     *
     * @param dimNumberOrMemberModel 维度编码，或维度的成员树实体（如 epm_userdefinedmembertree）
     */
    public static boolean hasCustomProperty(String dimNumberOrMemberModel) {
        if (StringUtils.isEmpty(dimNumberOrMemberModel)) {
            return false;
        }
        SysDimensionEnum entity = SysDimensionEnum.Entity;
        if (entity.getNumber().equals(dimNumberOrMemberModel) || entity.getMemberTreemodel().equals(dimNumberOrMemberModel)) {
            return true;
        }
        // A name unknown to SysDimensionEnum by both number and member tree counts as a custom
        // dimension and returns true; a known preset dimension other than Entity returns false.
        return SysDimensionEnum.getEnumByNumber(dimNumberOrMemberModel) == null
                && SysDimensionEnum.getEnumByMemberTreemodel(dimNumberOrMemberModel) == null;
    }
}
