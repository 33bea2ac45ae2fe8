/*
 * Immutable holder of an organization's id, code and name, all fixed by the constructor. Null
 * values are kept as given.
 */
package kd.epm.eb.common.model;

/**
 * 业务单元（组织）：业务单据上的控制组织，编码与预算体系组织维度成员的编码对应。
 */
public class BizOrgUnit {

    private final Long id;

    private final String number;

    private final String name;

    public BizOrgUnit(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
