/*
 * Validates member codes and names against character-pattern rules, checks whether a code is
 * already used in an entity, flags reserved words, and builds the localized rule text shown to
 * users. The boolean checks (checkNumber, checkName, checkShowNumberBoolean) only match regular
 * expressions. The *Rule methods wrap them: checkNumberRule returns a message, and checkNameRule
 * throws KDBizException. The two checkNumberExist overloads query the database and treat the
 * record being edited as not a duplicate. The static sets are filled once in static initializers
 * and only read afterwards.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.pojo.NumberTipTypeEnum;

/**
 * 编码校验工具类
 */
public class NumberCheckUtils {
    /**
     * Reserved member codes, all lower case. They are collected into SHREK_KEYS, and
     * checkReservedWordNumber compares them with the lower-cased input.
     */
    public static final String OTHER = "other";
    public static final String ALL = "all";   //全部
    public static final String NONE = "none";//空
    public static final String NULL = "null";//空
    /**
     * 校验编码
     */
    public static boolean checkNumber(String number) {
        // Null or empty input is rejected outright, so the pattern is only ever matched against
        // text of length one or more.
        if (!StringUtils.isEmpty(number)) {
            String regEx;
            // A single character must be a letter or digit. Longer codes start with a letter or
            // digit, then use only letters, digits, '-', '_' or '.', with no two dots in a row.
            // For example "a.b-1" passes, while "a..b" and "_ab" fail.
            if (number.length() == 1) {
                // 只能使用数字、字母
                regEx = "^[a-zA-Z0-9]";
            } else {
                //只能使用数字、字母、小数点、下划线和减号，并且只能由数字、字母开头
                regEx = "^[a-zA-Z0-9](?!.*?\\.\\.)[-a-zA-Z0-9_.]+$";
            }
            // The pattern is compiled on every call. matches() requires the whole string to fit,
            // not just a prefix.
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(number);
            return matcher.matches();
        }
        return false;
    }

    /**
     * 校验名称
     */
    public static boolean checkName(String name) {
        if (!StringUtils.isEmpty(name)) {
            String regEx;
            if (name.length() == 1) {
                // 只能使用数字、字母、汉字
                regEx = "^[a-zA-Z0-9\\u4e00-\\u9fa5]";
            } else {
            	//只能使用数字、字母、小数点、下划线、减号、汉字、小括号等组成，并且只能由数字、字母、汉字开头；
                regEx = "^[a-zA-Z0-9\\u4e00-\\u9fa5](?!.*?\\.\\.)[a-zA-Z0-9_()\\u4e00-\\u9fa5.-]*$";
            }
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(name);
            return matcher.matches();
        }
        return false;
    }

    /**
     * 校验编码规则
     */
    public static String checkNumberRule(String number) {
        // Text that is only whitespace counts as empty and gets the "code must not be empty"
        // message rather than the rule list.
        if (number != null && !StringUtils.isEmpty(number.trim())) {
            if (!checkNumber(number)) {
                return ResManager.loadKDString("“编码”应遵守以下规则：", "DimensionMemberSaveValidator_1", "epm-eb-cube",
                        new Object[0]) + "\r\n" + ResManager.loadKDString("1、只能使用半角字符；", "DimensionMemberSaveValidator_2",
                        "epm-eb-cube", new Object[0]) + "\r\n" + ResManager.loadKDString("2、只能使用数字、字母、小数点、下划线和减号组成，并且只能由数字、字母开头；",
                        "DimensionMemberSaveValidator_3", "epm-eb-cube", new Object[0]) + "\r\n" + ResManager.loadKDString("3、两个小数点之间必须由其它字符隔开。",
                        "DimensionMemberSaveValidator_18", "epm-eb-cube", new Object[0]);
            } else {
                // An empty string signals a valid code. Callers must test for emptiness, not for
                // null.
                return "";
            }
        } else {
            return ResManager.loadKDString("编码不允许为空。", "DimensionMemberSaveValidator_15", "epm-eb-cube", new Object[0]);
        }
    }

