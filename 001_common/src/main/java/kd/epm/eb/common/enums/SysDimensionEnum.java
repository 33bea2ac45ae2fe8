/*
 * Links each preset dimension's code to the entity of its member tree and to that tree's table.
 * Every lookup scans the constants in declaration order and returns the first match, or null.
 * getMemberTreemodelByNumber builds on getEnumByNumber and falls back to the user-defined member
 * tree for any other code. include tells whether a code names one of these dimensions, either
 * exactly or ignoring case.
 */
package kd.epm.eb.common.enums;

/**
 * 系统预置维度：维度编码、成员树实体（成员模型）与成员树表。
 */
public enum SysDimensionEnum {

    Entity("Entity", "epm_entitymembertree", "t_eb_structofentity"),
    Account("Account", "epm_accountmembertree", "t_eb_structofaccount"),
    BudgetPeriod("BudgetPeriod", "epm_bperiodmembertree", "t_eb_structofbperiod"),
    Version("Version", "epm_versionmembertree", "t_eb_structofversion"),
    DataType("DataType", "epm_datatypemembertree", "t_eb_structofdatatype"),
    ChangeType("ChangeType", "epm_changetypemembertree", "t_eb_structofchangetype"),
    AuditTrail("AuditTrail", "epm_audittrialmembertree", "t_eb_structofaudittrial"),
    Metric("Metric", "epm_metricmembertree", "t_eb_structofmetric"),
    InternalCompany("InternalCompany", "epm_icmembertree", "t_eb_structofic"),
    Currency("Currency", "epm_currencymembertree", "t_eb_structofcurrency"),
    Year("Year", "epm_yearmembertree", "t_eb_structofyear"),
    Period("Period", "epm_periodmembertree", "t_eb_structofperiod"),
    Scenario("Scenario", "epm_scenariomembertree", "t_eb_structofscenario");

    private final String number;
    private final String memberTreemodel;
    private final String memberTreetable;

    SysDimensionEnum(String number, String memberTreemodel, String memberTreetable) {
        this.number = number;
        this.memberTreemodel = memberTreemodel;
        this.memberTreetable = memberTreetable;
    }

    public String getNumber() {
        return number;
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public String getMemberTreetable() {
        return memberTreetable;
    }

    public static SysDimensionEnum getEnumByNumber(String number) {
        for (SysDimensionEnum e : values()) {
            // The match is exact and case-sensitive, so "account" finds nothing. A null number
            // also finds nothing, because equals(null) is false.
            if (e.number.equals(number)) {
                return e;
            }
        }
        return null;
    }

    public static SysDimensionEnum getEnumByMemberTreemodel(String memberTreemodel) {
        for (SysDimensionEnum e : values()) {
            // Matches the entity name exactly. Any name not listed, including the user-defined
            // member tree, gives null.
            if (e.memberTreemodel.equals(memberTreemodel)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 维度编码对应的成员树实体；非系统维度为自定义维度成员树。
     */
    public static String getMemberTreemodelByNumber(String number) {
        SysDimensionEnum e = getEnumByNumber(number);
        // E.g. "Account" gives epm_accountmembertree, while a custom dimension code such as
        // "Project", or null, gives epm_userdefinedmembertree.
        return e != null ? e.memberTreemodel : "epm_userdefinedmembertree";
    }

    /**
     * 编码是否为系统维度
     *
     * @param number     维度编码
     * @param ignoreCase 是否忽略大小写
     */
    public static boolean include(String number, boolean ignoreCase) {
        // Null never names a system dimension, so the loop is skipped.
        if (number == null) {
            return false;
        }
        for (SysDimensionEnum e : values()) {
            // With ignoreCase set, "account" counts as Account; without it, only "Account" counts.
            if (ignoreCase ? e.number.equalsIgnoreCase(number) : e.number.equals(number)) {
                return true;
            }
        }
        return false;
    }
}
