/*
 * Serializable holder of one dimension number and one member number. The no-argument constructor
 * and setters let it be filled field by field.
 */
package kd.epm.eb.common.olapdao;

import java.io.Serializable;

/**
 * 读写多维数据时固定的维度成员：该维度在每个单元格上都取这个成员。
 */
public class FixMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;

    private String memberNumber;

    public FixMember() {
    }

    public FixMember(String dimNumber, String memberNumber) {
        this.dimNumber = dimNumber;
        this.memberNumber = memberNumber;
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

    @Override
    public String toString() {
        // Joins both parts with "@": dimension Entity and member E01 give "Entity@E01", and unset
        // fields print as "null".
        return dimNumber + "@" + memberNumber;
    }
}
