package kd.epm.eb.common;

import kd.bos.context.RequestContext;
import kd.bos.db.Jdbc;

/**
 * Test database of the 001_common tests: a fresh in-memory H2 database per test class for account "eb", seeded from
 * src/test/resources/seed.
 */
public final class TestDb {

    private TestDb() {
    }

    /** Points the stand-in at a new in-memory database of this name, then runs the seed files in order. */
    public static void open(String name, String... seeds) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // MODE=MSSQLServer accepts SQL Server syntax in the seeds.
        System.setProperty("eb.jdbc.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
        RequestContext.get().setAccountId("eb");
        // Seeds run in argument order, so a later file can rely on rows of an earlier one.
        for (String file : seeds) {
            Jdbc.runScript("classpath:seed/" + file);
        }
    }
}
