/*
 * Mutable holder for the members a function refers to in one dimension, with skip and loop flags
 * and an optional linked second reference.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Set;

/**
 * 函数引用的成员：一个维度及其成员；skip 表示函数未限定成员（不按它取数），
 * loop 表示按这些成员逐个取数；XRange 的第二组维度成员挂在 otherFuncRefMem 上。
 */
public class FunctionRefMember {

    private String dimNumber;
    private Set<String> members;
    private boolean skip;
    /**
     * Defaults to true; only a setter is declared here.
     */
    private boolean loop = true;
    /**
     * Null unless set.
     */
    private FunctionRefMember otherFuncRefMem;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Set<String> getMembers() {
        return members;
    }

    public void setMembers(Set<String> members) {
        this.members = members;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public FunctionRefMember getOtherFuncRefMem() {
        return otherFuncRefMem;
    }

    public void setOtherFuncRefMem(FunctionRefMember otherFuncRefMem) {
        this.otherFuncRefMem = otherFuncRefMem;
    }
}
