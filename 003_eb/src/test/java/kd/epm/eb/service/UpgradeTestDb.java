package kd.epm.eb.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.Jdbc;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * Test database of the upgrade tests: a fresh in-memory H2 database per test class, seeded from
 * src/test/resources/seed, and small readers for the assertions.
 */
public final class UpgradeTestDb {

    private UpgradeTestDb() {
    }

    /** Points the stand-in at a new in-memory database of this name; call before the first use. */
    public static void use(String name) {
        System.setProperty("eb.jdbc.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
    }

    public static void seed(String file) {
        Jdbc.runScript("classpath:seed/" + file);
    }

    public static void exec(String sql) {
        DB.execute(BgBaseConstant.epm, sql);
    }

    public static int count(String sql, Object... params) {
        return DB.query(BgBaseConstant.epm, sql, params, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    /** The first column of every row, as text. */
    public static List<String> column(String sql, Object... params) {
        return DB.query(BgBaseConstant.epm, sql, params, rs -> {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        });
    }
}
