package kd.bos.db;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;

/** Stand-in for the host platform's database access: plain JDBC on the stand-in's database (Jdbc). */
public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::of);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    /**
     * The route is ignored here, so every route reaches the one database that Jdbc opens; on the
     * host platform a DBRoute selects which database the statement runs on.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Jdbc.call(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                Jdbc.bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSql(), sql.getParams());
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return Jdbc.call(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                Jdbc.bind(ps, params);
                ps.execute();
                return true;
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Jdbc.call(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (Object[] row : params) {
                    Jdbc.bind(ps, row);
                    ps.addBatch();
                }
                return params.isEmpty() ? new int[0] : ps.executeBatch();
            }
        });
    }

    public static List<String> getColumnNames(DBRoute route, String table) {
        return Jdbc.call(con -> {
            List<String> names = new ArrayList<>();
            DatabaseMetaData meta = con.getMetaData();
            try (ResultSet rs = meta.getColumns(null, null, table.toUpperCase(), null)) {
                while (rs.next()) {
                    names.add(rs.getString("COLUMN_NAME"));
                }
            }
            return names;
        });
    }
}
