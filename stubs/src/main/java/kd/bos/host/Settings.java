package kd.bos.host;

/**
 * Stand-in for the host platform's configuration: the settings the stand-in reads, from Java
 * system properties (-Dname=value), with defaults for a run on this machine.
 */
public final class Settings {
    private Settings() {
    }

    public static String get(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /** JDBC URL of the database behind DB and the ORM; default an in-memory H2 database. */
    public static String jdbcUrl() {
        return get("eb.jdbc.url", "jdbc:h2:mem:eb;DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
    }

    /** Accounts of the environment, as accountId:tenantId pairs separated by commas. */
    public static String accounts() {
        return get("eb.accounts", "eb:eb");
    }

    public static long userId() {
        return Long.parseLong(get("eb.user", "1"));
    }

    public static String starter() {
        return get("eb.starter", "kd.epm.eb.service.olap.EpmAppStarter");
    }

    public static String aesKey() {
        return get("eb.aes.key", "eb-standin-key");
    }
}
