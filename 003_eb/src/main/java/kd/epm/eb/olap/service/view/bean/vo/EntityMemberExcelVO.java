/*
 * Extends the base member row with one currency id field, which the entity dimension uses.
 */
package kd.epm.eb.olap.service.view.bean.vo;

/**
 * 组织维度的成员：另有本位币
 */
public class EntityMemberExcelVO extends MemberExcelVO {

    private Long currencyId;

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }
}
