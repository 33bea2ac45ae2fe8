package kd.epm.eb.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.Jdbc;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BGCells;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;

/**
 * Test database of the 003_eb tests: a fresh in-memory H2 database per test class, seeded from
 * src/test/resources/seed (and 001_common's seed/models.sql), small readers for the assertions, and the cells of the
 * seven-dimension budget cube that several seeds build (Entity, Account, BudgetPeriod, Version, DataType, AuditTrail,
 * Metric).
 */
public final class TestDb {

    /** The dimensions of the budget cube of the seeds, in the cube's order. */
    public static final List<String> DIMS = Arrays.asList("Entity", "Account", "BudgetPeriod", "Version", "DataType", "AuditTrail", "Metric");

    private TestDb() {
    }

    /** Points the stand-in at a new in-memory database of this name; call before the first use. */
    public static void use(String name) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so seeded
        // rows survive until the test reads them; MODE=MSSQLServer makes H2 accept SQL Server
        // syntax. The same name in one JVM reaches the same database, so each test class uses its
        // own.
        System.setProperty("eb.jdbc.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
    }

    /** A new database of this name for account "eb", with the seed files run in order. */
    public static void open(String name, String... seeds) {
        use(name);
        RequestContext.get().setAccountId("eb");
        for (String file : seeds) {
            seed(file);
        }
    }

    public static void seed(String file) {
        // Seed files are looked up on the classpath under seed/.
        Jdbc.runScript("classpath:seed/" + file);
    }

    public static void exec(String sql) {
        DB.execute(BgBaseConstant.epm, sql);
    }

    public static int count(String sql, Object... params) {
        // 0 when the query returns no row.
        return DB.query(BgBaseConstant.epm, sql, params, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    /** The first column of every row, as text. */
    public static List<String> column(String sql, Object... params) {
        return DB.query(BgBaseConstant.epm, sql, params, rs -> {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                // Every value comes back as text, so assertions compare strings such as "1" even
                // for numeric columns.
                values.add(rs.getString(1));
            }
            return values;
        });
    }

    /** A budget cube cell of data type Budget, audit trail EntityInput and metric Amount. */
    public static BGCell cell(String entity, String account, String period, String version, Object value) {
        Map<String, String> members = new HashMap<>();
        members.put("Entity", entity);
        members.put("Account", account);
        members.put("BudgetPeriod", period);
        members.put("Version", version);
        members.put("DataType", "Budget");
        members.put("AuditTrail", "EntityInput");
        members.put("Metric", "Amount");
        return new BGCell(members, value);
    }

    /** The cells with a value that the filter reads from the cube, keyed "entity!account!period". */
    public static Map<String, BigDecimal> cells(Model model, String cube, Map<String, Set<String>> filter) {
        Map<String, BigDecimal> cells = new LinkedHashMap<>();
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(model, cube, filter, DIMS, new OlapReadOption())) {
            while (reader.hasNext()) {
                BGCell cell = BGCells.of(reader.next(), DIMS);
                // Cells without a value are left out, so an empty cube gives an empty map.
                if (cell.getValue() != null) {
                    // Only the first three dimensions form the key: two cells that differ only in
                    // Version, DataType, AuditTrail or Metric share a key, and the later one read
                    // replaces the earlier. Trailing zeros are stripped because BigDecimal.equals
                    // compares scale, so 105.00 would not equal 105.
                    cells.put(cell.getKey(DIMS.subList(0, 3)), new BigDecimal(cell.getValue().toString()).stripTrailingZeros());
                }
            }
        }
        return cells;
    }
}
