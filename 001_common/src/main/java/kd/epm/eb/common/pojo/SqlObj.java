/*
 * Immutable pairing of an SQL text with its positional parameter values; the array is stored as
 * passed, so its contents stay shared with the caller.
 */
package kd.epm.eb.common.pojo;

/**
 * 一条带参数的SQL：语句与其参数值。
 */
public class SqlObj {

    private final String sql;

    private final Object[] paramValues;

    public SqlObj(String sql, Object[] paramValues) {
        this.sql = sql;
        this.paramValues = paramValues;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParamValues() {
        return paramValues;
    }
}
