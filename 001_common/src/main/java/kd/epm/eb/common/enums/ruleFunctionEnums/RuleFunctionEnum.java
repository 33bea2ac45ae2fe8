/*
 * Defines the catalogue of functions that rule expressions may call, each with a display name, a
 * short form, a category, a localized explanation and a cut flag. Exact, case-sensitive name
 * lookups back isCutFunction and isRelationFunction. getFunctionsByType filters by category and by
 * a mutable enable flag that is shared by every caller, because enum constants are singletons.
 * getFunctionsByParentFunName and the childIs helpers match names ignoring case and encode which
 * functions may be nested inside which.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum RuleFunctionEnum {

    // 取 关系函数
    Attribute("Attribute", "AB", RuleFunctionTypeEnum.Relation, getAttribute(), true),
    Ancestor("Ancestor", "ACT", RuleFunctionTypeEnum.Relation, getAncestor(), true),
    GetAttribute("GetAttribute", "GAB", RuleFunctionTypeEnum.Relation, getGetAttribute(), true),
    /**
     * The constant named List hides java.util.List in expression contexts, so List.getName() below
     * refers to this constant, while List<RuleFunctionEnum> in type positions still means
     * java.util.List.
     */
    List("List", "List", RuleFunctionTypeEnum.Relation, getList(), true),
    Children("Children", "CHD", RuleFunctionTypeEnum.Relation, getChildren(), true),
    Relative("Relative", "RE", RuleFunctionTypeEnum.Relation, getRelative(), true),
    Sibling("Sibling", "SL", RuleFunctionTypeEnum.Relation, getSibling(), true),
    Parent("Parent", "PAR", RuleFunctionTypeEnum.Relation, getParent(), true),
    CurrMBR("CurrMBR", "CMBR", RuleFunctionTypeEnum.Relation, getCurrMBR(), true),
    Member("Member", "MEM", RuleFunctionTypeEnum.Relation, getMember(), true),
    XRange("XRange", "XR", RuleFunctionTypeEnum.Relation, getXRange(), true),

    // 计算 关系函数
    Count("Count", "CT", RuleFunctionTypeEnum.Meth, getCount(), false),

    // 判断 关系函数
    IsAttribute("IsAttribute", "IA", RuleFunctionTypeEnum.Bool, getIsAttribute(), false),
    /**
     * IsAttribute, IsChild and Count are the only constants built with isCut false, so
     * isCutFunction returns false for them and true for every other known name.
     */
    IsChild("IsChild", "IC", RuleFunctionTypeEnum.Bool, getIsChild(), false),

    //财务信息函数
    RecognitionP("RecognitionP", "RP", RuleFunctionTypeEnum.Finance, getRecognitionP(), true),
    RecognitionPC("RecognitionPC", "RPC", RuleFunctionTypeEnum.Finance, getRecognitionPC(), true),
    RecognitionSP("RecognitionSP", "RSP", RuleFunctionTypeEnum.Finance, getRecognitionSP(), true),

    //其他时间函数
    Date("Date", "DT", RuleFunctionTypeEnum.DateFun, getDate(), true),

    //其他数据函数
    YearValue("YearValue", "YV", RuleFunctionTypeEnum.YearValueFun, getYearValue(), true),

    // 其他字符串函数
    GetNumber("GetNumber", "GNUM", RuleFunctionTypeEnum.String, getGetNumber(), true),
    GetName("GetName", "GNAME", RuleFunctionTypeEnum.String, getGetName(), true);

    /**
     * Key for every lookup below; getFunctionEnumByName and the is...Function checks compare it
     * exactly, the nesting helpers ignore case.
     */
    private String name;

    /**
     * Used by getFunctionsByType; the Relation group it selects also drives isRelationFunction.
     */
    private RuleFunctionTypeEnum functionType;

    /**
     * Holds only the default text and resource key; the localized string is resolved on each
     * getExplain call, not at construction.
     */
    private MultiLangEnumBridge explain;

    // 名称对应简写
    private String shortName;

    /**
     * The initializer is always overwritten, because the constructor assigns the passed value.
     */
    private boolean isCut = false;

    /**
     * Not a constructor argument, so every constant starts enabled; only setEnable changes it, and
     * the change is seen by every caller in the JVM.
     */
    private boolean enable = true;

    /**
     * Explanations are passed in from static factory methods rather than static fields, because
     * enum constants are built before the enum's other static fields are initialized; each method
     * call creates its bridge on the spot.
     */
    RuleFunctionEnum(String name, String shortName, RuleFunctionTypeEnum functionType, MultiLangEnumBridge explain, boolean isCut){
        this.name = name;
        this.functionType = functionType;
        this.explain = explain;
        this.name = name;
        this.shortName = shortName;
        this.isCut = isCut;
    }

    /**
     * RuleFunctionEnum.Attribute
     */
    private static MultiLangEnumBridge getAttribute() {
        // Each factory builds a new bridge from the default Chinese text, a resource key and the
        // resource project, which getExplain later resolves to the current language.
        return new MultiLangEnumBridge("返回属性为指定属性的维度成员范围",
                "RuleFunctionEnum_13", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.GetAttribute
     */
    private static MultiLangEnumBridge getGetAttribute() {
        return new MultiLangEnumBridge("返回指定成员指定属性的属性值",
                "RuleFunctionEnum_14", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Ancestor
     */
    private static MultiLangEnumBridge getAncestor() {
        return new MultiLangEnumBridge("返回指定维成员指定层级的所有祖先成员",
                "RuleFunctionEnum_15", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Children
     */
    private static MultiLangEnumBridge getChildren() {
        return new MultiLangEnumBridge("返回指定维成员的所有直接下级成员",
                "RuleFunctionEnum_16", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Relative
     */
    private static MultiLangEnumBridge getRelative() {
        return new MultiLangEnumBridge("返回指定维成员的所有下级明细成员",
                "RuleFunctionEnum_8", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Sibling
     */
    private static MultiLangEnumBridge getSibling() {
        return new MultiLangEnumBridge("返回指定维成员的所有兄弟成员不含自己",
                "RuleFunctionEnum_9", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.CurrMBR
     */
    private static MultiLangEnumBridge getCurrMBR() {
        return new MultiLangEnumBridge("返回当前成员",
                "RuleFunctionEnum_10", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Parent
     */
    private static MultiLangEnumBridge getParent() {
        return new MultiLangEnumBridge("返回指定维成员的父项成员",
                "RuleFunctionEnum_11", "epm-eb-common");
    }


    /**
     * RuleFunctionEnum.RecognitionPC
     */
    private static MultiLangEnumBridge getRecognitionPC() {
        // RecognitionPC and RecognitionP pass the same text and key RuleFunctionEnum_0, so
        // getExplain returns the same explanation for both.
        return new MultiLangEnumBridge("返回合同签约收款/收入在特定期间内，每个预算期间的确认收入值",
                "RuleFunctionEnum_0", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.RecognitionP
     */
    private static MultiLangEnumBridge getRecognitionP() {
        return new MultiLangEnumBridge("返回合同签约收款/收入在特定期间内，每个预算期间的确认收入值",
                "RuleFunctionEnum_0", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.RecognitionSP
     */
    private static MultiLangEnumBridge getRecognitionSP() {
        return new MultiLangEnumBridge("返回合同签约收款/收入在指定预算期间的回款数。",
                "RuleFunctionEnum_1", "epm-eb-common");
    }


    /**
     * RuleFunctionEnum.IsAttribute
     */
    private static MultiLangEnumBridge getIsAttribute() {
        return new MultiLangEnumBridge("判断当前成员的自定义属性是否为当前指定的属性值，结果为真返回True，结果为假返回False。",
                "RuleFunctionEnum_2", "epm-eb-common");
    }



    /**
     * RuleFunctionEnum.Date
     */
    private static MultiLangEnumBridge getDate() {
        return new MultiLangEnumBridge("提供三种类型参数，单选，返回一种选项的标准日期格式",
                "RuleFunctionEnum_12", "epm-eb-common");
    }
    /**
     * RuleFunctionEnum.IsChild
     */
    private static MultiLangEnumBridge getIsChild() {
        return new MultiLangEnumBridge("检查当前成员是否为指定成员的子代。如果是，返回True；如果不是，返回False。",
                "RuleFunctionEnum_3", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Count
     */
    private static MultiLangEnumBridge getCount() {
        return new MultiLangEnumBridge("返回指定成员范围内的数量。",
                "RuleFunctionEnum_4", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.List
     */
    private static MultiLangEnumBridge getList() {
        return new MultiLangEnumBridge("返回成员集合",
                "RuleFunctionEnum_6", "epm-eb-common");
    }

    /**
     * YearValueFun,右等式成员的年度根据成员左等式成员年度取值
     */
    private static MultiLangEnumBridge getYearValue() {
        return new MultiLangEnumBridge("右等式成员的年度根据成员左等式成员年度取值",
                "RuleFunctionEnum_7", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.GetNumber
     */
    private static MultiLangEnumBridge getGetNumber() {
        return new MultiLangEnumBridge("返回指定成员的编码",
                "RuleFunctionEnum_17", "epm-eb-common");
    }
    /**
     * RuleFunctionEnum.GetName
     */
    private static MultiLangEnumBridge getGetName() {
        return new MultiLangEnumBridge("返回指定成员的名称",
                "RuleFunctionEnum_18", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.Member
     */
    private static MultiLangEnumBridge getMember() {
        return new MultiLangEnumBridge("返回编码与指定字符串一致的维度成员",
                "RuleFunctionEnum_19", "epm-eb-common");
    }

    /**
     * RuleFunctionEnum.XRange
     */
    private static MultiLangEnumBridge getXRange() {
        return new MultiLangEnumBridge("返回指定的两个维度的成员的笛卡尔积组合",
                "RuleFunctionEnum_20", "epm-eb-common");
    }

    /**
     * Linear scan in declaration order that returns null when nothing matches; a null name also
     * yields null, since equals(null) is false for every constant.
     */
    public static RuleFunctionEnum getFunctionEnumByNameNoError(String name){
        RuleFunctionEnum function = null;
        for (RuleFunctionEnum functionEnum : RuleFunctionEnum.values()) {
            if(functionEnum.getName().equals(name)){
                function = functionEnum;
                break;
            }
        }
        return function;
    }

    /**
     * Same scan as getFunctionEnumByNameNoError, but an unknown or null name raises KDBizException
     * with a localized message that embeds the name, instead of returning null.
     */
    public static RuleFunctionEnum getFunctionEnumByName(String name){
        RuleFunctionEnum function = null;
        for (RuleFunctionEnum functionEnum : RuleFunctionEnum.values()) {
            if(functionEnum.getName().equals(name)){
                function = functionEnum;
                break;
            }
        }
        if(function == null){
            throw new KDBizException(ResManager.loadResFormat("函数不存在“%1”。", "RuleFunctionEnum_5", "epm-eb-common", name));
        }
        return function;
    }

    /**
     * A null type returns an empty list and All returns every enabled constant. The result keeps
     * declaration order and is a fresh list per call. Example: Relation yields the 11 constants
     * from Attribute to XRange while all are enabled, and 10 if Sibling has been disabled.
     */
    public static List<RuleFunctionEnum> getFunctionsByType(RuleFunctionTypeEnum functionType){
        List<RuleFunctionEnum> list = new ArrayList<>(16);
        if(functionType != null){
            boolean isAllFunction = RuleFunctionTypeEnum.All == functionType;
            for (RuleFunctionEnum functionEnum : RuleFunctionEnum.values()) {
                if((isAllFunction || functionEnum.getFunctionType() == functionType)&&functionEnum.isEnable()){
                    list.add(functionEnum);
                }
            }
        }
        return list;
    }

    /**
     * 根据父函数名称返回可嵌套在其中的子函数，无匹配时返回null
     * @param parentFunName 父函数名称（忽略大小写）
     * @return 可用的子函数列表
     */
    public static List<RuleFunctionEnum> getFunctionsByParentFunName(String parentFunName){
        // The first branch whose name matches, ignoring case, wins, and each call returns a new
        // mutable list. A null or unmatched name, including Count, IsChild or Date, returns null,
        // so callers must check for it. Example: "children" returns the 7 functions Attribute,
        // Sibling, Parent, CurrMBR, Ancestor, Children, Member.
        if(Attribute.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Attribute, Sibling, Relative, Parent, CurrMBR, Ancestor, Children, Member);
        } else if(GetAttribute.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor);
        } else if(Children.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Attribute, Sibling, Parent, CurrMBR, Ancestor, Children, Member);
        } else if(Relative.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Attribute, Sibling, Parent, CurrMBR, Ancestor, Member);
        } else if(Sibling.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member);
        } else if(Parent.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member);
        } else if(Ancestor.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member);
        } else if(List.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member);
        } else if("AttributeValFun".equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(GetAttribute);
        } else if(GetNumber.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor);
        } else if(GetName.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent, CurrMBR, Ancestor);
        }
        else if(Member.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(GetNumber, GetName);
        }
        else if(XRange.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Attribute,List, Ancestor, Children,Relative,Sibling,Parent,CurrMBR,Member);
        }
        return null;
    }

    /**
     * 子函数是否为集合函数（仅Attribute）
     * @param funName
     * @return
     */
    public static boolean childIsSetFun(String funName){
        // Only Attribute counts, ignoring case; null or any other name returns false.
        if(Attribute.getName().equalsIgnoreCase(funName)){
            return true;
        }
        return false;
    }

    /**
     * 子函数是否为成员函数（Sibling、Relative、Children、Parent、Ancestor、Member）
     * @param funName
     * @return
     */
    public static boolean childIsMembFun(String funName){
        // Exactly six names qualify, ignoring case: Sibling, Relative, Children, Parent, Ancestor
        // and Member. CurrMBR and List return false.
        if(Sibling.getName().equalsIgnoreCase(funName)||
                Relative.getName().equalsIgnoreCase(funName)||
                Children.getName().equalsIgnoreCase(funName)||
                Parent.getName().equalsIgnoreCase(funName)||
                Ancestor.getName().equalsIgnoreCase(funName)||
                Member.getName().equalsIgnoreCase(funName)){
            return true;
        }
        return false;
    }
    
    /**
     * Uses the non-throwing lookup, so an unknown or null name gives false rather than an
     * exception.
     */
    public static boolean isCutFunction(String functionName) {
        RuleFunctionEnum functionEnum = RuleFunctionEnum.getFunctionEnumByNameNoError(functionName);
        if (functionEnum == null) {
            return false;
        }
        return functionEnum.isCut;
    }

    public String getName() {
        return name;
    }
    
    public String getExplain() {
        // Resolved on every call, so the text follows the current language setting.
        return explain.loadKDString();
    }

    public RuleFunctionTypeEnum getFunctionType() {
        return functionType;
    }

    /**
     * 获取函数名称的简写
     */
    public String getShortName() {
        return shortName;
    }

    public boolean isCut() {
        return isCut;
    }

    /**
     * Case-sensitive match against the three Finance constants; a null argument returns false.
     */
    public static boolean isFIFunction(String functionType){
        if (RuleFunctionEnum.RecognitionP.getName().equals(functionType) || RuleFunctionEnum.RecognitionPC.getName().equals(functionType) ||
                RuleFunctionEnum.RecognitionSP.getName().equals(functionType) ) {
return true;
        }
        return false;
    }

    /**
     * Only the exact name YearValue returns true, so a different casing such as yearvalue is
     * rejected.
     */
    public static boolean isYearValueFunction(String functionType) {
        if (RuleFunctionEnum.YearValue.getName().equals(functionType) ) {
return true;
        }
        return false;
    }

    /**
     * Case-sensitive exact match; a null argument returns false.
     */
    public static boolean isWithScopeSameViewFunction(String functionType) {
        //对于 Sibling(),Ancestor(),Parent() 函数，从当前情景组包含变换得到的 范围，只支持同视图之间的取数逻辑
        if (RuleFunctionEnum.Sibling.getName().equals(functionType) || RuleFunctionEnum.Ancestor.getName().equals(functionType) ||
        RuleFunctionEnum.Parent.getName().equals(functionType) ) {
return true;
        }
        return false;
    }


    /**
     * Because getFunctionEnumByName throws, an unknown or null name raises KDBizException instead
     * of returning false. A Relation function that was disabled through setEnable returns false,
     * since getFunctionsByType leaves it out.
     */
    public static boolean isRelationFunction(String functionType){
        List<RuleFunctionEnum> ruleFunctionEnums = getFunctionsByType(RuleFunctionTypeEnum.Relation);
        RuleFunctionEnum ruleFunctionEnum = RuleFunctionEnum.getFunctionEnumByName(functionType);
        return ruleFunctionEnums.contains(ruleFunctionEnum);
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Changes the shared constant for the whole JVM. It affects getFunctionsByType and
     * isRelationFunction, but not the name lookups or the nesting lists, which ignore the flag.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
