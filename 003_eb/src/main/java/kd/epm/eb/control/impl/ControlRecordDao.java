/*
 * Reads and writes budget control records with plain SQL on one database route. column maps
 * dimensions to record columns, and the batch insert and the cell sums rely on that mapping. The
 * remaining calls read, delete or change the status of the records of one bill through a shared
 * WHERE builder. Values are bound through placeholders that appendParams adds in the same order as
 * the parameter list.
 */
package kd.epm.eb.control.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgControlConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 预算控制记录（表 t_eb_bgcontrolrecord，列见 ControlRecordUtils）：每行是一张单据（分录）在一个预算单元上记录的金额。
 * fstatus：0 已申请待确认，1 已生效，2 已关闭（关闭的记录不再占用预算）。
 */
public final class ControlRecordDao {

    /**
     * sumBooked counts only REQUEST and EFFECT records, so moving a record to CLOSE frees its
     * amount from the balance.
     */
    public static final String STATUS_REQUEST = "0";
    public static final String STATUS_EFFECT = "1";
    public static final String STATUS_CLOSE = "2";

    /**
     * All statements go to the epm database route.
     */
    private static final DBRoute ROUTE = DBRoute.of("epm");
    private static final String TABLE = BgControlConstant.EB_CONTROL_RECORD_TABLE;

    private ControlRecordDao() {
    }

    /**
     * 维度在控制记录表中的列：系统维度为固定列，自定义维度按维度的映射字段（如 userdefinedid.3）取 fuserdefinedid3；
     * 控制记录不记录的维度（审计线索、数据类型等）返回 null
     */
    public static String column(Dimension dimension) {
        // The eight system dimensions are checked first by number; only other dimensions fall back
        // to the mapped field.
        String number = dimension.getNumber();
        if (SysDimensionEnum.Entity.getNumber().equals(number)) {
            return "forgunitid";
        } else if (SysDimensionEnum.Account.getNumber().equals(number)) {
            return "faccountid";
        } else if (SysDimensionEnum.Year.getNumber().equals(number)) {
            return "fyearid";
        } else if (SysDimensionEnum.Period.getNumber().equals(number)) {
            return "fperiodid";
        } else if (SysDimensionEnum.Version.getNumber().equals(number)) {
            return "fversionid";
        } else if (SysDimensionEnum.Currency.getNumber().equals(number)) {
            return "fcurrencyid";
        } else if (SysDimensionEnum.ChangeType.getNumber().equals(number)) {
            return "fctid";
        } else if (SysDimensionEnum.Metric.getNumber().equals(number)) {
            return "fmetricid";
        }
        String mapped = dimension.getFieldMapped();
        if (mapped != null) {
            String[] split = mapped.split(BgControlConstant.SPL_DECIMAL_MARK);
            // The part after the separator must be exactly one digit from 1 to 6; a suffix of 7 or
            // 12, or a mapping with no separator, gives null.
            if (split.length > 1 && split[1].matches("[1-6]")) {
                return "fuserdefinedid" + split[1];
            }
        }
        return null;
    }

    /**
     * 一条待写入的控制记录
     */
    public static class Record {
        /**
         * Columns absent from this map are written by insert as member id 0.
         */
        private final Map<String, Long> columns = new HashMap<>(16);
        /**
         * Written as fentryid; it keeps the space-mark constant when setEntryId is never called.
         */
        private String entryId = BgControlConstant.SEP_SPACE_MARK;
        private BigDecimal amount = BigDecimal.ZERO;
        private Date reqDate;

        /**
         * 列 -> 成员 id
         */
        public Map<String, Long> getColumns() {
            return columns;
        }

        public void setEntryId(String entryId) {
            this.entryId = entryId;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setReqDate(Date reqDate) {
            this.reqDate = reqDate;
        }
    }

