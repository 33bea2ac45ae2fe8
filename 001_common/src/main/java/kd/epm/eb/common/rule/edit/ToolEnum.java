/*
 * Defines the tools of a rule formula editor as a tree of enum constants. COMPUTE, LOGIC and ALL
 * have no parent and form the top level; the operators, function categories and functions under
 * them point to a parent constant. Each constant holds a lookup code, a multilingual label, an
 * optional text to insert and a visibility flag. getToolsByParentKey builds one level of the tree
 * by matching each constant's parent code, and getToolEnumByKey finds a constant by its code. The
 * static predicates and isShowInPage sort a constant into fixed groups by comparing it with
 * hard-coded constants.
 */
package kd.epm.eb.common.rule.edit;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.enums.MultiLangEnumBridge;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.EnumUtils;

/**
 * Declaration order matters: values() returns constants in this order, so lookups and child lists
 * follow it. Each parent appears above its children because the constructors take the parent
 * constant as an argument.
 */
public enum ToolEnum {
    /**
     * Children are matched against this code exactly as written, so listing the operators below
     * needs the key "comppute".
     */
    COMPUTE("comppute", new MultiLangEnumBridge("计算符号", "ToolEnum_0", "epm-eb-formplugin")),
    /**
     * For operators, showStr is just the symbol itself.
     */
    ADD("add", new MultiLangEnumBridge("+", "", ""), COMPUTE, "+"),
    SUB("sub", new MultiLangEnumBridge("-", "", ""), COMPUTE, "-"),
    MUL("mul", new MultiLangEnumBridge("*", "", ""), COMPUTE, "*"),
    DIV("div", new MultiLangEnumBridge("/", "", ""), COMPUTE, "/"),
    LBRA("lbra", new MultiLangEnumBridge("(", "", ""), COMPUTE, "("),
    RBRA("rbra", new MultiLangEnumBridge(")", "", ""), COMPUTE, ")"),
    LOGIC("logic", new MultiLangEnumBridge("逻辑符号", "ToolEnum_1", "epm-eb-formplugin")),
    /**
     * The showStr for these function-style tools is a template with blank argument slots separated
     * by commas.
     */
    IF("if", new MultiLangEnumBridge("IF", "", ""), LOGIC, "IF( , , )"),
    AND("and", new MultiLangEnumBridge("AND", "", ""), LOGIC, "AND( , )"),
    OR("or", new MultiLangEnumBridge("OR", "", ""), LOGIC, "OR( , )"),
    BIG("big", new MultiLangEnumBridge(">", "", ""), LOGIC, ">"),
    SMALL("small", new MultiLangEnumBridge("<", "", ""), LOGIC, "<"),
    EQUAL("equal", new MultiLangEnumBridge("=", "", ""), LOGIC, "="),
    BEQUAL("bequal", new MultiLangEnumBridge(">=", "", ""), LOGIC, ">="),
    SEQUAL("sequal", new MultiLangEnumBridge("<=", "", ""), LOGIC, "<="),
    NEQUAL("nequal", new MultiLangEnumBridge("<>", "", ""), LOGIC, "<>"),
    /**
     * The category codes come from RuleFunctionTypeEnum keys, so a caller holding one of those
     * keys gets that category's children from getToolsByParentKey.
     */
    ALL(RuleFunctionTypeEnum.All.getKey(), new MultiLangEnumBridge("函数", "ToolEnum_2", "epm-eb-formplugin")),
    Relation(RuleFunctionTypeEnum.Relation.getKey(), new MultiLangEnumBridge("关系函数", "RuleFunctionTypeEnum_7", "epm-eb-common"), ALL),
    MATH(RuleFunctionTypeEnum.Meth.getKey(), new MultiLangEnumBridge("数学函数", "RuleFunctionTypeEnum_3", "epm-eb-common"), ALL),
    STRING_FUN(RuleFunctionTypeEnum.String.getKey(), new MultiLangEnumBridge("字符函数", "RuleFunctionTypeEnum_8", "epm-eb-common"), ALL),
    BOOL(RuleFunctionTypeEnum.Bool.getKey(), new MultiLangEnumBridge("布尔函数", "RuleFunctionTypeEnum_2", "epm-eb-common"), ALL),
    /**
     * Passing true sets visable to the same value as its default, so these categories appear in
     * child lists like the others.
     */
    DateFun("DateFun",  new MultiLangEnumBridge("日期函数", "RuleFunctionTypeEnum_5", "epm-eb-common"), ALL, true),
    YearValueFun("YearValueFun",  new MultiLangEnumBridge("年取值函数", "RuleFunctionTypeEnum_6", "epm-eb-common"), ALL, true),
    FINANCE(RuleFunctionTypeEnum.Finance.getKey(), new MultiLangEnumBridge("财务函数", "RuleFunctionTypeEnum_1", "epm-eb-common"),ALL),
    /**
     * These constants reuse the RuleFunctionEnum name as both code and label and have no showStr,
     * so getShowStr returns null for them.
     */
    Attribute(RuleFunctionEnum.Attribute.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Attribute.getName(), "", ""), Relation),
    GetAttribute(RuleFunctionEnum.GetAttribute.getName(), new MultiLangEnumBridge(RuleFunctionEnum.GetAttribute.getName(), "", ""), Relation),
    List(RuleFunctionEnum.List.getName(), new MultiLangEnumBridge(RuleFunctionEnum.List.getName(), "", ""), Relation),
    Ancestor(RuleFunctionEnum.Ancestor.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Ancestor.getName(), "", ""), Relation),
    Children(RuleFunctionEnum.Children.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Children.getName(), "", ""), Relation),
    Relative(RuleFunctionEnum.Relative.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Relative.getName(), "", ""), Relation),
    Sibling(RuleFunctionEnum.Sibling.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Sibling.getName(), "", ""), Relation),
    Parent(RuleFunctionEnum.Parent.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Parent.getName(), "", ""), Relation),
    CurrMBR(RuleFunctionEnum.CurrMBR.getName(), new MultiLangEnumBridge(RuleFunctionEnum.CurrMBR.getName(), "", ""), Relation),
    Member(RuleFunctionEnum.Member.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Member.getName(), "", ""), Relation),
    XRange(RuleFunctionEnum.XRange.getName(), new MultiLangEnumBridge(RuleFunctionEnum.XRange.getName(), "", ""), Relation),
    IsChild(RuleFunctionEnum.IsChild.getName(), new MultiLangEnumBridge(RuleFunctionEnum.IsChild.getName(), "", ""), BOOL),
    IsAttribute(RuleFunctionEnum.IsAttribute.getName(), new MultiLangEnumBridge(RuleFunctionEnum.IsAttribute.getName(), "", ""), BOOL),
    Count(RuleFunctionEnum.Count.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Count.getName(), "", ""), MATH),
    ROUND("round",  new MultiLangEnumBridge("Round", "", ""), MATH,"@Round( , )"),
    SumRange("SumRange", new MultiLangEnumBridge("SumRange", "", ""), MATH,"@SumRange( , )"),
    ABS("ABS", new MultiLangEnumBridge("ABS", "", ""), MATH,"@ABS( )"),
    AVGRange("AVGRange", new MultiLangEnumBridge("AVGRange", "", ""), MATH,"@AVGRange( , )"),
    AVGRangeS("AVGRangeS", new MultiLangEnumBridge("AVGRangeS", "", ""), MATH,"@AVGRangeS( , )"),
    Max("Max", new MultiLangEnumBridge("Max", "", ""), MATH,"@Max( , )"),
    MaxRange("MaxRange", new MultiLangEnumBridge("MaxRange", "", ""), MATH,"@MaxRange( , )"),
    Min("Min", new MultiLangEnumBridge("Min", "", ""), MATH,"@Min( , )"),
    MinRange("MinRange", new MultiLangEnumBridge("MinRange", "", ""), MATH,"@MinRange( , )"),
    PeriodShift("PeriodShift", new MultiLangEnumBridge("PeriodShift", "", ""), MATH,"@PeriodShift( , )",true),
    /**
     * Unlike the other templates, IRR's template fills its third argument with 10%.
     */
    IRR("IRR", new MultiLangEnumBridge("IRR", "", ""), FINANCE,"@IRR( , ,10%)"),
    NPV("NPV", new MultiLangEnumBridge("NPV", "", ""), FINANCE,"@NPV( , , )"),
    YearValue("YearValue", new MultiLangEnumBridge("YearValue", "", ""), YearValueFun),
    RecognitionP("RecognitionP", new MultiLangEnumBridge("RecognitionP", "", ""), FINANCE),
    RecognitionPC("RecognitionPC", new MultiLangEnumBridge("RecognitionPC", "", ""), FINANCE),
    RecognitionSP("RecognitionSP", new MultiLangEnumBridge("RecognitionSP", "", ""), FINANCE),
    Date("Date", new MultiLangEnumBridge("Date", "", ""), DateFun),
    DateDif("DateDif", new MultiLangEnumBridge("DateDif", "", ""), DateFun,"@DateDif( , , 'D')",true),
    Year("Year", new MultiLangEnumBridge("Year", "", ""), DateFun,"@Year( )",true),
    Month("Month", new MultiLangEnumBridge("Month", "", ""), DateFun,"@Month( )",true),
    GetNumber("GetNumber", new MultiLangEnumBridge("GetNumber", "", ""), STRING_FUN),
    GetName("GetName", new MultiLangEnumBridge("GetName", "", ""), STRING_FUN);

    /**
     * Key compared with equals by getToolEnumByKey, and by getToolsByParentKey when this constant
     * is a parent.
     */
    private String code;
    /**
     * Resolved on every getName call, so the label follows the current language.
     */
    private MultiLangEnumBridge name;
    /**
     * Null marks a top-level group; getToolsByParentKey with an empty key returns only such
     * constants.
     */
    private ToolEnum parent;
    /**
     * Stays null for constants built without a showStr argument.
     */
    private String showStr;
    /**
     * Only the two constructors with a boolean argument change this from true; invisible constants
     * are left out of getToolsByParentKey results.
     */
    private boolean visable = true;

    private ToolEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent) {
        this.code = code;
        this.name = name;
        this.parent = parent;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent, boolean visable) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.visable = visable;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent, String showStr) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.showStr = showStr;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent, String showStr, boolean visable) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.showStr = showStr;
        this.visable = visable;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    public ToolEnum getParent() {
        return this.parent;
    }

    public String getShowStr() {
        return this.showStr;
    }

    /**
     * Linear scan in declaration order that returns the first constant whose code equals key. It
     * returns null when nothing matches, including when key is null, because code.equals(null) is
     * false.
     */
    public static ToolEnum getToolEnumByKey(String key) {
        ToolEnum toolEnum = null;
        ToolEnum[] allTools = values();
        int count = allTools.length;

        for(int i = 0; i < count; ++i) {
            ToolEnum tool = allTools[i];
            if (tool.code.equals(key)) {
                toolEnum = tool;
                break;
            }
        }

        return toolEnum;
    }

    /**
     * Returns only direct children, not deeper descendants, in declaration order. An empty key
     * gives COMPUTE, LOGIC and ALL. ALL's code gives Relation, MATH, STRING_FUN, BOOL, DateFun,
     * YearValueFun and FINANCE. An unknown key gives an empty list.
     */
    public static List<ToolEnum> getToolsByParentKey(String parentKey) {
        List<ToolEnum> tools = new ArrayList<>(16);
        ToolEnum[] allTools = values();
        int count = allTools.length;

        for(int i = 0; i < count; ++i) {
            ToolEnum tool = allTools[i];
            // The emptiness check runs for every constant, so an empty key never falls through to
            // the parent comparison.
            if (StringUtils.isEmpty(parentKey)) {
                if (tool.parent == null && tool.visable) {
                    tools.add(tool);
                }
            } else if (tool.parent != null && tool.parent.getCode().equals(parentKey) && tool.visable) {
                tools.add(tool);
            }
        }

        return tools;
    }

    /**
     * Builds a new list on each call and returns true only for these nine constants; null returns
     * false.
     */
    public static boolean rangeFunctionBoolean(ToolEnum parentToolEnum) {
        if (parentToolEnum == null) {
            return false;
        } else {
            return Lists.newArrayList(new ToolEnum[]{SumRange, List, AVGRange, AVGRangeS, MaxRange, MinRange,IRR,NPV,Date}).contains(parentToolEnum);
        }
    }

    /**
     * These five constants are all in rangeFunctionBoolean's list too, so a true result here means
     * that method also returns true.
     */
    public static boolean mathFunctionBoolean(ToolEnum parentToolEnum) {
        if (parentToolEnum == null) {
            return false;
        } else {
            return Lists.newArrayList(new ToolEnum[]{SumRange, AVGRange, AVGRangeS, MaxRange, MinRange}).contains(parentToolEnum);
        }
    }

    /**
     * 用于在公式编辑页面仅展示部分函数
     * @return 上级为逻辑符号或属于指定函数时返回 true，否则不在页面界面显示
     */
    public  boolean isShowInPage() {
         // Children of LOGIC always pass. Other constants pass only if they are among the sixteen
         // listed, so ADD (parent COMPUTE) and every category or top-level constant return false,
         // while ROUND returns true.
         return this.getParent() == LOGIC ||
                 EnumUtils.equalsAny(this , ToolEnum.ROUND,ToolEnum.SumRange,ToolEnum.ABS,ToolEnum.AVGRange,
                         ToolEnum.AVGRangeS,ToolEnum.Max,ToolEnum.MaxRange,ToolEnum.Min,ToolEnum.MinRange,ToolEnum.IRR,
                         ToolEnum.NPV,ToolEnum.Date,ToolEnum.Month,ToolEnum.Year,ToolEnum.DateDif,ToolEnum.PeriodShift);
        }

    /**
     * Identity comparison: only the Member constant returns true.
     */
    public static boolean memberFunctionBoolean(ToolEnum parentToolEnum) {
        if (parentToolEnum == null) {
            return false;
        } else {
            return parentToolEnum==Member;
        }
    }

    /**
     * True only for GetNumber and GetName; null returns false.
     */
    public static boolean getNumberAndGetNameFunctionBoolean(ToolEnum parentToolEnum) {
        if (parentToolEnum == null) {
            return false;
        } else {
            return Lists.newArrayList(new ToolEnum[]{GetNumber,GetName}).contains(parentToolEnum);
        }
    }


}
