/*
 * Picks the member object class for one dimension number. The number is fixed when the object is
 * built, and createExcelVo returns a fresh, empty object on each call.
 */
package kd.epm.eb.olap.service.view.bean.utils;

import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.olap.service.view.bean.vo.AccountMemberExcelVO;
import kd.epm.eb.olap.service.view.bean.vo.EntityMemberExcelVO;
import kd.epm.eb.olap.service.view.bean.vo.MemberExcelVO;

/**
 * 按维度创建成员对象
 */
public class MemberVoUtils {

    private final String dimNumber;

    public MemberVoUtils(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    /**
     * 组织维度为 EntityMemberExcelVO，科目维度为 AccountMemberExcelVO，其余为 MemberExcelVO
     */
    public MemberExcelVO createExcelVo() {
        // The comparison is written constant-first, so a null dimNumber does not throw. In that
        // case neither match succeeds and a plain MemberExcelVO is returned.
        if (SysDimensionEnum.Entity.getNumber().equals(dimNumber)) {
            return new EntityMemberExcelVO();
        } else if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
            return new AccountMemberExcelVO();
        }
        return new MemberExcelVO();
    }
}