    /**
     * 校验名称的规则
     */
    public static void checkNameRule(ILocaleString name) {
        if (name == null) {
            throw new KDBizException(ResManager.loadKDString("名称不能为空。", "DimensionMemberSaveValidator_13",
                    "epm-eb-cube",new Object[0]));
        }else {
            // Only OrmLocaleValue instances have their per-language values checked. Each value
            // goes through the String overload, which throws on the first blank or invalid
            // language entry.
            if (name instanceof OrmLocaleValue) {
                OrmLocaleValue _name=(OrmLocaleValue)name;
                Set<String> languages = _name.keySet();
                for(String _language: languages){
                    checkNameRule(_name.get(_language));
                }
            }
        }
    }

    /**
     * 校验名称的规则
     */
    public static void checkNameRule(String name) {
        // Blank names throw the "name must not be empty" message. Names that fail checkName throw
        // the multi-line rule text instead.
        if (name != null && !StringUtils.isEmpty(name.trim())) {
            if (!checkName(name)) {
                throw new KDBizException(ResManager.loadKDString("“名称”应遵守以下规则：", "DimensionMemberSaveValidator_14",
                        "epm-eb-cube", new Object[0]) + "\r\n" + ResManager.loadKDString("1、只能使用半角字符；", "DimensionMemberSaveValidator_2",
                        "epm-eb-cube",new Object[0]) + "\r\n" + ResManager.loadKDString("2、只能使用数字、字母、小数点、下划线、汉字、减号、小括号等组成，并且只能由数字、字母、汉字开头；",
                        "DimensionMemberSaveValidator_20", "epm-eb-cube",new Object[0]) + "\r\n" +
                        ResManager.loadKDString("3、两个小数点之间必须由其它字符隔开。", "DimensionMemberSaveValidator_18",
                                "epm-eb-cube", new Object[0]));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("名称不能为空。", "DimensionMemberSaveValidator_13",
                    "epm-eb-cube", new Object[0]));
        }
    }

    /**
     * 检测编码是否重复
     */
    public static boolean checkNumberExist(String entityName, String newNumber, String pkid) {
        QFilter q1 = new QFilter("number", "=", newNumber);
        // With a pkid, the query asks for the ids of all rows with this code, so the record being
        // edited can be excluded. Without a pkid, any matching row counts as a duplicate.
        if (StringUtils.isNotEmpty(pkid)) {
            DynamicObjectCollection result = QueryServiceHelper.query(entityName, "id", new QFilter[]{q1});
            if (result != null && result.size() != 0) {
                // One match counts as a duplicate only when its id differs from pkid. For example,
                // editing id "100" with a single row of id "100" returns false. Two or more
                // matches always count as a duplicate.
                return result.size() == 1 ? !pkid.equals(((DynamicObject) result.get(0)).getString("id")) : true;
            } else {
                return false;
            }
        } else {
            return QueryServiceHelper.exists(entityName, q1.toArray());
        }
    }

    /**
     * 检测编码是否重复
     */
    public static boolean checkNumberExist(String entityNumber, QFilter[] filters, Long id) {
        // The default is true ("exists"), so a missing entity name or an empty filter array is
        // reported as a duplicate without querying.
        boolean re = true;
        if (StringUtils.isEmpty(entityNumber) || filters == null || filters.length == 0)
            return re;

        // try-with-resources closes the DataSet once its rows have been copied into maps by
        // transDataSet.
        try (DataSet ds = QueryServiceHelper.queryDataSet("checkNumber", entityNumber, "id", filters, null);) {
            List<Map<String, Object>> objs = CommonServiceHelper.transDataSet(ds);
            if (objs.size() == 0) {
                re = false;
            } else if (objs.size() == 1 && id != null) {
                Map<String, Object> obj = objs.get(0);
                Object _id = obj.get("id");
                if (_id instanceof Long) {
                    re = id.compareTo((Long) _id) != 0;
                }
            }
        }
        return re;
    }

