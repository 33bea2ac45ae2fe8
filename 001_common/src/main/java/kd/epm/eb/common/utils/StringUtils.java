package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.ILocaleString;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NotNull;

public final class StringUtils {

    /**
     * Checks if is empty boolean.
     * true if the str is null or blank, otherwise return false
     * @param str the str
     * @return the boolean
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, unlike a plain length check.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Is empty arrays boolean.
     *
     * @param strings the strings
     * @return the boolean
     */
    public static boolean isEmptyArrays(String... strings) {
        // A null or empty array, or any blank element, makes the whole array count as empty.
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (String _str : strings) {
            if (StringUtils.isEmpty(_str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is empty array boolean.
     *
     * @param str the str
     * @return the boolean
     */
    public static boolean isEmptyArray(String... str) {
        return str == null || str.length == 0;
    }

    /**
     * Is not empty boolean.
     *
     * @param str the str
     * @return the boolean
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    private static final String[] DATA_PATTERN = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS Z",
            "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm:ss"
    };

    /**
     * Returns null for blank or unparsable input rather than throwing. Every "Z" is replaced by "
     * UTC" so that the first pattern's zone letter can parse it.
     */
    public static Date isDate(String dateTime){
        if(org.apache.commons.lang3.StringUtils.isBlank(dateTime)){
            return null;
        }
        // This replaces every "Z", not only a trailing one.
        dateTime = dateTime.replace("Z", " UTC");
        Date date = null;
        try {
            date = DateUtils.parseDateStrictly(dateTime, DATA_PATTERN);
        }catch (Exception e){}
        return date;
    }


    /**
     * Equals boolean.
     *
     * @param str  the str
     * @param str2 the str 2
     * @return the boolean
     */
    public static boolean equals(String str, String str2) {
        return equals(str, str2, false);
    }

    public static boolean equals(ILocaleString str, ILocaleString str2) {
        return equals(str, str2, false);
    }

    /**
     * Equals boolean.
     *
     * @param str      the str
     * @param str2     the str 2
     * @param ignBlank the ign blank
     * @return the boolean
     */
    public static boolean equals(String str, String str2, boolean ignBlank) {
        if (null == str) {
            // With ignBlank, null equals both null and "".
            return ignBlank ?  null == str2 || "".equals(str2) : null == str2;
        }
        // With ignBlank a null str2 equals only an empty str.
        return ignBlank ? (null == str2 ? "".equals(str) : str.equals(str2)) : str.equals(str2);
    }

    /**
     * Both null is true, but one null or key sets of different sizes is false. Keys are taken from
     * str only. Two empty values with the same size give false, because re is never set.
     */
    public static boolean equals(ILocaleString str, ILocaleString str2, boolean ignBlank) {
        if(str == null && str2 == null){
            return true;
        }
        boolean re = false;
        if(str != null && str2 != null && str.keySet().size() ==  str2.keySet().size()){
            Set<String> key1 = str.keySet();
            for (String _key : key1) {
                re = equals(str.get(_key),  str2.get(_key), ignBlank);
                if(!re){
                    break;
                }
            }
        }

        return re;
    }

    /**
     * Not equals boolean.
     *
     * @param str  the str
     * @param str2 the str 2
     * @return the boolean
     */
    public static boolean notEquals(String str, String str2) {
        return !StringUtils.equals(str, str2);
    }

    /**
     * Not equals boolean.
     *
     * @param str      the str
     * @param str2     the str 2
     * @param ignBlank the ign blank
     * @return the boolean
     */
    public static boolean notEquals(String str, String str2, boolean ignBlank) {
        return !StringUtils.equals(str, str2, ignBlank);
    }

    public static boolean notEquals(ILocaleString str, ILocaleString str2) {
        return !StringUtils.equals(str, str2);
    }

    public static boolean notEquals(ILocaleString str, ILocaleString str2, boolean ignBlank) {
        return !StringUtils.equals(str, str2, ignBlank);
    }



    /**
     * Equals ignore case boolean.
     *
     * @param str  the str
     * @param str2 the str 2
     * @return the boolean
     */
    public static boolean equalsIgnoreCase(String str, String str2) {
        if (null == str) {
            return null == str2;
        }

        return str.equalsIgnoreCase(str2);
    }


    /**
     * Join string.
     *
     * @param array     the array
     * @param separator the separator
     * @return the string
     */
    public static String join(Object[] array, char separator) {
        return org.apache.commons.lang.StringUtils.join(array, separator);
    }


    /**
     * Join string.
     *
     * @param array     the array
     * @param separator the separator
     * @return the string
     */
    public static String join(Object[] array, String separator) {
        return org.apache.commons.lang.StringUtils.join(array, separator);
    }



    /**
     * Join string.
     *
     * @param array     the array
     * @param separator the separator
     * @return the string
     */
    public static String join(Collection array, char separator) {
        return org.apache.commons.lang.StringUtils.join(array, separator);
    }


    /**
     * Join string.
     *
     * @param array     the array
     * @param separator the separator
     * @return the string
     */
    public static String join(Collection array, String separator) {
        return org.apache.commons.lang.StringUtils.join(array, separator);
    }



    /**
     * 首字母转大写
     *
     * @param str the str
     * @return the string
     */
    public static String firstUpperCase(String str) {
        if (isEmpty(str)) return str;
        char[] cs = str.toCharArray();
        // Only ASCII a to z is changed; subtracting 32 gives the matching capital letter, e.g. 'a'
        // (97) becomes 'A' (65).
        if (cs[0] >= 'a' && cs[0] <= 'z') {
            cs[0] -= 32;
        }
        return String.valueOf(cs);
    }

    /**
     * 判断字符串是否为Base64编码
     *
     * @param value the value
     * @param <T>   the type parameter
     * @return the boolean
     */
    public static <T> boolean isBase64Encode(String value) {
        if(value != null && value.length() != 0) {
            if(value.length()%4 != 0) {
                return false;
            } else if(value.matches("[0-9]+")) {
                return false;
            } else if(value.matches("[a-zA-Z]+")) {
                return false;
            } else {
                char[] chrs = value.toCharArray();

                for(char chr : chrs) {
                    if (!(chr >= 97 && chr <= 122 || chr >= 65 && chr <= 90 || chr >= 48 && chr <= 57 || chr == 43 || chr == 47 || chr == 61)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }


    public static boolean isNumeric(String str){
        // The pattern allows zero digits, so "" is numeric; a null str throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * 字符串数组转List
     *
     * @param texts the texts
     * @return the list
     */
    public static List<String> asList(String... texts){
        if(texts == null || texts.length == 0){
            return Collections.emptyList();
        }
        List<String> list = Lists.newArrayListWithCapacity(texts.length);
        Collections.addAll(list, texts);
        return list;
    }



    /**
     * split by separator char
     *
     * @param str             the str
     * @param separatorChars according split strings
     * @return the string [ ]
     */
    public static String[] split(String str, String separatorChars) {
        return org.apache.commons.lang3.StringUtils.split(str, separatorChars);
    }


    /**
     * 字符串替换，格式为 %1、%2 ...
     *
     * @param str      the str
     * @param replaceArgs 替换的值
     * @return the string
     */
    public static String replace(@NotNull String str, Object ... replaceArgs) {
        if(replaceArgs == null){
            return str;
        }

        final int argsLength = replaceArgs.length;
        // 占位符从1开始编号
        for (int i = 1; i <= argsLength; i++) {
            str = (str.replace("%" + i, String.valueOf(replaceArgs[i - 1])));
        }

        return str;
    }


    /**
     * 字符串替换，格式为正则表达式
     *
     * @param str      the str
     * @param replaceArgs the replaceArgs
     * @return the string
     */
    public static String replace(@NotNull String str, HashMap<String,String> replaceArgs) {
        if(isEmpty(str) || replaceArgs == null || replaceArgs.isEmpty()){
            return str;
        }

        for (Map.Entry<String, String> replace : replaceArgs.entrySet()) {
            str = str.replaceAll(replace.getKey(), replace.getValue());
        }

        return str;
    }

    /**
     * @param value 要转成字符串的东西
     * @return str
     */
    public static String toTrimString(Object value){
        if(value == null){
            return null;
        }
        if(value instanceof String){
            return ((String) value).trim();
        }
        return value.toString().trim();
    }

    /**
     * @param value 要转成字符串的东西
     * @return str
     */
    public static String toNoEmptyString(Object value){
        if(value == null){
            return "";
        }
        if(value instanceof String){
            return ((String) value).trim();
        }
        return value.toString().trim();
    }


    /**
     * A negative len makes substring throw when str is not empty.
     */
    public static String substring(String str, int len){
        if(str == null){
            return null;
        }
        if(str.length() > len){
            return str.substring(0, len);
        }
        return str;

    }

    /**
     * include 包含
     * @param str 字符串
     * @param text 是否包含的text
     * @return 是否包含
     */
    public static boolean include(String str, String text){
        return str != null && text != null && str.contains(text);
    }


    /**
     * removeBlank 去除空格
     * @param str 去除空格的字符串
     * @return 去除后的字符串
     */
    public static String removeBlank(String str){
        if(str != null){
            final String half = "\u0020";
            final String full = "\u3000";
            // Only ASCII space and the full-width space U+3000 are removed; tabs and line breaks
            // stay.
            return str.replaceAll(half, "").replaceAll(full, "");
        }
        return str;
    }




}
