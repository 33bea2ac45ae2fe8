/*
 * Names one custom dimension on an entry and one of its members. The dimension number must resolve
 * in the model and must not name a system dimension. The member number is then looked up in that
 * dimension; memberName is not used for matching.
 */
package kd.epm.eb.service.openapi.adjust.dto;

import java.io.Serializable;

/**
 * 开放接口：分录上一个自定义维度的维度编码与成员编码、名称。
 */
public class CustomDimDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;

    private String memberNumber;

    private String memberName;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
