/*
 * Builds and runs single-table SQL select, update and delete statements for a class whose table
 * name comes from its OrmTableAnnotation and whose columns come from fields carrying
 * OrmColumnAnnotation. A builder is made with clazz, field methods choose columns, where-style
 * methods append conditions to one shared where string while pushing their values onto one shared
 * parameter list, and set methods choose update columns. A terminal call (getTarget, toRowList,
 * the to...Map methods, update or delete) renders SQL from that accumulated state and hands it
 * with the parameters to DbUtils or DB. Placeholders are bound by position, so values must be
 * added in the order their ? marks appear in the final statement.
 */
package kd.epm.eb.common.utils.base;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

public class OrmBuilder<T> {

    public static final String CLASS_NAME = OrmBuilder.class.getName();

    /**
     * SQL keywords and separators used to assemble statements; each is joined with SPACE rather
     * than carrying its own spacing.
     */
    public static final String select = "select";

    public static final String update = "update";

    public static final String delete = "delete";

    public static final String from = "from";

    public static final String where = "where";

    public static final String in = "in";

    public static final String and = "and";

    public static final String or = "or";

    public static final String equal = "=";

    private static final String SPACE = " ";

    private static final String not = "not";

    public static final String set = "set";

    public static final String QUESTION_MARK_STRING = "?";

    public static final String COMMA_STRING = ",";

    public static Long ZERO_LONG = 0L;

    public static Long ONE_LONG = 1L;



    /**
     * Route for every statement this builder runs; clazz never leaves it null because a null
     * argument falls back to DbUtils.EPM_DBROUTE.
     */
    private DBRoute dbRoute;

    private Class<T> clazz;

    /**
     * Column names for the select list and, when setSqlString is blank, for the update set list;
     * null until a field method runs.
     */
    private String[] fieldNameStringArray;

    /**
     * Starts empty so the first condition gets no leading connector; every where method appends to
     * it and nothing clears it.
     */
    private String whereSqlString = "";

    private String setSqlString;


    /**
     * Bound values in placeholder order; entries are only ever added, so reusing a builder keeps
     * all earlier values.
     */
    private final List<Object> paramObjectList = new ArrayList<>(16);

    /**
     * Instances come only from clazz, which guarantees clazz and dbRoute are set.
     */
    private OrmBuilder() {
    }

    public static <T> OrmBuilder<T> clazz(Class<T> clazz, DBRoute dbRoute) {
        OrmBuilder<T> ormBuilder = new OrmBuilder<>();
        ormBuilder.clazz = clazz;
        if (dbRoute == null) {
            dbRoute = DbUtils.EPM_DBROUTE;
        }
        ormBuilder.dbRoute = dbRoute;
        return ormBuilder;
    }

    public static <T> OrmBuilder<T> clazz(Class<T> clazz) {
        return clazz(clazz, null);
    }

    /**
     * Replaces any earlier column selection rather than adding to it.
     */
    public OrmBuilder<T> field(String... fieldNameStringArray) {
        this.fieldNameStringArray = fieldNameStringArray;
        return this;
    }

    /**
     * Grows by copying into an array one longer, so an array passed to field is never written;
     * field("a") then fieldOne("b") gives [a, b].
     */
    public OrmBuilder<T> fieldOne(String fieldNameString) {
        if (fieldNameStringArray == null) {
            fieldNameStringArray = new String[]{fieldNameString};
        } else {
            fieldNameStringArray = Arrays.copyOf(fieldNameStringArray, fieldNameStringArray.length + 1);
            fieldNameStringArray[fieldNameStringArray.length - 1] = fieldNameString;
        }
        return this;
    }

    /**
     * Uses each annotation's value as the column name, including fields inherited from
     * superclasses, since FieldUtils walks the class hierarchy.
     */
    public OrmBuilder<T> fieldAll() {
        fieldNameStringArray = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .map(item -> item.getAnnotation(OrmColumnAnnotation.class).value())
                .toArray(String[]::new);
        return this;
    }

