/*
 * Holds one custom-dimension member of an adjustment entry: the dimension number, the member
 * number and the member name. It is plain serializable data with getters and setters and no
 * validation, so each field is null until it is set.
 */
package kd.epm.eb.common.adjust;

import java.io.Serializable;

/**
 * 调整分录上一个自定义维度的成员：维度编码与成员编码、名称。
 */
public class CustomDim implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;

    private String memberNumber;

    private String memberName;

    /**
     * Leaves every field null, for serialization or for filling through the setters.
     */
    public CustomDim() {
    }

    public CustomDim(String dimNumber, String memberNumber, String memberName) {
        this.dimNumber = dimNumber;
        this.memberNumber = memberNumber;
        this.memberName = memberName;
    }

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
