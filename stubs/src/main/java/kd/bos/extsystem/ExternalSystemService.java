package kd.bos.extsystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the host platform's link to an external system (the other end of a data-integration scheme). Here the
 * external systems' tables live in one H2 table, t_ext_systemrow (schema eb-schema.sql): one row per record of table
 * ftable of system fsystem, its fields as a JSON object in fdata. Reading gives a table's records; sending adds the
 * records given, marked with the batch (the run's action id) that sent them.
 */
public class ExternalSystemService {

    private static final DBRoute ROUTE = DBRoute.of("extsystem");

    /** The records of a table of the external system, each field name -> value, in the order they were stored. */
    public static List<Map<String, Object>> queryRows(String system, String table) {
        return DB.query(ROUTE, "select fdata from t_ext_systemrow where fsystem = ? and ftable = ? order by fid",
                new Object[]{system, table}, rs -> {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    while (rs.next()) {
                        JSONObject data = JSON.parseObject(rs.getString(1), Feature.OrderedField);
                        rows.add(new LinkedHashMap<>(data));
                    }
                    return rows;
                });
    }

    /** Adds the records to a table of the external system; returns how many were taken. */
    public static int saveRows(String system, String table, long batchId, List<Map<String, Object>> rows) {
        List<Object[]> params = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            params.add(new Object[]{system, table, batchId, JSON.toJSONString(row)});
        }
        DB.executeBatch(ROUTE, "insert into t_ext_systemrow (fsystem, ftable, fbatchid, fdata) values (?, ?, ?, ?)", params);
        return params.size();
    }
}