    /**
     * Exclusion matches annotation values exactly, not Java field names; a null or empty array
     * excludes nothing.
     */
    public OrmBuilder<T> fieldAllExclude(String... excludeFieldNameStringArray) {
        List<String> fieldNameStringList = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .map(item -> item.getAnnotation(OrmColumnAnnotation.class).value())
                .collect(Collectors.toList());

        if (ArrayUtils.isNotEmpty(excludeFieldNameStringArray)) {
            List<String> excludeFieldNameStringList = Arrays.asList(excludeFieldNameStringArray);

            fieldNameStringList = fieldNameStringList.stream()
                    .filter(item -> !excludeFieldNameStringList.contains(item))
                    .collect(Collectors.toList());
        }

        fieldNameStringArray = fieldNameStringList.toArray(new String[0]);
        return this;
    }

    /**
     * Appends raw SQL joined by " and " and binds no value, so any ? it contains needs a matching
     * param call in the right position.
     */
    public OrmBuilder<T> where(String whereSqlString) {
        if (StringUtils.isNotBlank(this.whereSqlString)) {
            this.whereSqlString += (SPACE + and + SPACE);
        }
        this.whereSqlString += whereSqlString;
        return this;
    }

    /**
     * The template is filled by StrUtils.format and inserted as SQL text, not as bound parameters.
     */
    public OrmBuilder<T> where(String templateString, Object... argObjectArray) {
        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + and + SPACE);
        }
        whereSqlString += StrUtils.format(templateString, argObjectArray);
        return this;
    }

    /**
     * Joins the pieces with spaces and always prefixes one space, even as the first condition.
     */
    public OrmBuilder<T> whereAppend(String... appendStringArray) {
        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + and + SPACE);
        }
        whereSqlString += (SPACE + String.join(SPACE, appendStringArray));
        return this;
    }

    /**
     * whereEqual("fid", 5) then whereEqual("fname", "x") yields "fid = ? and fname = ?" with
     * parameters [5, "x"].
     */
    public <I> OrmBuilder<T> whereEqual(String fieldNameString, I input) {
        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + and + SPACE);
        }
        whereSqlString += (fieldNameString + SPACE + equal + SPACE + QUESTION_MARK_STRING);
        paramObjectList.add(input);
        return this;
    }

    public <I> OrmBuilder<T> whereNotEqual(String fieldNameString, I input) {
        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + and + SPACE);
        }
        whereSqlString += (fieldNameString + SPACE + "!=" + SPACE + QUESTION_MARK_STRING);
        paramObjectList.add(input);
        return this;
    }

    /**
     * Joins with " or " to the whole existing string without adding parentheses; SQL gives and
     * higher precedence, so "a = ? and b = ? or c = ?" means (a and b) or c.
     */
    public <I> OrmBuilder<T> orEqual(String fieldNameString, I input) {
        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + or + SPACE);
        }
        whereSqlString += (fieldNameString + SPACE + equal + SPACE + QUESTION_MARK_STRING);
        paramObjectList.add(input);
        return this;
    }

    /**
     * A null or empty collection adds no condition, so this field does not narrow the rows;
     * otherwise one ? per element and every element is bound in iteration order.
     */
    public <I> OrmBuilder<T> whereIn(String fieldNameString, Collection<I> collection) {
        if (CollectionUtils.isEmpty(collection)) {
            return this;
        }

        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + and + SPACE);
        }
        whereSqlString += (fieldNameString + SPACE + in + SPACE + inValuePlaceholderString(collection.size()));
        paramObjectList.addAll(collection);
        return this;
    }

    public <I> OrmBuilder<T> whereNotIn(String fieldNameString, Collection<I> collection) {
        if (CollectionUtils.isEmpty(collection)) {
            return this;
        }

        if (StringUtils.isNotBlank(whereSqlString)) {
            whereSqlString += (SPACE + and + SPACE);
        }
        whereSqlString += (fieldNameString + SPACE + not + SPACE + in + SPACE + inValuePlaceholderString(collection.size()));
        paramObjectList.addAll(collection);
        return this;
    }


    /**
     * Wraps sizeInt comma-separated question marks from LambdaUtils.getList in parentheses, e.g. 3
     * gives "(?,?,?)".
     */
    public static String inValuePlaceholderString(int sizeInt) {
        return "(" + String.join(",", LambdaUtils.getList(sizeInt, (indexInteger -> QUESTION_MARK_STRING))) + ")";
    }

    /**
     * Values go after any already collected, so the call order must follow the order of ? marks in
     * the statement.
     */
    public OrmBuilder<T> param(Object[] paramObjectArray) {
        paramObjectList.addAll(Arrays.stream(paramObjectArray).collect(Collectors.toList()));
        return this;
    }

    public <I> OrmBuilder<T> param(List<I> paramObjectList) {
        this.paramObjectList.addAll(paramObjectList);
        return this;
    }

    public OrmBuilder<T> paramNumber(Number... numberObjectArray) {
        paramObjectList.addAll(Arrays.stream(numberObjectArray).collect(Collectors.toList()));
        return this;
    }

    /**
     * Used verbatim and takes precedence over the field list in getUpdateSqlString.
     */
    public OrmBuilder<T> setSqlString(String setSqlString) {
        this.setSqlString = setSqlString;
        return this;
    }

    /**
     * ["a", "b"] becomes "a = ?,b = ?".
     */
    public OrmBuilder<T> setColumnString(List<String> setColumnStringList) {
        this.setSqlString = setColumnStringList.stream()
                .map(item -> item + " = ?")
                .collect(Collectors.joining(COMMA_STRING));
        return this;
    }

    public OrmBuilder<T> setColumnString(String... setColumnStringArray) {
        return setColumnString(Arrays.asList(setColumnStringArray));
    }

    /**
     * Needs a field method to have run and the class to carry OrmTableAnnotation; fieldAll on
     * columns fid, fname plus whereEqual("fid", 5) renders "select fid,fname from <table> where
     * fid = ?".
     */
    private String getSelectSqlString() {
        StringBuilder stringBuilder = new StringBuilder(select);
        stringBuilder.append(SPACE);
        stringBuilder.append(String.join(",", fieldNameStringArray));
        stringBuilder.append(SPACE);
        stringBuilder.append(from);
        stringBuilder.append(SPACE);
        stringBuilder.append(clazz.getAnnotation(OrmTableAnnotation.class).value());
        if (StringUtils.isNotBlank(whereSqlString)) {
            stringBuilder.append(SPACE);
            stringBuilder.append(where);
            stringBuilder.append(SPACE);
            stringBuilder.append(whereSqlString);
        }
        return stringBuilder.toString();
    }

    /**
     * Fetches every matching row with no limit, returns null when none match, and throws
     * IllegalArgumentException when more than one does.
     */
    public T getTarget() {
        List<T> list = toRowList();
        if (list == null || list.size() == 0) {
            return null;
        }
        if (list.size() != 1) {
            throw new IllegalArgumentException("More than one result.");
        }
        return list.get(0);
    }

    /**
     * Each call renders and runs the query again from the current where string and parameters.
     */
    public List<T> toRowList() {
        return DbUtils.getRowMapList(clazz, CLASS_NAME, dbRoute, getSelectSqlString(), paramObjectList.toArray());
    }

    /**
     * The key column must be among the selected fields to be present in each row; building
     * fieldMap with Collectors.toMap throws IllegalStateException if two fields share an
     * annotation value.
     */
    public Map<String, T> toStringRowMap(String columnNameString) {
        List<Map<String, Object>> rowMapList = DbUtils.getRowMapList(CLASS_NAME, dbRoute, getSelectSqlString(), paramObjectList.toArray());
        Map<String, Field> fieldMap = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .collect(Collectors.toMap(item -> item.getAnnotation(OrmColumnAnnotation.class).value(), item -> item));
        return rowMapList.stream()
                .collect(LambdaUtils.toLinkedHashMap(
                        item -> ObjUtils.getString(item.get(columnNameString)),
                        item -> DbUtils.getInstance(clazz, item, fieldMap)
                ));
    }

    /**
     * Same as toStringRowMap, but keys are converted with ObjUtils.getLong.
     */
    public Map<Long, T> toLongRowMap(String columnNameString) {
        List<Map<String, Object>> rowMapList = DbUtils.getRowMapList(CLASS_NAME, dbRoute, getSelectSqlString(), paramObjectList.toArray());
        Map<String, Field> fieldMap = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .collect(Collectors.toMap(item -> item.getAnnotation(OrmColumnAnnotation.class).value(), item -> item));
        return rowMapList.stream()
                .collect(LambdaUtils.toLinkedHashMap(
                        item -> ObjUtils.getLong(item.get(columnNameString)),
                        item -> DbUtils.getInstance(clazz, item, fieldMap)
                ));
    }

    public Map<String, List<T>> toStringRowListMap(String columnNameString) {
        List<Map<String, Object>> rowMapList = DbUtils.getRowMapList(CLASS_NAME, dbRoute, getSelectSqlString(), paramObjectList.toArray());
        // Rows are grouped by the key column first, then each group's rows are turned into
        // instances.
        Map<String, List<Map<String, Object>>> resultRowListMap = rowMapList.stream()
                .collect(LambdaUtils.groupingLinkedHashMapBy(item -> ObjUtils.getString(item.get(columnNameString))));
        Map<String, Field> fieldMap = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .collect(Collectors.toMap(item -> item.getAnnotation(OrmColumnAnnotation.class).value(), item -> item));
        return resultRowListMap.entrySet().stream()
                .collect(LambdaUtils.toLinkedHashMap(
                        Map.Entry::getKey,
                        item -> item.getValue().stream()
                                .map(v -> DbUtils.getInstance(clazz, v, fieldMap))
                                .collect(Collectors.toList())
                ));
    }

    /**
     * Same grouping as toStringRowListMap, with keys converted by ObjUtils.getLong.
     */
    public Map<Long, List<T>> toLongRowListMap(String columnNameString) {
        List<Map<String, Object>> rowMapList = DbUtils.getRowMapList(CLASS_NAME, dbRoute, getSelectSqlString(), paramObjectList.toArray());
        Map<Long, List<Map<String, Object>>> resultRowListMap = rowMapList.stream()
                .collect(LambdaUtils.groupingLinkedHashMapBy(item -> ObjUtils.getLong(item.get(columnNameString))));
        Map<String, Field> fieldMap = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .collect(Collectors.toMap(item -> item.getAnnotation(OrmColumnAnnotation.class).value(), item -> item));
        return resultRowListMap.entrySet().stream()
                .collect(LambdaUtils.toLinkedHashMap(
                        Map.Entry::getKey,
                        item -> item.getValue().stream()
                                .map(v -> DbUtils.getInstance(clazz, v, fieldMap))
                                .collect(Collectors.toList())
                ));
    }

    /**
     * The set clause's ? marks come before the where clause's, so set values must be added through
     * param before any whereEqual-style call adds its values.
     */
    private String getUpdateSqlString() {
        StringBuilder stringBuilder = new StringBuilder(update);
        stringBuilder.append(SPACE);
        stringBuilder.append(clazz.getAnnotation(OrmTableAnnotation.class).value());
        stringBuilder.append(SPACE);
        stringBuilder.append(set);
        stringBuilder.append(SPACE);

        if (StringUtils.isNotBlank(setSqlString)) {
            stringBuilder.append(setSqlString);
        } else {
            stringBuilder.append(Arrays.stream(fieldNameStringArray)
                    .map(item -> item + " = ?")
                    .collect(Collectors.joining(COMMA_STRING)));
        }

        if (StringUtils.isNotBlank(whereSqlString)) {
            stringBuilder.append(SPACE);
            stringBuilder.append(where);
            stringBuilder.append(SPACE);
            stringBuilder.append(whereSqlString);
        }
        return stringBuilder.toString();
    }

    /**
     * With no where condition the statement updates every row of the table.
     */
    public void update() {
        DB.execute(dbRoute, getUpdateSqlString(), paramObjectList.toArray());
    }

    /**
     * With no where condition the statement deletes every row of the table.
     */
    private String getDeleteSqlString() {
        StringBuilder stringBuilder = new StringBuilder(delete);
        stringBuilder.append(SPACE);
        stringBuilder.append(from);
        stringBuilder.append(SPACE);
        stringBuilder.append(clazz.getAnnotation(OrmTableAnnotation.class).value());
        stringBuilder.append(SPACE);
        if (StringUtils.isNotBlank(whereSqlString)) {
            stringBuilder.append(SPACE);
            stringBuilder.append(where);
            stringBuilder.append(SPACE);
            stringBuilder.append(whereSqlString);
        }
        return stringBuilder.toString();
    }

    public void delete() {
        DB.execute(dbRoute, getDeleteSqlString(), paramObjectList.toArray());
    }

}
