/*
 * Catalogues the input items that make up the parameter forms of rule functions, and maps each
 * item to the functions that use it. Each constant carries a lookup key, a localized label and
 * explanation, a widget type, whether the user may type a value, and the functions it belongs to.
 * The static lookups scan values() in declaration order, so the order of the constants is also the
 * order in which a function's items come back. The label getters are called only while the
 * constants are built, once for each constant that uses them.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * Keys are distinct across all constants, so getItemByKey finds at most one match for a key, and
 * the key-based arrays carry no repeats.
 */
public enum FunctionItemEnum {
    /**
     * One item can serve several functions: ACCOUNT is returned for RecognitionP, RecognitionPC,
     * RecognitionSP and YearValue alike.
     */
    ACCOUNT("account", getACCOUNT(), getACCOUNT_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.RecognitionP, RuleFunctionEnum.RecognitionPC, RuleFunctionEnum.RecognitionSP, RuleFunctionEnum.YearValue),
    RETURNPERIODNUM("returnperiodnum", getRETURNPERIODNUM(), getRETURNPERIODNUM_EXP(), true, FunctionItemTypeEnum.NUMBER, RuleFunctionEnum.RecognitionP),
    RETURNPERIOD("returnperiod", getRETURNPERIOD(), getRETURNPERIOD_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.RecognitionPC),
    CONFIRMPERIOD("confirmperiod", getCONFIRMPERIOD(), getCONFIRMPERIOD_EXP(), true, FunctionItemTypeEnum.NUMBER, RuleFunctionEnum.RecognitionP, RuleFunctionEnum.RecognitionPC),
    TAXRATECHECK("taxratecheck", getTAXRATECHECK(), getTAXRATECHECK_EXP(), true, FunctionItemTypeEnum.CHECKBOX, RuleFunctionEnum.RecognitionP, RuleFunctionEnum.RecognitionPC, RuleFunctionEnum.RecognitionSP),
    /**
     * This item has the widest reach, so adding or removing a function here changes the item list
     * of many functions at once.
     */
    DIMENSIONLIST("dimensionlist", getDIMENSIONLIST(), getDIMENSIONLIST_EXP(), true, FunctionItemTypeEnum.LIST, RuleFunctionEnum.IsAttribute, RuleFunctionEnum.IsChild, RuleFunctionEnum.Count,
            RuleFunctionEnum.Attribute, RuleFunctionEnum.Relative, RuleFunctionEnum.Sibling, RuleFunctionEnum.Parent, RuleFunctionEnum.CurrMBR, RuleFunctionEnum.List,
            RuleFunctionEnum.GetAttribute, RuleFunctionEnum.Ancestor, RuleFunctionEnum.Children, RuleFunctionEnum.GetNumber, RuleFunctionEnum.GetName, RuleFunctionEnum.Member, RuleFunctionEnum.XRange),

