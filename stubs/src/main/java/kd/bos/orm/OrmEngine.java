/*
 * Entity metadata is read from the JSON resource once, on first use, and entity types and
 * per-table column details from the database schema are cached for the rest of the process, so
 * schema changes made after first use are not seen. Each query resolves dotted field paths to
 * columns, adding one left join per distinct path, and collects its filter values as parameters in
 * the order they appear. Loading first finds the matching ids, then reads those rows and,
 * recursively, their entry rows. Save and delete run inside a transaction that is marked for
 * rollback when any runtime exception escapes.
 */
package kd.bos.orm;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.Jdbc;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Part of the host stand-in: the ORM over the H2 database of kd.bos.db.Jdbc, driven by the entity
 * metadata in the classpath resource /eb-entities.json (entity to table, field to column, reference
 * field to entity, entry to child table; format in the project's notes). Queries become SQL with
 * joins for dotted fields and entries and with the filter values as parameters; objects are
 * loaded with their entry rows and saved by id (insert or update; entry rows replaced; an unset field as the host saves it).
 */
public final class OrmEngine {
    private static final Pattern FUNC = Pattern.compile("(\\w+)\\s*\\((.*)\\)");
    private static final Pattern AS = Pattern.compile("\\s+as\\s+", Pattern.CASE_INSENSITIVE);
    private static final List<String> NUMBER_TYPES = Arrays.asList("BIGINT", "INTEGER", "SMALLINT", "TINYINT", "NUMERIC",
            "DECIMAL", "DOUBLE PRECISION", "REAL", "DECFLOAT");
    private static volatile Map<String, EntityInfo> entities;
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object[]>> COLUMNS = new ConcurrentHashMap<>();

    private OrmEngine() {
    }

    /** An entity or an entry of eb-entities.json. */
    static final class EntityInfo {
        String name;
        String table;
        String parentColumn;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, String> refs = new HashMap<>();
        final Map<String, EntityInfo> entries = new LinkedHashMap<>();

        String idColumn() {
            return fields.get("id");
        }
    }

    private static Map<String, EntityInfo> entities() {
        if (entities == null) {
            synchronized (OrmEngine.class) {
                if (entities == null) {
                    Map<String, EntityInfo> map = new HashMap<>();
                    try (InputStream in = OrmEngine.class.getResourceAsStream("/eb-entities.json")) {
                        if (in != null) {
                            JSONObject json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
                            for (String name : json.keySet()) {
                                map.put(name.toLowerCase(Locale.ROOT), info(name, json.getJSONObject(name)));
                            }
                        }
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException("cannot read eb-entities.json", e);
                    }
                    entities = map;
                }
            }
        }
        return entities;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static EntityInfo info(String name, JSONObject json) {
        EntityInfo e = new EntityInfo();
        e.name = name;
        e.table = json.getString("table");
        e.parentColumn = json.getString("parent");
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String f : fields.keySet()) {
                e.fields.put(f.toLowerCase(Locale.ROOT), fields.getString(f));
            }
        }
        JSONObject refs = json.getJSONObject("refs");
        if (refs != null) {
            for (String f : refs.keySet()) {
                e.refs.put(f.toLowerCase(Locale.ROOT), refs.getString(f));
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String f : entries.keySet()) {
                e.entries.put(f.toLowerCase(Locale.ROOT), info(f, entries.getJSONObject(f)));
            }
        }
        return e;
    }

    static EntityInfo entity(String name) {
        EntityInfo e = name == null ? null : entities().get(name.toLowerCase(Locale.ROOT));
        if (e == null) {
            throw new IllegalArgumentException("entity " + name + " is not in eb-entities.json");
        }
        return e;
    }

    // ---------------------------------------------------------------- types

    /** The entity type of an entity of eb-entities.json, its properties typed by the schema's columns. */
    public static MainEntityType type(String entity) {
        EntityInfo e = entity(entity);
        return TYPES.computeIfAbsent(e.name.toLowerCase(Locale.ROOT), k -> {
            MainEntityType type = new MainEntityType(e.name);
            fillType(type, e);
            return type;
        });
    }

    private static void fillType(DynamicObjectType type, EntityInfo e) {
        type.setAlias(e.table);
        for (Map.Entry<String, String> f : e.fields.entrySet()) {
            String ref = e.refs.get(f.getKey());
            if (ref != null) {
                BasedataProp p = new BasedataProp();
                p.setBaseEntityId(ref);
                init(p, f.getKey(), f.getValue());
                type.addProperty(p);
                continue;
            }
            Object[] col = columns(e.table).get(f.getValue().toLowerCase(Locale.ROOT));
            String dataType = col == null ? "" : (String) col[0];
            FieldProp p;
            if ("id".equals(f.getKey()) || dataType.equals("BIGINT")) {
                p = new LongProp();
                p.setPrimaryKey("id".equals(f.getKey()));
            } else if (dataType.equals("BOOLEAN")) {
                p = new BooleanProp();
            } else if (dataType.startsWith("CHARACTER") || dataType.endsWith("CHAR")) {
                p = new TextProp();
                ((TextProp) p).setMaxLenth(col[1] == null ? 0 : ((Number) col[1]).intValue());
            } else {
                p = new FieldProp();
            }
            init(p, f.getKey(), f.getValue());
            type.addProperty(p);
        }
        for (EntityInfo entry : e.entries.values()) {
            DynamicObjectType rowType = new DynamicObjectType(entry.name);
            rowType.setParent(type);
            fillType(rowType, entry);
            type.addProperty(new EntryProp(entry.name, rowType));
        }
    }

    private static void init(kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p, String name, String column) {
        p.setName(name);
        p.setAlias(column);
    }

    /** Column name (lower case) to {data type, character length} of a table of the schema. */
    private static Map<String, Object[]> columns(String table) {
        return COLUMNS.computeIfAbsent(table.toLowerCase(Locale.ROOT), t -> Jdbc.call(con -> {
            Map<String, Object[]> cols = new HashMap<>();
            try (PreparedStatement ps = con.prepareStatement("select column_name, data_type, character_maximum_length"
                    + " from information_schema.columns where lower(table_name) = ? and table_schema = schema()")) {
                ps.setString(1, t);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cols.put(rs.getString(1).toLowerCase(Locale.ROOT),
                                new Object[] {rs.getString(2).toUpperCase(Locale.ROOT), rs.getObject(3)});
                    }
                }
            }
            return cols;
        }));
    }

    private static boolean isCharColumn(String table, String column) {
        Object[] col = columns(table).get(column.toLowerCase(Locale.ROOT));
        return col != null && (((String) col[0]).startsWith("CHARACTER") || ((String) col[0]).endsWith("CHAR"));
    }

    // ---------------------------------------------------------------- queries

    /** A column of a query: SQL expression plus the table and column it comes from. */
    private static final class Col {
        final String expr;
        final String table;
        final String column;

        Col(String expr, String table, String column) {
            this.expr = expr;
            this.table = table;
            this.column = column;
        }
    }

    /** One SELECT on an entity: joins added for dotted fields and entries, parameters in order. */
    private static final class Query {
        final EntityInfo root;
        final StringBuilder joins = new StringBuilder();
        final Map<String, String> aliases = new HashMap<>();
        final List<Object> params = new ArrayList<>();

        Query(String entity) {
            this.root = entity(entity);
        }

        Col column(String path) {
            String[] segs = path.trim().toLowerCase(Locale.ROOT).split("\\.");
            EntityInfo cur = root;
            String alias = "t0";
            String prefix = "";
            for (int i = 0; i < segs.length; i++) {
                String seg = segs[i];
                boolean last = i == segs.length - 1;
                prefix = prefix + "." + seg;
                EntityInfo entry = cur.entries.get(seg);
                if (entry != null) {
                    alias = join(prefix, entry.table, entry.parentColumn, alias + "." + cur.idColumn());
                    cur = entry;
                    if (last) {
                        // A selected entry (or multi-basedata field) itself gives its row id.
                        return new Col(alias + "." + entry.idColumn(), entry.table, entry.idColumn());
                    }
                    continue;
                }
                if (last && seg.endsWith("_id") && cur.refs.containsKey(seg.substring(0, seg.length() - 3))) {
                    seg = seg.substring(0, seg.length() - 3);
                }
                String col = cur.fields.get(seg);
                if (col == null) {
                    throw new IllegalArgumentException("entity " + root.name + " has no field " + path);
                }
                if (last) {
                    return new Col(alias + "." + col, cur.table, col);
                }
                String ref = cur.refs.get(seg);
                if (ref == null) {
                    throw new IllegalArgumentException("field " + seg + " of " + cur.name + " is no reference: " + path);
                }
                if (i == segs.length - 2 && "id".equals(segs[i + 1])) {
                    return new Col(alias + "." + col, cur.table, col);
                }
                EntityInfo target = entity(ref);
                alias = join(prefix, target.table, target.idColumn(), alias + "." + col);
                cur = target;
            }
            throw new IllegalArgumentException("empty field " + path);
        }

        private String join(String path, String table, String column, String to) {
            String alias = aliases.get(path);
            if (alias == null) {
                alias = "j" + aliases.size();
                aliases.put(path, alias);
                joins.append(" left join ").append(table).append(' ').append(alias).append(" on ")
                        .append(alias).append('.').append(column).append(" = ").append(to);
            }
            return alias;
        }

        /** A select item ("a.b", "a as b", "count(1) as c", "max(x) as y") as SQL. */
        String selectItem(String item) {
            Matcher m = FUNC.matcher(item.trim());
            if (m.matches()) {
                String arg = m.group(2).trim();
                String sqlArg = arg.equals("1") || arg.equals("*") ? arg : column(arg).expr;
                return m.group(1) + "(" + sqlArg + ")";
            }
            return column(item).expr;
        }

        String where(QFilter[] filters) {
            StringBuilder sb = new StringBuilder();
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null) {
                        sb.append(sb.length() == 0 ? " where " : " and ").append(condition(f));
                    }
                }
            }
            return sb.toString();
        }

        private String condition(QFilter f) {
            String sql = single(f);
            for (QFilter.QFilterNest nest : f.getNests(false)) {
                sql = "(" + sql + " " + nest.getOp() + " " + condition(nest.getFilter()) + ")";
            }
            return sql;
        }

        private String single(QFilter f) {
            Col col = column(f.getProperty());
            String cp = f.getCP();
            Object value = f.getValue();
            switch (cp) {
                case "is null":
                    return col.expr + " is null";
                case "is not null":
                    return col.expr + " is not null";
                case "in":
                case "not in":
                    return in(col, cp, values(value));
                case "=":
                case "!=":
                case "<>":
                    if (value instanceof Collection || value instanceof Object[]) {
                        return in(col, "=".equals(cp) ? "in" : "not in", values(value));
                    }
                    if (value == null) {
                        return col.expr + ("=".equals(cp) ? " is null" : " is not null");
                    }
                    return param(col, "=".equals(cp) ? "=" : "<>", value);
                case ">":
                case "<":
                case ">=":
                case "<=":
                case "like":
                case "not like":
                    return param(col, cp, value);
                default:
                    throw new IllegalArgumentException("unknown filter operator " + cp);
            }
        }

        private String param(Col col, String op, Object value) {
            params.add(dbValue(value, col.table, col.column));
            return col.expr + " " + op + " ?";
        }

        private String in(Col col, String cp, List<Object> values) {
            if (values.isEmpty()) {
                return "in".equals(cp) ? "1 = 0" : "1 = 1";
            }
            StringBuilder sb = new StringBuilder(col.expr).append(' ').append(cp).append(" (");
            for (int i = 0; i < values.size(); i++) {
                sb.append(i == 0 ? "?" : ", ?");
                params.add(dbValue(values.get(i), col.table, col.column));
            }
            return sb.append(')').toString();
        }

        String orderBy(String orderBy) {
            if (orderBy == null || orderBy.trim().isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                sb.append(sb.length() == 0 ? " order by " : ", ").append(column(parts[0]).expr);
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    sb.append(" desc");
                }
            }
            return sb.toString();
        }
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    /** A value as stored: objects by id, texts in the current language, booleans in text columns as 1/0, lists in text columns as their values joined by commas. */
    private static Object dbValue(Object value, String table, String column) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean && table != null && isCharColumn(table, column)) {
            return (Boolean) value ? "1" : "0";
        }
        // a list given for a text field (the ids of a multi-value field) is stored as its values joined by commas
        if (value instanceof Collection && table != null && isCharColumn(table, column)) {
            StringBuilder text = new StringBuilder();
            for (Object v : (Collection<?>) value) {
                text.append(text.length() == 0 ? "" : ",").append(v);
            }
            return text.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    private static List<Object[]> rows(String sql, List<Object> params, int width) {
        return Jdbc.call(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                Jdbc.bind(ps, params.toArray());
                try (ResultSet rs = ps.executeQuery()) {
                    List<Object[]> rows = new ArrayList<>();
                    while (rs.next()) {
                        Object[] row = new Object[width];
                        for (int i = 0; i < width; i++) {
                            Object v = rs.getObject(i + 1);
                            row[i] = v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v;
                        }
                        rows.add(row);
                    }
                    return rows;
                }
            }
        });
    }

    private static int update(String sql, List<Object> params) {
        return Jdbc.call(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                Jdbc.bind(ps, params.toArray());
                return ps.executeUpdate();
            }
        });
    }

    private static String limit(int offset, int top) {
        return top > 0 ? " offset " + offset + " rows fetch next " + top + " rows only" : "";
    }

    /** Rows of the selected fields; the field names are the aliases or the fields as written. */
    public static DataSet queryDataSet(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        Query q = new Query(entity);
        List<String> names = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        for (String item : selectFields.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            String[] parts = AS.split(item.trim(), 2);
            String name = (parts.length > 1 ? parts[1] : parts[0]).trim();
            select.append(select.length() == 0 ? "select " : ", ").append(q.selectItem(parts[0]));
            names.add(name);
        }
        String where = q.where(filters);
        String order = q.orderBy(orderBy);
        String sql = select + " from " + q.root.table + " t0" + q.joins + where + order + limit(0, top);
        List<Object[]> rows = rows(sql, q.params, names.size());
        RowMeta meta = new RowMeta(names);
        List<Row> result = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            result.add(new Row(meta, r));
        }
        return new DataSet(meta, result);
    }

    /** The selected fields as plain objects whose properties are named as the fields (or their aliases). */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DataSet ds = queryDataSet(entity, selectFields, filters, orderBy, top);
        RowMeta meta = ds.getRowMeta();
        DynamicObjectType type = new DynamicObjectType(entity);
        for (int i = 0; i < meta.getFieldCount(); i++) {
            if (type.getProperty(meta.getFieldName(i)) == null) {
                type.addProperty(new DynamicSimpleProperty(meta.getFieldName(i)));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Row row : ds) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < meta.getFieldCount(); i++) {
                obj.set(meta.getFieldName(i), row.get(i));
            }
            result.add(obj);
        }
        return result;
    }

    /** Ids of the matching objects, each once, in the given order. */
    public static List<Object> queryIds(String entity, QFilter[] filters, String orderBy, int offset, int top) {
        Query q = new Query(entity);
        String where = q.where(filters);
        String order = q.orderBy(orderBy);
        String sql = "select t0." + q.root.idColumn() + " from " + q.root.table + " t0" + q.joins + where + order;
        LinkedHashSet<Object> ids = new LinkedHashSet<>();
        for (Object[] r : rows(sql, q.params, 1)) {
            ids.add(r[0]);
        }
        List<Object> list = new ArrayList<>(ids);
        if (top > 0 || offset > 0) {
            int from = Math.min(offset, list.size());
            list = new ArrayList<>(list.subList(from, top > 0 ? Math.min(from + top, list.size()) : list.size()));
        }
        return list;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        Query q = new Query(entity);
        String where = q.where(filters);
        return !rows("select 1 from " + q.root.table + " t0" + q.joins + where + limit(0, 1), q.params, 1).isEmpty();
    }

    // ---------------------------------------------------------------- objects

    /** Objects of the matching rows with their entry rows; references are read when first used. */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int offset, int top) {
        return loadByIds(entity, queryIds(entity, filters, orderBy, offset, top));
    }

    /** Objects with the given ids, in the order of the ids; ids without a row are left out. */
    public static DynamicObject[] loadByIds(String entity, Collection<?> ids) {
        EntityInfo e = entity(entity);
        MainEntityType type = type(entity);
        if (ids.isEmpty()) {
            return new DynamicObject[0];
        }
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (Object[] keyed : readRows(e, type, e.idColumn(), ids)) {
            byId.put(key(keyed[0]), (DynamicObject) keyed[1]);
        }
        loadEntries(e, type, byId);
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject obj = byId.get(key(id));
            if (obj != null) {
                result.add(obj);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** Reads the entry rows (and their own entry rows) of the owners, keyed by owner id. */
    private static void loadEntries(EntityInfo e, DynamicObjectType type, Map<Object, DynamicObject> owners) {
        if (owners.isEmpty()) {
            return;
        }
        for (EntityInfo entry : e.entries.values()) {
            DynamicObjectType rowType = ((EntryProp) type.getProperty(entry.name)).getDynamicCollectionItemPropertyType();
            Map<Object, DynamicObject> rows = new LinkedHashMap<>();
            for (Object[] keyed : readRows(entry, rowType, entry.parentColumn, owners.keySet())) {
                DynamicObject owner = owners.get(key(keyed[0]));
                DynamicObject row = (DynamicObject) keyed[1];
                row.setParent(owner);
                owner.getDynamicObjectCollection(entry.name).add(row);
                if (entry.idColumn() != null) {
                    rows.put(key(row.getPkValue()), row);
                }
            }
            loadEntries(entry, rowType, rows);
        }
    }

    private static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : String.valueOf(id);
    }

    /** Rows of a table whose keyColumn is one of the keys: {key, object of the type}, entry rows by seq. */
    private static List<Object[]> readRows(EntityInfo e, DynamicObjectType type, String keyColumn, Collection<?> keys) {
        List<String> names = new ArrayList<>(e.fields.keySet());
        StringBuilder sql = new StringBuilder("select ");
        for (String name : names) {
            sql.append(e.fields.get(name)).append(", ");
        }
        sql.append(keyColumn).append(" from ").append(e.table).append(" where ").append(keyColumn).append(" in (");
        List<Object> params = new ArrayList<>(keys);
        for (int i = 0; i < params.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(')');
        String order = e.fields.containsKey("seq") ? e.fields.get("seq") : e.idColumn();
        if (order != null) {
            sql.append(" order by ").append(order);
        }
        List<Object[]> result = new ArrayList<>();
        for (Object[] r : rows(sql.toString(), params, names.size() + 1)) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < names.size(); i++) {
                obj.set(names.get(i), fromDb(type.getProperty(names.get(i)), r[i]));
            }
            result.add(new Object[] {r[names.size()], obj});
        }
        return result;
    }

    private static Object fromDb(Object property, Object v) {
        if (v == null) {
            return property instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty
                    && !(property instanceof BasedataProp)
                    ? ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) property).getDefaultValue() : null;
        }
        if ((property instanceof LongProp || property instanceof BasedataProp) && v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (property instanceof BooleanProp && !(v instanceof Boolean)) {
            String s = v.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return v;
    }

    /** The referenced object with this id, or null when the id is empty or has no row. */
    public static DynamicObject loadReference(String entity, Object id) {
        if (id == null || "".equals(id.toString().trim()) || (id instanceof Number && ((Number) id).longValue() == 0L)) {
            return null;
        }
        DynamicObject[] objs = loadByIds(entity, Collections.singletonList(id));
        return objs.length == 0 ? null : objs[0];
    }

    /** Inserts or updates each object by id (a new id when it has none) and replaces its entry rows. */
    public static DynamicObject[] save(DynamicObject[] objects) {
        try (TXHandle tx = TX.required("ormSave")) {
            try {
                for (DynamicObject obj : objects) {
                    saveOne(obj);
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        return objects;
    }

    private static void saveOne(DynamicObject obj) {
        EntityInfo e = entity(obj.getDynamicObjectType().getName());
        Object id = obj.getPkValue();
        if (isEmptyId(id)) {
            id = DBServiceHelper.genGlobalLongId();
            obj.set("id", id);
        }
        boolean exists = !rows("select 1 from " + e.table + " where " + e.idColumn() + " = ?",
                Collections.singletonList(id), 1).isEmpty();
        writeRow(e, obj, exists, id, null);
        saveEntries(e, obj, id);
    }

    /** Replaces the entry rows of the owner (nested entry rows first deleted with their rows). */
    private static void saveEntries(EntityInfo e, DynamicObject owner, Object ownerId) {
        for (EntityInfo entry : e.entries.values()) {
            deleteEntries(entry, Collections.singletonList(ownerId));
            int seq = 0;
            for (DynamicObject row : owner.getDynamicObjectCollection(entry.name)) {
                seq++;
                if (entry.idColumn() != null && isEmptyId(row.getPkValue())) {
                    row.set("id", DBServiceHelper.genGlobalLongId());
                }
                if (entry.fields.containsKey("seq") && row.getLong("seq") == 0L) {
                    row.set("seq", seq);
                }
                writeRow(entry, row, false, null, ownerId);
                if (entry.idColumn() != null) {
                    saveEntries(entry, row, row.getPkValue());
                }
            }
        }
    }

    /** Deletes the rows of an entry whose owners have these ids, with their own entry rows. */
    private static void deleteEntries(EntityInfo entry, List<Object> ownerIds) {
        String in = marks(ownerIds.size());
        if (!entry.entries.isEmpty() && entry.idColumn() != null) {
            List<Object> rowIds = new ArrayList<>();
            for (Object[] r : rows("select " + entry.idColumn() + " from " + entry.table + " where " + entry.parentColumn
                    + " in (" + in + ")", ownerIds, 1)) {
                rowIds.add(r[0]);
            }
            for (EntityInfo nested : entry.entries.values()) {
                if (!rowIds.isEmpty()) {
                    deleteEntries(nested, rowIds);
                }
            }
        }
        update("delete from " + entry.table + " where " + entry.parentColumn + " in (" + in + ")", ownerIds);
    }

    private static String marks(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static boolean isEmptyId(Object id) {
        return id == null || "".equals(id.toString().trim()) || (id instanceof Number && ((Number) id).longValue() == 0L);
    }

    private static void writeRow(EntityInfo e, DynamicObject obj, boolean update, Object id, Object parentId) {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, String> f : e.fields.entrySet()) {
            if (update && "id".equals(f.getKey())) {
                continue;
            }
            Object v = obj.get(e.refs.containsKey(f.getKey()) ? f.getKey() + "_id" : f.getKey());
            columns.add(f.getValue());
            params.add(v == null ? unsetValue(e, f.getKey(), f.getValue()) : dbValue(v, e.table, f.getValue()));
        }
        StringBuilder sql = new StringBuilder();
        if (update) {
            sql.append("update ").append(e.table).append(" set ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
            }
            sql.append(" where ").append(e.idColumn()).append(" = ?");
            params.add(id);
        } else {
            if (parentId != null) {
                columns.add(e.parentColumn);
                params.add(parentId);
            }
            sql.append("insert into ").append(e.table).append(" (").append(String.join(", ", columns)).append(") values (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            sql.append(')');
        }
        update(sql.toString(), params);
    }

    /** What the host saves for an unset field: an empty text in a text column, 0 for a number or a reference, else nothing. */
    private static Object unsetValue(EntityInfo e, String field, String column) {
        if (isCharColumn(e.table, column)) {
            return "";
        }
        Object[] col = columns(e.table).get(column.toLowerCase(Locale.ROOT));
        String dataType = col == null ? "" : (String) col[0];
        return e.refs.containsKey(field) || NUMBER_TYPES.contains(dataType) ? (Object) 0L : null;
    }

    /** Deletes the matching objects and their entry rows; returns how many objects. */
    public static int delete(String entity, QFilter[] filters) {
        EntityInfo e = entity(entity);
        List<Object> ids = queryIds(entity, filters, null, 0, 0);
        if (ids.isEmpty()) {
            return 0;
        }
        try (TXHandle tx = TX.required("ormDelete")) {
            try {
                for (EntityInfo entry : e.entries.values()) {
                    deleteEntries(entry, ids);
                }
                return update("delete from " + e.table + " where " + e.idColumn() + " in (" + marks(ids.size()) + ")", ids);
            } catch (RuntimeException ex) {
                tx.markRollback();
                throw ex;
            }
        }
    }
}
