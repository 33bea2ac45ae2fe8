package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host platform's SQL builder: SQL text with its positional parameters. */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        if (values != null) {
            params.addAll(Arrays.asList(values));
        }
        return this;
    }

    /** Appends "field in (?, ...)" (values as an array or listed, as the host takes them); an empty value list matches nothing. */
    public SqlBuilder appendIn(String field, Object... values) {
        if (values == null || values.length == 0) {
            sql.append(' ').append(field).append(" in (null)");
            return this;
        }
        sql.append(' ').append(field).append(" in (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(')');
        params.addAll(Arrays.asList(values));
        return this;
    }

    public SqlBuilder appendSqlBuilder(SqlBuilder other) {
        sql.append(other.sql);
        params.addAll(other.params);
        return this;
    }

    public boolean isEmpty() {
        return sql.length() == 0;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return getSql();
    }
}