    /**
     * XRange is listed here and on DIMENSIONLIST, DIMENSIONLIST2 and DIMEMBER2, so XRange gets
     * four items.
     */
    DIMEMBER("dimmember", getDIMEMBER(), getDIMEMBER_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.IsChild, RuleFunctionEnum.Sibling, RuleFunctionEnum.Parent,
            RuleFunctionEnum.Relative, RuleFunctionEnum.GetAttribute, RuleFunctionEnum.Ancestor, RuleFunctionEnum.Children, RuleFunctionEnum.GetNumber,
            RuleFunctionEnum.GetName, RuleFunctionEnum.XRange),
    /**
     * Shares its label resource with DIMEMBER through a separate getter, but has its own
     * explanation and key, and it feeds Count, Attribute and List rather than the single-member
     * functions.
     */
    DIMEMBERRANGE("dimmemberrange", getDIMEMBERRANGE(), getDIMEMBERRANGE_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.Count, RuleFunctionEnum.Attribute, RuleFunctionEnum.List),
    ATTRIBUTE("attribute", getATTRIBUTE(), getATTRIBUTE_EXP(), true, FunctionItemTypeEnum.LIST, RuleFunctionEnum.IsAttribute, RuleFunctionEnum.Attribute, RuleFunctionEnum.GetAttribute),
    ATTRIBUTEVAL("attributeval", getATTRIBUTEVAL(), getATTRIBUTEVAL_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.IsAttribute, RuleFunctionEnum.Attribute),
    TAXRATE("taxrate", new MultiLangEnumBridge("", "", ""), getTAXRATE_EXP(), true, FunctionItemTypeEnum.DECIMAL, RuleFunctionEnum.RecognitionP, RuleFunctionEnum.RecognitionPC, RuleFunctionEnum.RecognitionSP),
    /**
     * RETURNLABEL through RETURNCYCLE are the only constants with canInput false, and each belongs
     * only to RecognitionSP.
     */
    RETURNLABEL("returnlabel", getRETURNLABEL(), new MultiLangEnumBridge("", "", ""), false, FunctionItemTypeEnum.LABEL, RuleFunctionEnum.RecognitionSP),
    RETURNENTITY("returnentity", getRETURNENTITY(), new MultiLangEnumBridge("", "", ""), false, FunctionItemTypeEnum.ENTITY, RuleFunctionEnum.RecognitionSP),
    RETURNSCALE("returnscale", getRETURNSCALE(), getRETURNSCALE_EXP(), false, FunctionItemTypeEnum.NUMBER, RuleFunctionEnum.RecognitionSP),
    RETURNCYCLE("returncycle", getRETURNCYCLE(), getRETURNCYCLE_EXP(), false, FunctionItemTypeEnum.NUMBER, RuleFunctionEnum.RecognitionSP),
    /**
     * PERIOD, MEMBERFUN and DATETIME borrow the explanation of RETURNCYCLE instead of having their
     * own.
     */
    PERIOD("period", getPeriod(), getRETURNCYCLE_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.Date),
    MEMBERFUN("memberfun", getMemberFun(), getRETURNCYCLE_EXP(), true, FunctionItemTypeEnum.TEXT, RuleFunctionEnum.Date),
    DATETIME("datetime", getDateTime(), getRETURNCYCLE_EXP(), true, FunctionItemTypeEnum.TEXT, RuleFunctionEnum.Date),
    YEAROFFSET("yearoffset", getYearOffset(), getYEAROFFSET_EXP(), true, FunctionItemTypeEnum.TEXT, RuleFunctionEnum.YearValue),
    SPECIFIEDPERIOD("specifiedperiod", getSpecifiedPeriod(), getSPECIFIEDPERIOD_EXP(), true, FunctionItemTypeEnum.TEXT, RuleFunctionEnum.YearValue),
    LEVEL("level", getLEVEL(), getLEVEL_EXP(), true, FunctionItemTypeEnum.NUMBER, RuleFunctionEnum.Ancestor),
    /**
     * RELATIONFUN, DIMGROUP, STRINGFUN and FIXSTRING pass the same getter for name and
     * explanation, so both texts show the same resource.
     */
    RELATIONFUN("relationfun", getRELATIONFUN(), getRELATIONFUN(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.YearValue),
    DIMGROUP("dimgroup", getDimGroup(), getDimGroup(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.Member),
    STRINGFUN("stringfun", getStringFun(), getStringFun(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.Member),
    FIXSTRING("fixstring", getFixString(), getFixString(), true, FunctionItemTypeEnum.TEXT, RuleFunctionEnum.Member),
    /**
     * Reuses the label and explanation getters of DIMENSIONLIST, and DIMEMBER2 below does the same
     * with DIMEMBER. Only the key tells them apart, so XRange yields dimensionlist, dimmember,
     * dimensionlist2 and dimmember2 in that order.
     */
    DIMENSIONLIST2("dimensionlist2", getDIMENSIONLIST(), getDIMENSIONLIST_EXP(), true, FunctionItemTypeEnum.LIST, RuleFunctionEnum.XRange),
    DIMEMBER2("dimmember2", getDIMEMBER(), getDIMEMBER_EXP(), true, FunctionItemTypeEnum.F7TEXT, RuleFunctionEnum.XRange);

    /**
     * Stable identifier used by getItemByKey and the key arrays. It must stay unique among
     * constants.
     */
    private String key;
    /**
     * Held as a bridge rather than a String so the text is resolved through loadKDString each time
     * getName or getExplain is called.
     */
    private MultiLangEnumBridge name;
    private MultiLangEnumBridge explain;
    private FunctionItemTypeEnum itemType;
    /**
     * Order inside this array does not affect the lookups, which only test membership. Listing a
     * function twice still adds the item once, because of the break.
     */
    private RuleFunctionEnum[] relatedFunction;
    /**
     * Read through isCanInput. Set false only on items whose function is RecognitionSP.
     */
    private boolean canInput;


    /**
     * The varargs array is stored as given. No constant passes an empty list, so every item
     * belongs to at least one function.
     */
    FunctionItemEnum(String key, MultiLangEnumBridge name, MultiLangEnumBridge explain, boolean canInput, FunctionItemTypeEnum itemType, RuleFunctionEnum... relatedFunction) {
        this.key = key;
        this.explain = explain;
        this.canInput = canInput;
        this.name = name;
        this.itemType = itemType;
        this.relatedFunction = relatedFunction;
    }

    /**
     * Each getter builds a new bridge from a default text, a resource key and a resource group.
     * Several getters reuse the same resource key, so their labels always match.
     */
    private static MultiLangEnumBridge getACCOUNT() {
        return new MultiLangEnumBridge("科目","FunctionItemEnum_0","epm-eb-common");
    }

    private static MultiLangEnumBridge getACCOUNT_EXP() {
        return new MultiLangEnumBridge("指合同签约收款/收入科目，即待确认科目","FunctionItemEnum_1","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNPERIODNUM() {
        return new MultiLangEnumBridge("回款期数","FunctionItemEnum_2","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNPERIODNUM_EXP() {
        return new MultiLangEnumBridge("指一共分为多少个连续预算期间进行确认","FunctionItemEnum_3","epm-eb-common");
    }

    /**
     * Same resource key as getRETURNPERIODNUM, so RETURNPERIOD and RETURNPERIODNUM share one label
     * while their explanations differ.
     */
    private static MultiLangEnumBridge getRETURNPERIOD() {
        return new MultiLangEnumBridge("回款期数","FunctionItemEnum_2","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNPERIOD_EXP() {
        return new MultiLangEnumBridge("F7选择，选择记录期数的科目及其他维度成员组合，按照这组维度组合上记录的数据进行分期计算，已选作收入确认主维度的业务维度范围默认取函数的适用范围。","FunctionItemEnum_4","epm-eb-common");
    }

    private static MultiLangEnumBridge getCONFIRMPERIOD() {
        return new MultiLangEnumBridge("开始确认时间","FunctionItemEnum_5","epm-eb-common");
    }

    private static MultiLangEnumBridge getCONFIRMPERIOD_EXP() {
        return new MultiLangEnumBridge("多少个期间后开始确认收入，不填的话，默认是待确认数所属期间。","FunctionItemEnum_6","epm-eb-common");
    }

    private static MultiLangEnumBridge getTAXRATECHECK() {
        return new MultiLangEnumBridge("税率","FunctionItemEnum_7","epm-eb-common");
    }

    private static MultiLangEnumBridge getTAXRATECHECK_EXP() {
        return new MultiLangEnumBridge("是否使用税率","FunctionItemEnum_8","epm-eb-common");
    }


    private static MultiLangEnumBridge getDIMENSIONLIST() {
        return new MultiLangEnumBridge("维度", "FunctionItemEnum_9","epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMENSIONLIST_EXP() {
        return new MultiLangEnumBridge("必填，请使用下拉列表指定参与判断的维度。", "FunctionItemEnum_10","epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBER() {
        return new MultiLangEnumBridge("维度成员", "FunctionItemEnum_11","epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBER_EXP() {
        return new MultiLangEnumBridge("必填，F7单选维度成员。", "FunctionItemEnum_12","epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTE() {
        return new MultiLangEnumBridge("属性", "FunctionItemEnum_13","epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTE_EXP() {
        return new MultiLangEnumBridge("必填，下拉选择自定义属性。", "FunctionItemEnum_14","epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTEVAL() {
        return new MultiLangEnumBridge("属性值", "FunctionItemEnum_15","epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTEVAL_EXP() {
        return new MultiLangEnumBridge("必填，F7单选属性成员。", "FunctionItemEnum_16","epm-eb-common");
    }

    /**
     * Duplicates getDIMEMBER's resource key, so the range item and the single-member item are
     * labelled alike.
     */
    private static MultiLangEnumBridge getDIMEMBERRANGE() {
        return new MultiLangEnumBridge("维度成员", "FunctionItemEnum_11","epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBERRANGE_EXP() {
        return new MultiLangEnumBridge("必填。可多选", "FunctionItemEnum_17","epm-eb-common");
    }

    private static MultiLangEnumBridge getTAXRATE_EXP() {
        return new MultiLangEnumBridge("指在确认为收入时，需要口减掉的税金占确认数的比例，不勾选启用或勾选启用后为0","FunctionItemEnum_18","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNLABEL() {
        return new MultiLangEnumBridge("回款进度：", "FunctionItemEnum_19","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNENTITY() {
        return new MultiLangEnumBridge("回款进度单据体", "FunctionItemEnum_20","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNSCALE() {
        return new MultiLangEnumBridge("回款比例", "FunctionItemEnum_21","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNSCALE_EXP() {
        return new MultiLangEnumBridge("表示本回款周期中回款的比例，支持录入数字（包括小数）","FunctionItemEnum_22","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNCYCLE() {
        return  new MultiLangEnumBridge("回款周期","FunctionItemEnum_23","epm-eb-common");
    }

    private static MultiLangEnumBridge getPeriod() {
        return  new MultiLangEnumBridge("预算期间","FunctionItemEnum_25","epm-eb-common");
    }
    private static MultiLangEnumBridge getMemberFun() {
        return  new MultiLangEnumBridge("当前成员函数","FunctionItemEnum_26","epm-eb-common");
    }
    private static MultiLangEnumBridge getDateTime() {
        return  new MultiLangEnumBridge("日期","FunctionItemEnum_27","epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNCYCLE_EXP() {
        return  new MultiLangEnumBridge("录入数字为多少则表示多少期后开始确认，录入0则表示本期开始确认。","FunctionItemEnum_24","epm-eb-common");
    }

    private static MultiLangEnumBridge getYearOffset() {
        return new MultiLangEnumBridge("年偏移量","FunctionItemEnum_28","epm-eb-common");
    }

    private static MultiLangEnumBridge getYEAROFFSET_EXP() {
        return new MultiLangEnumBridge("指定右侧成员的年度与左侧成员的年度的偏移，比如0是当年，-1是上一年。","FunctionItemEnum_30","epm-eb-common");
    }

    private static MultiLangEnumBridge getSPECIFIEDPERIOD_EXP() {
        return new MultiLangEnumBridge("指定偏移年度的具体期间，比如1季度、1月等。","FunctionItemEnum_31","epm-eb-common");
    }

    private static MultiLangEnumBridge getSpecifiedPeriod() {
        return new MultiLangEnumBridge("指定期间","FunctionItemEnum_29","epm-eb-common");
    }

    private static MultiLangEnumBridge getLEVEL() {
        return new MultiLangEnumBridge("层级","FunctionItemEnum_32","epm-eb-common");
    }

    private static MultiLangEnumBridge getLEVEL_EXP() {
        return new MultiLangEnumBridge("此处支持录入1-30内的正整数","FunctionItemEnum_33","epm-eb-common");
    }

    private static MultiLangEnumBridge getRELATIONFUN() {
       return new MultiLangEnumBridge("关系函数","FunctionItemEnum_34","epm-eb-common");
    }

    private static MultiLangEnumBridge getDimGroup() {
        return new MultiLangEnumBridge("维度组合","FunctionItemEnum_35","epm-eb-common");
    }

    private static MultiLangEnumBridge getStringFun() {
        return new MultiLangEnumBridge("字符函数","FunctionItemEnum_36","epm-eb-common");
    }

    private static MultiLangEnumBridge getFixString() {
        return new MultiLangEnumBridge("固定字符","FunctionItemEnum_37","epm-eb-common");
    }

    /**
     * Returns the items used by one function, in declaration order. For RecognitionSP that gives
     * ACCOUNT, TAXRATECHECK, TAXRATE, RETURNLABEL, RETURNENTITY, RETURNSCALE and RETURNCYCLE.
     */
    public static List<FunctionItemEnum> getItemByFunction(RuleFunctionEnum functionEnum) {
        List<FunctionItemEnum> items = new ArrayList<>(16);
        // A null function yields an empty list rather than an exception, so callers can always
        // iterate the result.
        if (functionEnum != null) {
            for (FunctionItemEnum itemEnum : FunctionItemEnum.values()) {
                // Enum constants are singletons, so identity comparison is enough to match a
                // function.
                for (RuleFunctionEnum function : itemEnum.relatedFunction) {
                    if (function == functionEnum) {
                        items.add(itemEnum);
                        // Stops at the first match, so an item joins the result once even if its
                        // array repeated the function.
                        break;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Same scan as getItemByFunction, but keyed by the function constant's name and returning item
     * keys. For "Date" the result is period, memberfun and datetime.
     */
    public static String[] getItemKeysByFunctionName(String functionName) {
        List<String> itemKeys = new ArrayList<>(16);
        if (functionName != null && !functionName.equals("")) {
            // valueOf needs the exact, case-sensitive constant name. An unknown name throws
            // IllegalArgumentException instead of returning an empty array.
            RuleFunctionEnum functionEnum = RuleFunctionEnum.valueOf(functionName);
            if (functionEnum != null) {
                for (FunctionItemEnum itemEnum : FunctionItemEnum.values()) {
                    for (RuleFunctionEnum function : itemEnum.relatedFunction) {
                        if (function == functionEnum) {
                            itemKeys.add(itemEnum.getKey());
                            break;
                        }
                    }
                }
            }
        }
        // Null or empty input reaches this line with no keys and returns a zero-length array.
        return itemKeys.toArray(new String[0]);
    }

    /**
     * The array is sized from values(), so it always has one key for each constant, in declaration
     * order.
     */
    public static String[] getAllItemKey() {
        String[] keys = new String[FunctionItemEnum.values().length];
        int index = 0;
        for (FunctionItemEnum itemEnum : FunctionItemEnum.values()) {
            keys[index++] = itemEnum.key;
        }
        return keys;
    }

    /**
     * Returns the single constant whose key equals itemKey, or null if none does. A null itemKey
     * throws NullPointerException because equals is called on it.
     */
    public static FunctionItemEnum getItemByKey(String itemKey) {
        FunctionItemEnum itemEnum = null;
        for (FunctionItemEnum item : FunctionItemEnum.values()) {
            // The comparison is case-sensitive, so "DimMember" does not find "dimmember".
            if (itemKey.equals(item.getKey())) {
                itemEnum = item;
                break;
            }
        }
        // Callers must handle null, because no default item is substituted for an unknown key.
        return itemEnum;
    }

    /**
     * The localized text is loaded on every call rather than cached, so the result follows the
     * language current at the time of the call.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getExplain() {
        return explain.loadKDString();
    }

    public String getKey() {
        return key;
    }

    /**
     * False means the item is shown but not typed into. The label and entity items for
     * RecognitionSP are of this kind.
     */
    public boolean isCanInput() {
        return canInput;
    }


    /**
     * Tells the form which widget to build for the item, such as F7TEXT for a picker or CHECKBOX
     * for TAXRATECHECK.
     */
    public FunctionItemTypeEnum getItemType() {
        return itemType;
    }
}
