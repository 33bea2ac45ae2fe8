/*
 * Defines the fixed set of columns an execution analysis can show, each pairing a localized label
 * and a description with a unique number and four Boolean flags. The private factory methods build
 * the label and description bridges while the constant list is created during class
 * initialization. The bridges are turned into text only when getName or getDesc is called.
 * getColByNumber maps a stored number back to its constant.
 */
package kd.epm.eb.common.execanalyse;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum AnalysePreColType {

    /**
     * 预算编制数
     */
    BUDGET(getBudget(), "budget", getDefaultDesc(), false, true, false, true),
    /**
     * 占用数
     */
    OCCUPY(getOccupy(), "occupy", getDefaultDesc(),false, true,false,true),
    /**
     * 执行数
     */
    EXECUTE(getExecute(), "execute", getDefaultDesc(),false, true,false,true),
    /**
     * 初始化实际数
     */
    INIT_ACTUAL(getInitActual(), "initactual", getDefaultDesc(),false, true,false,true),
    /**
     * 实际数
     */
    ACTUAL(getActual(), "actual", getDefaultDesc(),false,false, false, false),

    /**
     * 预实比(实际数/预算编制数)
     */
    BUD_ACT_RATE(getBudActRate(), "budactrate", getBudgetActRateDesc(),true,false, false, false),
    /**
     * 调整在途占用数
     */
    BUD_OCCUPY(getBudOccupy(), "budoccupy", getBudOccupyDesc(), true, true, false, true),

    /**
     * 预算余额
     */
    BALANCE(getBalance(), "balance", getBudgetBalanceDesc(), true, false, false, false),

    /**
     * 范围数
     */
    AMOUNT_RANGE(getAmountRange(), "amountrange" ,getDefaultDesc(),false, false, false, false),

    /**
     * 累计数
     */
    AMOUNT_TOTAL(getAmountTotal(), "amount_total" ,getDefaultDesc(),false, false, false, false),
    /**
     * 可用预算余额
     */
    CONTROL_BALANCE(getControlBalance(), "control_balance", getBalanceDesc(), true, false, false, false),

    /**
     * 预算控制方式
     */
    CONTROL_TYPE(getControlType(), "controltype", getDefaultDesc(), false, false, true, false),

    /**
     * 考虑控制方式的占用数
     */
    CONTROL_OCCUPY(getControlOccupy(), "control_occupy", getOccupyDesc(), true, false, true, true),
    /**
     * 考虑控制方式的执行数
     */
    CONTROL_EXECUTE(getControlExecute(), "control_execute", getExecuteDesc(), true, false, true, true),
    /**
     * 考虑控制方式的实际数
     */
    CONTROL_ACTUAL(getControlActual(), "control_actual", getActualDesc(), true, false, true, false),
    /**
     * 考虑控制方式的预实比
     */
    CONTROL_BUD_ACT_RATE(getControlBudActRate(), "control_budactrate", getBudActRateDesc(), true, false, true, false),

    /**
     * Cumulative adjustment column; it and the two constants after it share the same label and
     * differ only by number and flags, and it is the only one of the three with a shown
     * description, calculation and permission checking.
     */
    TOTAL_ADJUST(getTotalAdjust(), "total_adjust", getAdjustDesc(), true, true, false, true),

    /**
     * Sub-column of the cumulative adjustment with every flag false, so it shows no description
     * and takes no part in calculation or permission checks.
     */
    TOTAL_ADJUST_ADJUST(getTotalAdjust(), "total_adjust_adjust", getDefaultDesc(), false, false, false, false),

    /**
     * Second sub-column under the same label; its number differs from the previous one only in its
     * last segment, so lookups must use the exact string.
     */
    TOTAL_ADJUST_ADJPST(getTotalAdjust(), "total_adjust_adjpst", getDefaultDesc(), false, false, false, false);


    /**
     * Held as a bridge and resolved by loadKDString on each getName call rather than stored as
     * text.
     */
    MultiLangEnumBridge name;
    /**
     * Key used by getColByNumber; every constant has a distinct value, so a lookup matches at most
     * one constant.
     */
    String number;
    /**
     * Every constant built with getDefaultDesc has showDesc false, while every constant with
     * showDesc true has its own description bridge.
     */
    MultiLangEnumBridge desc;
    //是否展示说明信息
    Boolean showDesc;
    /**
     * 是否可以进行表格计算
     */
    Boolean canCalculate;
    /**
     * 是否对应预算控制方式维度多选
     */
    Boolean controlRefCol;
    /**
     * 是否查询数据权限
     */
    Boolean checkPerm;


    /**
     * Stores the arguments as given, in the order name, number, desc, showDesc, canCalculate,
     * controlRefCol, checkPerm; every constant passes Boolean literals, so the flag getters never
     * return null.
     */
    AnalysePreColType(MultiLangEnumBridge name, String number, MultiLangEnumBridge desc, Boolean showDesc, Boolean canCalculate,
                      Boolean controlRefCol, Boolean checkPerm) {
        this.name = name;
        this.number = number;
        this.desc = desc;
        this.showDesc = showDesc;
        this.canCalculate = canCalculate;
        this.controlRefCol = controlRefCol;
        this.checkPerm = checkPerm;
    }

    public String getName(){
        return name.loadKDString();
    }

    public String getDesc(){
        return desc.loadKDString();
    }

    public Boolean getShowDesc() {
        return showDesc;
    }

    public Boolean getCanCalculate() {
        return canCalculate;
    }

    public Boolean getControlRefCol() {
        return controlRefCol;
    }

    public Boolean getCheckPerm() {
        return checkPerm;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Linear scan over values() using case-sensitive equals on each number; returns null when
     * nothing matches, including for a null argument, so callers must check. For example
     * "budoccupy" gives BUD_OCCUPY while "BudOccupy" gives null.
     */
    public static AnalysePreColType getColByNumber(String number){
        for (AnalysePreColType value : AnalysePreColType.values()) {
            if(value.getNumber().equals(number)){
                return value;
            }
        }
        return null;
    }

    /**
     * Each factory builds a new bridge from the default text, the resource key and the resource
     * group, and runs once for each use in the constant list during class initialization.
     */
    private static MultiLangEnumBridge getBudget() {
        return new MultiLangEnumBridge("预算编制数", "AnalysePreColType_0", "epm-eb-common"); 
    }

    private static MultiLangEnumBridge getOccupy() {
        return new MultiLangEnumBridge("占用数", "AnalysePreColType_1", "epm-eb-common");
    }

    private static MultiLangEnumBridge getExecute() {
        return new MultiLangEnumBridge("执行数", "AnalysePreColType_2", "epm-eb-common");
    }

    private static MultiLangEnumBridge getInitActual() {
        return new MultiLangEnumBridge("初始化实际数", "AnalysePreColType_3", "epm-eb-common");
    }

    private static MultiLangEnumBridge getActual() {
        return new MultiLangEnumBridge("实际数", "AnalysePreColType_4", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBudActRate() {
        return new MultiLangEnumBridge("预实比", "AnalysePreColType_5", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBudOccupy() {
        return new MultiLangEnumBridge("调整在途占用数", "AnalysePreColType_6", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBalance() {
        return new MultiLangEnumBridge("预算余额", "AnalysePreColType_7", "epm-eb-common");
    }

    private static MultiLangEnumBridge getAmountRange() {
        return new MultiLangEnumBridge("累计数", "AnalysePreColType_8", "epm-eb-common");
    }

    private static MultiLangEnumBridge getAmountTotal() {
        return new MultiLangEnumBridge("累计数", "AnalysePreColType_8", "epm-eb-common");
    }

    /**
     * Shared by every constant without an explanation; each such constant gets its own new bridge
     * from this call.
     */
    private static MultiLangEnumBridge getDefaultDesc() {
        return new MultiLangEnumBridge("", "", "");
    }

    private static MultiLangEnumBridge getControlBalance() {
        return new MultiLangEnumBridge("可用预算余额", "AnalysePreColType_9", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlType() {
        return new MultiLangEnumBridge("预算控制方式", "AnalysePreColType_10", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlOccupy() {
        return new MultiLangEnumBridge("占用数*", "AnalysePreColType_11", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlExecute() {
        return new MultiLangEnumBridge("执行数*", "AnalysePreColType_12", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlActual() {
        return new MultiLangEnumBridge("实际数*", "AnalysePreColType_13", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlBudActRate() {
        return new MultiLangEnumBridge("预实比*", "AnalysePreColType_14", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTotalAdjust() {
        return new MultiLangEnumBridge("累计调整数", "AnalysePreColType_15", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBudOccupyDesc() {
        return new MultiLangEnumBridge("通过调整调剂单对预算调减的在途数据会显示在这里，可以通过基础设置打开/关闭此功能。","AnalysePreColType_22", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBalanceDesc() {
        return new MultiLangEnumBridge("考虑控制方式计算的可用预算余额","AnalysePreColType_16", "epm-eb-common");
    }

    private static MultiLangEnumBridge getOccupyDesc() {
        return new MultiLangEnumBridge("考虑控制方式计算得出的占用数","AnalysePreColType_17", "epm-eb-common");
    }

    private static MultiLangEnumBridge getExecuteDesc() {
        return new MultiLangEnumBridge("考虑控制方式计算得出的执行数","AnalysePreColType_18", "epm-eb-common");
    }

    private static MultiLangEnumBridge getActualDesc() {
        return new MultiLangEnumBridge("考虑控制方式实际数合计","AnalysePreColType_19", "epm-eb-common");
    }

    /**
     * Used by CONTROL_BUD_ACT_RATE; the plain BUD_ACT_RATE uses getBudgetActRateDesc further down,
     * so the similar names must not be swapped.
     */
    private static MultiLangEnumBridge getBudActRateDesc() {
        return new MultiLangEnumBridge("考虑控制方式实际数/预算编制数的比例","AnalysePreColType_20", "epm-eb-common");
    }

    private static MultiLangEnumBridge getAdjustDesc() {
        return new MultiLangEnumBridge("累计零星调整的数据","AnalysePreColType_21", "epm-eb-common");
    }

    private static MultiLangEnumBridge getBudgetActRateDesc() {
        return new MultiLangEnumBridge("实际数/预算编制数的比例。","AnalysePreColType_23", "epm-eb-common");
    }

    /**
     * Used by BALANCE, while CONTROL_BALANCE uses getBalanceDesc, which describes the
     * control-aware balance.
     */
    private static MultiLangEnumBridge getBudgetBalanceDesc() {
        return new MultiLangEnumBridge("不考虑控制方式预算数与实际数的差值。","AnalysePreColType_24", "epm-eb-common");
    }
}