    public static void insert(Long modelId, String entityNumber, String bizId, String bizNumber, String refBizId,
                              String requestId, String status, Long userId, List<Record> records) {
        List<Object[]> params = new ArrayList<>(records.size());
        // The order of these fourteen dimension columns fixes both the SQL column list and the row
        // layout.
        String[] cols = {"forgunitid", "faccountid", "fyearid", "fperiodid", "fversionid", "fcurrencyid", "fctid", "fmetricid",
                "fuserdefinedid1", "fuserdefinedid2", "fuserdefinedid3", "fuserdefinedid4", "fuserdefinedid5", "fuserdefinedid6"};
        Date now = new Date();
        for (Record r : records) {
            // A row holds fid and fmodelid, the fourteen dimension columns and twelve more fields,
            // 28 values in all, and must match the column list and placeholder count below; adding
            // a column means changing the list, the row and the 14 offset.
            Object[] row = new Object[cols.length + 14];
            int i = 0;
            row[i++] = DBServiceHelper.genGlobalLongId();
            row[i++] = modelId;
            for (String col : cols) {
                row[i++] = r.columns.getOrDefault(col, 0L);
            }
            row[i++] = r.amount;
            row[i++] = userId;
            row[i++] = now;
            row[i++] = bizNumber;
            // A null upstream id is stored as the space-mark constant, not as null.
            row[i++] = refBizId == null ? BgControlConstant.SEP_SPACE_MARK : refBizId;
            row[i++] = bizId;
            row[i++] = entityNumber;
            // The serial JSON holds only the applier id; a null userId is written as the literal
            // null.
            row[i++] = "{\"applierId\":" + userId + "}";
            row[i++] = r.reqDate;
            row[i++] = r.entryId;
            row[i++] = requestId;
            row[i] = status;
            params.add(row);
        }
        // Sends all rows in one batch, with cols.length + 14 placeholders, the same as each row's
        // length.
        DB.executeBatch(ROUTE, "insert into " + TABLE + " (fid,fmodelid," + String.join(",", cols)
                + ",famount,fcreatorid,fcreatetime,fbiznumber,frefbizid,fbizid,fentitynumber,fserialtextjson,freqdate,fentryid,frequestid,fstatus)"
                + " values (" + String.join(",", java.util.Collections.nCopies(cols.length + 14, "?")) + ")", params);
    }

