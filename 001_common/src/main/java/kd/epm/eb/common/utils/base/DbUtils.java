/*
 * Runs a query and turns each result row into an ordered map of column name to value. The typed
 * variant then builds one object per row, writing each field marked with OrmColumnAnnotation from
 * the column its annotation names and converting numbers to the field's type. Both query methods
 * share the map step, so how columns are named affects both.
 */
package kd.epm.eb.common.utils.base;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * 数据库查询：结果行转为 Map（列名小写）或按 OrmColumnAnnotation 转为对象
 */
public class DbUtils {

    /**
     * Route to the epm database, for callers to pass as dbRoute.
     */
    public static final DBRoute EPM_DBROUTE = DBRoute.of("epm");

    /**
     * 查询结果，每行一个 列名 -> 值 的 Map
     */
    public static List<Map<String, Object>> getRowMapList(String algoKey, DBRoute dbRoute, String sql, Object[] params) {
        List<Map<String, Object>> list = new ArrayList<>(16);
        // The data set is closed when the loop ends or fails, so all rows are copied out into maps
        // before it closes.
        try (DataSet ds = DB.queryDataSet(algoKey, dbRoute, sql, params)) {
            RowMeta meta = ds.getRowMeta();
            for (Row row : ds) {
                Map<String, Object> map = new LinkedHashMap<>(meta.getFieldCount());
                for (int i = 0; i < meta.getFieldCount(); i++) {
                    // Keys keep the names the row meta reports, in column order. getInstance looks
                    // them up by the lower-cased annotation value, so a column is matched only
                    // when its name here is lower case.
                    map.put(meta.getFieldName(i), row.get(i));
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 查询结果，每行一个 clazz 对象
     */
    public static <T> List<T> getRowMapList(Class<T> clazz, String algoKey, DBRoute dbRoute, String sql, Object[] params) {
        // Fields of superclasses are included. Two fields naming the same column make
        // Collectors.toMap throw IllegalStateException.
        Map<String, Field> fieldMap = FieldUtils.getFieldsListWithAnnotation(clazz, OrmColumnAnnotation.class)
                .stream()
                .collect(Collectors.toMap(item -> item.getAnnotation(OrmColumnAnnotation.class).value(), item -> item));
        return getRowMapList(algoKey, dbRoute, sql, params).stream()
                .map(row -> getInstance(clazz, row, fieldMap))
                .collect(Collectors.toList());
    }

    /**
     * 用一行数据构造 clazz 对象（无参构造）：列名（忽略大小写）对应的字段赋值，数字按字段类型转换
     */
    public static <T> T getInstance(Class<T> clazz, Map<String, Object> row, Map<String, Field> fieldMap) {
        try {
            // clazz needs a no-argument constructor. Reflection failures are rethrown as
            // KDBizException with the cause's message.
            T obj = clazz.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                // A field whose column is absent from the row is written with null.
                Object value = row.get(entry.getKey().toLowerCase());
                Field field = entry.getValue();
                // Passing true lets private fields be written.
                FieldUtils.writeField(field, obj, convert(value, field.getType()), true);
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // Null values, and values already of the field's type, pass unchanged. Example: a
        // BigDecimal 12 read for a long field becomes 12L, 12.9 for an int field becomes 12, and
        // for a String field any value becomes its toString text.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class || type == long.class) {
                return n.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return n.intValue();
            }
        }
        if (type == String.class) {
            return value.toString();
        }
        return value;
    }
}
