package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.host.Settings;

/**
 * Part of the host stand-in: the JDBC connection behind DB, the ORM stand-in and transactions.
 * The URL is the eb.jdbc.url setting; on first use of a URL the project's schema (resource eb-schema.sql) is run.
 * A thread inside a transaction keeps its connection until the transaction ends.
 */
public final class Jdbc {
    private static final java.util.Set<String> INITIALISED = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final ThreadLocal<Connection> TX_CONNECTION = new ThreadLocal<>();

    private Jdbc() {
    }

    @FunctionalInterface
    public interface Work<T> {
        T run(Connection con) throws Exception;
    }

    public static <T> T call(Work<T> work) {
        Connection txCon = TX_CONNECTION.get();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = open()) {
                return work.run(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDSqlException(e);
        }
    }

    public static Connection open() throws SQLException {
        Connection con = DriverManager.getConnection(Settings.jdbcUrl(), Settings.get("eb.jdbc.user", "sa"),
                Settings.get("eb.jdbc.password", ""));
        if (!INITIALISED.contains(Settings.jdbcUrl())) {
            synchronized (Jdbc.class) {
                if (!INITIALISED.contains(Settings.jdbcUrl())) {
                    try (Statement st = con.createStatement()) {
                        st.execute("RUNSCRIPT FROM 'classpath:/eb-schema.sql' CHARSET 'UTF-8'");
                    }
                    INITIALISED.add(Settings.jdbcUrl());
                }
            }
        }
        return con;
    }

    /** Runs a SQL script file (seed data) on the database. */
    public static void runScript(String path) {
        call(con -> {
            try (PreparedStatement ps = con.prepareStatement("RUNSCRIPT FROM ? CHARSET 'UTF-8'")) {
                ps.setString(1, path);
                ps.execute();
            }
            return null;
        });
    }

    public static Connection txConnection() {
        return TX_CONNECTION.get();
    }

    public static void bindTxConnection(Connection con) {
        if (con == null) {
            TX_CONNECTION.remove();
        } else {
            TX_CONNECTION.set(con);
        }
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
                p = new java.sql.Timestamp(((java.util.Date) p).getTime());
            } else if (p instanceof Character) {
                p = p.toString();
            }
            // a 1/0 text for a boolean parameter is bound as a boolean: H2 refuses to compare a boolean with a text
            // when another connection makes it prepare the statement again with its values bound
            if (p instanceof String && ps.getParameterMetaData().getParameterType(i + 1) == java.sql.Types.BOOLEAN) {
                p = "1".equals(((String) p).trim()) || "true".equalsIgnoreCase(((String) p).trim());
            }
            ps.setObject(i + 1, p);
        }
    }

    /** A database error, unchecked as the host's are. */
    public static class KDSqlException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        KDSqlException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