    /**
     * 单据的控制记录：每行 {fentryid, famount, fstatus, frequestid, 各维度列…}
     */
    public static List<Map<String, Object>> queryByBill(String entityNumber, String bizId) {
        return DB.query(ROUTE, "select * from " + TABLE + " where fentitynumber = ? and fbizid = ? order by fid",
                new Object[]{entityNumber, bizId}, rs -> {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    int n = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        Map<String, Object> row = new HashMap<>(n * 2);
                        for (int c = 1; c <= n; c++) {
                            // Column labels are lowercased, so callers can use lowercase keys
                            // whatever case the database reports.
                            row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getObject(c));
                        }
                        rows.add(row);
                    }
                    return rows;
                });
    }

    /**
     * 在预算单元上记录的金额，按变动类型成员 id 汇总；只计未关闭（已申请、已生效）的记录。
     * memberIds：列 -> 成员 id（含明细下级）；excludeEntity/excludeBizId 不为空时不计该单据自己的记录
     */
    public static Map<Long, BigDecimal> sumBooked(Long modelId, Map<String, Set<Long>> memberIds,
                                                  String excludeEntity, String excludeBizId) {
        StringBuilder sql = new StringBuilder("select fctid, sum(famount) from ").append(TABLE)
                .append(" where fmodelid = ? and fstatus in (?, ?)");
        List<Object> params = new ArrayList<>();
        params.add(modelId);
        params.add(STATUS_REQUEST);
        params.add(STATUS_EFFECT);
        // Each filter entry adds an IN list on its column, so a record counts only when every
        // filtered dimension matches one of the given ids.
        for (Map.Entry<String, Set<Long>> e : memberIds.entrySet()) {
            sql.append(" and ").append(e.getKey()).append(" in (");
            appendParams(sql, params, e.getValue());
            sql.append(')');
        }
        // When excludeEntity is set, rows of that bill are left out, so its own bookings do not
        // reduce the figures.
        if (excludeEntity != null) {
            sql.append(" and not (fentitynumber = ? and fbizid = ?)");
            params.add(excludeEntity);
            params.add(excludeBizId);
        }
        sql.append(" group by fctid");
        return DB.query(ROUTE, sql.toString(), params.toArray(), rs -> {
            Map<Long, BigDecimal> sums = new HashMap<>(4);
            while (rs.next()) {
                // Keys are fctid member ids, and a sum may be null, which BudgetBalance reads as
                // zero. Example: rows of 100 and 200 under one fctid give a single entry of 300.
                sums.put(rs.getLong(1), rs.getBigDecimal(2));
            }
            return sums;
        });
    }

    private static void appendParams(StringBuilder sql, List<Object> params, Collection<?> values) {
        int i = 0;
        for (Object v : values) {
            // The first value gets ? and later ones ,? so three values give ?,?,? with params
            // added in the same order.
            sql.append(i++ == 0 ? "?" : ",?");
            params.add(v);
        }
    }

    /**
     * 删除单据的控制记录；statuses 为空时不限状态，requestId、entryId 为空时不限
     */
    public static int delete(String entityNumber, Collection<String> bizIds, Collection<String> statuses, String requestId, String entryId) {
        List<Object> params = new ArrayList<>();
        // where appends its values to params, so the same array binds both the count and the
        // delete.
        String where = where(entityNumber, bizIds, statuses, requestId, entryId, params);
        int count = DB.query(ROUTE, "select count(1) from " + TABLE + where, params.toArray(), rs -> rs.next() ? rs.getInt(1) : 0);
        // The delete runs only when the count found rows; the returned number is that count, taken
        // before deleting.
        if (count > 0) {
            DB.execute(ROUTE, "delete from " + TABLE + where, params.toArray());
        }
        return count;
    }

    /**
     * 改变单据控制记录的状态（fromStatuses -> toStatus）
     */
    public static void updateStatus(String entityNumber, Collection<String> bizIds, Collection<String> fromStatuses, String requestId, String toStatus) {
        List<Object> params = new ArrayList<>();
        // toStatus goes in first because the set placeholder comes before the where placeholders.
        params.add(toStatus);
        // No entry filter is applied here, and an empty fromStatuses changes records of any
        // status.
        String where = where(entityNumber, bizIds, fromStatuses, requestId, null, params);
        DB.execute(ROUTE, "update " + TABLE + " set fstatus = ?" + where, params.toArray());
    }

    /**
     * 是否有其他单据的控制记录以该单据为上游（冲减了该单据）
     */
    public static boolean existDownstream(String entityNumber, String bizId) {
        // Matches downstream rows by frefbizid only and skips the bill's own rows, so a bill that
        // cites itself does not count.
        return DB.query(ROUTE, "select count(1) from " + TABLE + " where frefbizid = ? and not (fentitynumber = ? and fbizid = ?)",
                new Object[]{bizId, entityNumber, bizId}, rs -> rs.next() && rs.getInt(1) > 0);
    }

    private static String where(String entityNumber, Collection<String> bizIds, Collection<String> statuses,
                                String requestId, String entryId, List<Object> params) {
        // Placeholders and params are added in the same order: entity number, bill ids, statuses,
        // request id, entry id.
        StringBuilder sql = new StringBuilder(" where fentitynumber = ? and fbizid in (");
        params.add(entityNumber);
        appendParams(sql, params, bizIds);
        sql.append(')');
        if (statuses != null && !statuses.isEmpty()) {
            sql.append(" and fstatus in (");
            appendParams(sql, params, statuses);
            sql.append(')');
        }
        // An empty request id is treated like null and adds no condition.
        if (requestId != null && !requestId.isEmpty()) {
            sql.append(" and frequestid = ?");
            params.add(requestId);
        }
        // Only null skips the entry filter; an empty string still filters on fentryid.
        if (entryId != null) {
            sql.append(" and fentryid = ?");
            params.add(entryId);
        }
        return sql.toString();
    }
}