    /**
     * Lookup set built from the four reserved constants; it is read-only after static
     * initialization.
     */
    private final static Set<String> SHREK_KEYS;
    static {
        SHREK_KEYS = Sets.newHashSetWithExpectedSize(8);
        SHREK_KEYS.add(OTHER);
        SHREK_KEYS.add(ALL);
        SHREK_KEYS.add(NONE);
        SHREK_KEYS.add(NULL);
    }

    /**
     * 检测编码是否是系统保留字
     */
    public static boolean checkReservedWordNumber(String number){
        // Lower-casing makes the check case-insensitive, so "ALL" and "Null" are reserved too. A
        // null code is not reserved.
        return number != null && SHREK_KEYS.contains(number.toLowerCase());
    }
    /**
     * Numbers of the seven preset system dimensions whose member codes may also contain the 【】
     * brackets.
     */
    public final static Set<String> dimentionStringStringSet;
    static {
        dimentionStringStringSet = Sets.newHashSet(
                SysDimensionEnum.Entity.getNumber(),
                SysDimensionEnum.Version.getNumber(),
                SysDimensionEnum.AuditTrail.getNumber(),
                SysDimensionEnum.ChangeType.getNumber(),
                SysDimensionEnum.InternalCompany.getNumber(),
                SysDimensionEnum.DataType.getNumber(),
                SysDimensionEnum.Metric.getNumber());
    }

    /**
     * 校验编码（是否显示）
     *
     * @param dimension 维度
     * @param numberString    校验文本
     */
    public static boolean checkShowNumberBoolean(Dimension dimension, String numberString) {
        if (StringUtils.isEmpty(numberString)) {
            return false;
        }

        String regExString;
        // The dimension must be non-null, because it is dereferenced here. Preset dimensions
        // listed in dimentionStringStringSet allow 【】, other preset dimensions follow the plain
        // checkNumber pattern, and non-preset dimensions allow 【】.
        if (dimension.isPreset()) {
            if (dimentionStringStringSet.contains(dimension.getNumber())) {
                if (numberString.length() == 1) {
                    //如果只传一个元素，限制只能为【】、数字、字母
                    regExString = "^[a-zA-Z0-9【】]";
                } else {
                    //只能使用数字、字母、【】、小数点、下划线和减号，并且只能由数字、字母、【】开头
                    regExString = "^[a-zA-Z0-9【】](?!.*?\\.\\.)[-a-zA-Z0-9_.【】]+$";
                }
            } else {
                if (numberString.length() == 1) {
                    //限制只能为数字、字母
                    regExString = "^[a-zA-Z0-9]";
                } else {
                    //只能使用数字、字母、小数点、下划线和减号，并且只能由数字、字母开头
                    regExString = "^[a-zA-Z0-9](?!.*?\\.\\.)[-a-zA-Z0-9_.]+$";
                }
            }
        } else {
            if (numberString.length() == 1) {
                //如果只传一个元素
                regExString = "^[a-zA-Z0-9【】]";
            } else {
                //只能使用数字、字母、【】、小数点、下划线和减号，并且只能由数字、字母、【】开头
                regExString = "^[a-zA-Z0-9【】](?!.*?\\.\\.)[-a-zA-Z0-9_.【】]+$";
            }
        }

        Pattern pattern = Pattern.compile(regExString);
        Matcher matcher = pattern.matcher(numberString);
        return matcher.matches();
    }

    /**
     * 获取编码描述
     *
     * @param numberTipTypeEnum        编码类型
     * @param needInvTipBoolean        是否需要INV提示
     * @param needOffsetentryTipBoolean 是否需要OFFSETENTRY提示
     * @return 描述提示
     */
    public static String getNumberTipString(
            NumberTipTypeEnum numberTipTypeEnum, Boolean needInvTipBoolean, Boolean needOffsetentryTipBoolean) {
        //描述拼接
        StringBuilder stringBuilder = new StringBuilder();
        // A null type or CODE picks the "编码" header and INTERNAL_CODE picks the "内码" header. Any
        // other value adds no header, only the line break that follows.
        if (numberTipTypeEnum == null || NumberTipTypeEnum.CODE == numberTipTypeEnum) {
            // “编码”应遵守以下规则：
            stringBuilder.append(ResManager.loadKDString("“编码”应遵守以下规则：", "DimensionMemberSaveValidator_1", "epm-eb-cube",
                    new Object[0]));
        } else if (NumberTipTypeEnum.INTERNAL_CODE == numberTipTypeEnum) {
            // “内码”应遵守以下规则：
            stringBuilder.append(ResManager.loadKDString("“内码”应遵守以下规则：", "DimensionMemberSaveValidator_27", "epm-eb-cube",
                    new Object[0]));
        }
        stringBuilder.append("\r\n");

        List<String> itemStringList = new ArrayList<>(16);

        // The counter is pre-incremented into each %1 placeholder, so items stay numbered without
        // gaps whichever optional items appear. For example, INTERNAL_CODE with the inv tip and
        // without the offsetentry tip gives items 1 to 6, while CODE with neither gives 1 to 5.
        int numberInt = 0;
        //1、“内码”为空则取“编码”的值；
        if (NumberTipTypeEnum.INTERNAL_CODE == numberTipTypeEnum) {
            itemStringList.add(ResManager.loadResFormat(
                    "%1、“内码”为空则取“编码”的值；", "DimensionMemberSaveValidator_28", "epm-eb-cube", ++numberInt));
        }
        //n、只能使用半角字符；
        itemStringList.add(ResManager.loadResFormat(
                "%1、只能使用半角字符；", "DimensionMemberSaveValidator_29", "epm-eb-cube", ++numberInt));
        //n、只能使用数字、字母、小数点、下划线和减号组成，并且只能由数字、字母开头；
        itemStringList.add(ResManager.loadResFormat(
                "%1、只能使用数字、字母、小数点、下划线和减号组成，并且只能由数字、字母开头；",
                "DimensionMemberSaveValidator_30", "epm-eb-cube", ++numberInt));
        //n、两个小数点之间必须由其它字符隔开；
        itemStringList.add(ResManager.loadResFormat(
                "%1、两个小数点之间必须由其它字符隔开；", "DimensionMemberSaveValidator_31", "epm-eb-cube", ++numberInt));
        //n、编码不能以'._inv'结尾；
        if (Boolean.TRUE.equals(needInvTipBoolean)) {
            // Boolean.TRUE.equals treats a null flag as false, so the optional item is added only
            // for an explicit TRUE.
            itemStringList.add(ResManager.loadResFormat(
                    "%1、编码不能以'._inv'结尾；", "DimensionMemberSaveValidator_32", "epm-eb-cube", ++numberInt));
        }
        //n、维度成员编码不能使用保留字：“all”, “none”, “null”, “other”;
        itemStringList.add(ResManager.loadResFormat(
                "%1、维度成员编码不能使用保留字：“all”, “none”, “null”, “other”;", "DimensionMemberSaveValidator_33",
                "epm-eb-cube", ++numberInt));
        //n、组织编码不能以系统预留字符串offsetentry结尾;
        if (Boolean.TRUE.equals(needOffsetentryTipBoolean)) {
            itemStringList.add(ResManager.loadResFormat(
                    "%1、组织编码不能以系统预留字符串offsetentry结尾;", "DimensionMemberSaveValidator_34", "epm-eb-cube", ++numberInt));
        }

        //拼接
        stringBuilder.append(String.join("\r\n", itemStringList));

        //注意：若通过编码规则生成编码，请检查编码规则配置。
        stringBuilder.append("\r\n");
        // The closing note is appended after the numbered items, with a line break before it.
        stringBuilder.append(ResManager.loadKDString(
                "注意：若通过编码规则生成编码，请检查编码规则配置。",
                "DimensionMemberSaveValidator_16", "epm-eb-cube",new Object[0]));
        return stringBuilder.toString();
    }

}
