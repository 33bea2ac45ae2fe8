package kd.bos.olap.dataSources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.metadata.MemberStorageTypes;

/**
 * Stand-in for the host platform's OLAP server: one cube of the in-memory cube store, kept in a
 * static map by name and shared by every connection in the JVM.
 *
 * A cube has dimensions (each with members and a default member), cells per measure keyed by one
 * member of every dimension (a dimension a save does not name takes its default member), and lock
 * rules (a range of members per dimension that saves may not write). A dynamic member (DynamicCalc
 * or DynamicCalcAndStored) reads as the sum of its factors' values, each with its operator's sign,
 * down to the stored cells; a member with the aggregation shield rule "none" keeps its cells out of
 * every aggregate. Members a save or a computation names that the cube does not hold yet are added
 * as stored members (and dimensions, with the dimension's number as default member).
 */
final class Cube {
    private static final Map<String, Cube> CUBES = new ConcurrentHashMap<>();

    static Cube find(String name) {
        return CUBES.get(name);
    }

    static Cube getOrCreate(String name) {
        return CUBES.computeIfAbsent(name, Cube::new);
    }

    static void drop(String name) {
        CUBES.remove(name);
    }

    private static final class Mem {
        String name;
        MemberStorageTypes storage = MemberStorageTypes.Stored;
        List<AggFactorMetadataItem> factors = Collections.emptyList();
        String shieldRule;

        Mem copy() {
            Mem m = new Mem();
            m.name = name;
            m.storage = storage;
            m.factors = factors;
            m.shieldRule = shieldRule;
            return m;
        }

        boolean isDynamic() {
            return storage != MemberStorageTypes.Stored && !factors.isEmpty();
        }
    }

    private static final class Dim {
        String defaultMember;
        final Map<String, Mem> members = new LinkedHashMap<>();
    }

    private final String name;
    private final Map<String, Dim> dims = new LinkedHashMap<>();
    private final Map<String, Map<Map<String, String>, Object>> cells = new LinkedHashMap<>();
    private final Map<String, Map<String, Set<String>>> lockRules = new LinkedHashMap<>();
    /** Per dimension and member: the member itself and every dynamic ancestor, with the sign it adds with. */
    private final Map<String, Map<String, Map<String, Integer>>> coverCache = new HashMap<>();

    Cube(String name) {
        this.name = name;
    }

    /** A private copy of this cube, for a sandbox. */
    synchronized Cube copy() {
        Cube c = new Cube(name);
        dims.forEach((n, d) -> {
            Dim nd = new Dim();
            nd.defaultMember = d.defaultMember;
            d.members.forEach((mn, m) -> nd.members.put(mn, m.copy()));
            c.dims.put(n, nd);
        });
        cells.forEach((m, v) -> c.cells.put(m, new LinkedHashMap<>(v)));
        lockRules.forEach((n, s) -> c.lockRules.put(n, s));
        return c;
    }

    // ---------------------------------------------------------------- metadata

    synchronized void metadata(MetadataCommandInfo meta) {
        coverCache.clear();
        String owner = meta.getOwnerUniqueName();
        switch (meta.getMetadataType()) {
            case Dimension:
                if (meta.getAction() == CommandTypes.create) {
                    if (dims.containsKey(meta.getName())) {
                        throw new OlapServerRuntimeException("dimension " + meta.getName() + " already exists in " + name);
                    }
                    addDimension(meta.getName(), meta.getDefaultMemberName());
                } else if (meta.getAction() == CommandTypes.drop) {
                    dropDimension(meta.getName());
                } else {
                    throw new OlapServerRuntimeException("unsupported metadata command " + meta);
                }
                return;
            case Member:
                String dimName = owner.substring(owner.lastIndexOf('.') + 1);
                Dim d = dim(dimName);
                if (meta.getAction() == CommandTypes.alter && meta.getItems().isEmpty() && meta.getNewName() != null) {
                    renameMember(dimName, d, meta.getName(), meta.getNewName());
                    return;
                }
                for (MetadataItem item : meta.getItems()) {
                    Mem m = d.members.get(item.getName());
                    if (meta.getAction() == CommandTypes.create) {
                        if (m != null) {
                            throw new OlapServerRuntimeException("member " + item.getName() + " already exists in " + owner);
                        }
                        m = ensureMember(d, item.getName());
                    } else if (m == null) {
                        if (meta.getAction() == CommandTypes.drop) {
                            continue;
                        }
                        throw new OlapServerRuntimeException("member " + item.getName() + " does not exist in " + owner);
                    }
                    if (meta.getAction() == CommandTypes.drop) {
                        dropMember(dimName, d, m.name, meta.isAllowDropMemberWhenRowReferenced());
                    } else if (item instanceof MemberMetadataItem) {
                        MemberMetadataItem mi = (MemberMetadataItem) item;
                        if (mi.getStorageType() != null) {
                            m.storage = mi.getStorageType();
                        }
                        if (mi.getFactors() != null) {
                            m.factors = new ArrayList<>(mi.getFactors());
                        }
                        if (mi.getMemberAggShieldRule() != null) {
                            m.shieldRule = mi.getMemberAggShieldRule();
                        }
                    }
                }
                return;
            default:
                throw new OlapServerRuntimeException("unsupported metadata command " + meta);
        }
    }

    private Dim dim(String dimName) {
        Dim d = dims.get(dimName);
        if (d == null) {
            throw new OlapServerRuntimeException("dimension " + dimName + " does not exist in " + name);
        }
        return d;
    }

    private static Mem ensureMember(Dim d, String member) {
        return d.members.computeIfAbsent(member, n -> {
            Mem m = new Mem();
            m.name = n;
            return m;
        });
    }

    /** Adds a dimension; the cells held so far take its default member. */
    private Dim addDimension(String dimName, String defaultMember) {
        Dim d = new Dim();
        d.defaultMember = defaultMember == null ? dimName : defaultMember;
        ensureMember(d, d.defaultMember);
        dims.put(dimName, d);
        rekey(k -> {
            k.put(dimName, d.defaultMember);
            return true;
        });
        return d;
    }

    /** Drops a dimension; only the cells on its default member stay. */
    private void dropDimension(String dimName) {
        Dim d = dims.remove(dimName);
        if (d != null) {
            rekey(k -> d.defaultMember.equals(k.remove(dimName)));
        }
    }

    private void renameMember(String dimName, Dim d, String oldName, String newName) {
        Mem m = d.members.get(oldName);
        if (m == null || d.members.containsKey(newName)) {
            throw new OlapServerRuntimeException("cannot rename member " + oldName + " to " + newName + " in " + dimName);
        }
        Map<String, Mem> members = new LinkedHashMap<>(d.members);
        d.members.clear();
        members.forEach((n, x) -> d.members.put(n.equals(oldName) ? newName : n, x));
        m.name = newName;
        for (Mem x : d.members.values()) {
            List<AggFactorMetadataItem> factors = new ArrayList<>();
            for (AggFactorMetadataItem f : x.factors) {
                factors.add(f.getName().equals(oldName) ? new AggFactorMetadataItem(newName, f.getOperator()) : f);
            }
            x.factors = factors;
        }
        if (oldName.equals(d.defaultMember)) {
            d.defaultMember = newName;
        }
        rekey(k -> {
            k.replace(dimName, oldName, newName);
            return true;
        });
    }

    private void dropMember(String dimName, Dim d, String member, boolean allowReferenced) {
        boolean referenced = cells.values().stream().anyMatch(c -> c.keySet().stream().anyMatch(k -> member.equals(k.get(dimName))));
        if (referenced && !allowReferenced) {
            throw new OlapServerRuntimeException("member " + member + " of " + dimName + " still has data");
        }
        d.members.remove(member);
        for (Mem x : d.members.values()) {
            x.factors.removeIf(f -> f.getName().equals(member));
        }
        rekey(k -> !member.equals(k.get(dimName)));
    }

    /** Rebuilds every cell key through the change; a cell whose change answers false is removed. */
    private void rekey(Predicate<Map<String, String>> change) {
        for (Map.Entry<String, Map<Map<String, String>, Object>> e : cells.entrySet()) {
            Map<Map<String, String>, Object> rebuilt = new LinkedHashMap<>();
            e.getValue().forEach((k, v) -> {
                Map<String, String> nk = new HashMap<>(k);
                if (change.test(nk)) {
                    rebuilt.put(nk, v);
                }
            });
            e.setValue(rebuilt);
        }
    }

    // ---------------------------------------------------------------- save

    synchronized void write(SaveCommandInfo save, List<Object[]> rows) {
        String[] measures = save.getMeasures();
        List<String> writeDims = save.getDimensions();
        List<Map<String, String>> keys = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Map<String, String> given = new LinkedHashMap<>();
            for (FixedDimension f : save.getFixedDimensions()) {
                given.put(f.getDimension(), f.getMember());
            }
            for (int i = 0; i < writeDims.size(); i++) {
                Object member = row[measures.length + i];
                if (member == null) {
                    throw new OlapServerRuntimeException("no member of dimension " + writeDims.get(i) + " in a saved row");
                }
                given.put(writeDims.get(i), member.toString());
            }
            Map<String, String> key = keyOf(given);
            String rule = save.isIgnoreDataLock() ? null : lockedBy(key);
            if (rule != null && save.isDisallowLockData()) {
                throw new OlapServerRuntimeException("data locked by rule " + rule + ": " + given);
            }
            keys.add(rule == null ? key : null);
        }
        for (int r = 0; r < rows.size(); r++) {
            if (keys.get(r) == null) {
                continue;
            }
            for (int i = 0; i < measures.length; i++) {
                Map<Map<String, String>, Object> measureCells = cells.computeIfAbsent(measures[i], k -> new LinkedHashMap<>());
                Object value = rows.get(r)[i];
                Object old = measureCells.get(keys.get(r));
                if (save.isIncrement() && value != null && old instanceof BigDecimal) {
                    value = ((BigDecimal) old).add(toDecimal(value));
                }
                if (value == null && !save.isIncrement()) {
                    measureCells.remove(keys.get(r));
                } else if (value != null) {
                    measureCells.put(keys.get(r), value instanceof Number ? toDecimal(value) : value);
                }
            }
        }
    }

    /** The full cell key: the given members (added to the cube when new), the default member elsewhere. */
    private Map<String, String> keyOf(Map<String, String> given) {
        given.forEach((dimName, member) -> {
            Dim d = dims.get(dimName);
            ensureMember(d == null ? addDimension(dimName, null) : d, member);
        });
        Map<String, String> key = new HashMap<>();
        dims.forEach((dimName, d) -> key.put(dimName, given.getOrDefault(dimName, d.defaultMember)));
        return key;
    }

    private String lockedBy(Map<String, String> key) {
        for (Map.Entry<String, Map<String, Set<String>>> rule : lockRules.entrySet()) {
            boolean inRange = rule.getValue().entrySet().stream()
                    .allMatch(e -> !dims.containsKey(e.getKey()) || e.getValue().contains(key.get(e.getKey())));
            if (inRange) {
                return rule.getKey();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- select

    synchronized List<Object[]> select(SelectCommandInfo q) {
        boolean distinct = q instanceof DistinctSelectCommandInfo;
        List<String> sel = q.getDimensions();
        List<String> measures = q.getMeasures();
        Map<String, Set<String>> filters = filters(q.getFilters());
        Map<List<String>, Object[]> out = new LinkedHashMap<>();
        if (!dims.keySet().containsAll(sel) || !dims.keySet().containsAll(filters.keySet())) {
            return new ArrayList<>();
        }
        for (int mi = 0; mi < measures.size(); mi++) {
            for (Map.Entry<Map<String, String>, Object> cell : cells.getOrDefault(measures.get(mi), Collections.emptyMap()).entrySet()) {
                Map<String, String> key = cell.getKey();
                boolean own = q.isExcludeDynamicCalcResult() || shielded(key);
                List<Map<String, Integer>> selCovers = new ArrayList<>();
                BigDecimal rest = BigDecimal.ONE;
                boolean match = true;
                for (String d : filters.keySet()) {
                    Map<String, Integer> cover = new HashMap<>(own ? Collections.singletonMap(key.get(d), 1) : cover(d, key.get(d)));
                    cover.keySet().retainAll(filters.get(d));
                    match &= !cover.isEmpty();
                    if (!sel.contains(d)) {
                        rest = rest.multiply(BigDecimal.valueOf(cover.values().stream().mapToInt(Integer::intValue).sum()));
                    }
                }
                if (!match) {
                    continue;
                }
                for (String d : sel) {
                    boolean aggregate = !own && !distinct && filters.containsKey(d);
                    Map<String, Integer> cover = new HashMap<>(aggregate ? cover(d, key.get(d)) : Collections.singletonMap(key.get(d), 1));
                    if (aggregate) {
                        cover.keySet().retainAll(filters.get(d));
                    }
                    selCovers.add(cover);
                }
                addAll(out, selCovers, 0, new ArrayList<>(), BigDecimal.ONE, true, key, sel, mi, measures.size(), cell.getValue(), rest, distinct);
            }
        }
        List<Object[]> rows = new ArrayList<>();
        if (!distinct && !q.isExcludeNull() && !q.isExcludeNullOrDefault()) {
            List<Collection<String>> candidates = new ArrayList<>();
            for (String d : sel) {
                candidates.add(filters.containsKey(d) ? filters.get(d) : dims.get(d).members.values().stream()
                        .filter(m -> !m.isDynamic()).map(m -> m.name).collect(Collectors.toList()));
            }
            Map<List<String>, Object[]> all = new LinkedHashMap<>();
            crossProduct(candidates, 0, new ArrayList<>(), c -> all.put(c, out.getOrDefault(c, new Object[measures.size()])));
            out.clear();
            out.putAll(all);
        }
        for (Map.Entry<List<String>, Object[]> e : out.entrySet()) {
            Object[] values = e.getValue();
            if (q.isExcludeNullOrDefault() && Arrays.stream(values).allMatch(Cube::isNullOrDefault)) {
                continue;
            }
            Object[] row = new Object[values.length + sel.size()];
            System.arraycopy(values, 0, row, 0, values.length);
            for (int i = 0; i < sel.size(); i++) {
                row[values.length + i] = e.getKey().get(i);
            }
            rows.add(row);
            if (q.getTop() > 0 && rows.size() >= q.getTop()) {
                break;
            }
        }
        return rows;
    }

    /** Adds a cell's value to every selected coordinate it counts in, times the signs of the way it is reached. */
    private void addAll(Map<List<String>, Object[]> out, List<Map<String, Integer>> covers, int i, List<String> coord,
                        BigDecimal weight, boolean ownCoord, Map<String, String> key, List<String> sel, int mi,
                        int measureCount, Object value, BigDecimal rest, boolean distinct) {
        if (i == covers.size()) {
            Object[] slot = out.computeIfAbsent(new ArrayList<>(coord), c -> new Object[distinct ? 0 : measureCount]);
            if (distinct) {
                return;
            }
            if (value instanceof BigDecimal) {
                BigDecimal sum = slot[mi] instanceof BigDecimal ? (BigDecimal) slot[mi] : BigDecimal.ZERO;
                slot[mi] = sum.add(((BigDecimal) value).multiply(weight).multiply(rest));
            } else if (ownCoord && rest.compareTo(BigDecimal.ONE) == 0) {
                slot[mi] = value;
            }
            return;
        }
        for (Map.Entry<String, Integer> e : covers.get(i).entrySet()) {
            coord.add(e.getKey());
            addAll(out, covers, i + 1, coord, weight.multiply(BigDecimal.valueOf(e.getValue())),
                    ownCoord && e.getKey().equals(key.get(sel.get(i))), key, sel, mi, measureCount, value, rest, distinct);
            coord.remove(coord.size() - 1);
        }
    }

    private static void crossProduct(List<Collection<String>> sets, int i, List<String> coord, Consumer<List<String>> each) {
        if (i == sets.size()) {
            each.accept(new ArrayList<>(coord));
            return;
        }
        for (String m : sets.get(i)) {
            coord.add(m);
            crossProduct(sets, i + 1, coord, each);
            coord.remove(coord.size() - 1);
        }
    }

    private static Map<String, Set<String>> filters(List<DimensionFilterItem> items) {
        Map<String, Set<String>> filters = new LinkedHashMap<>();
        for (DimensionFilterItem f : items) {
            Set<String> members = new LinkedHashSet<>(f.getMembers());
            filters.merge(f.getDimension(), members, (a, b) -> {
                a.retainAll(b);
                return a;
            });
        }
        return filters;
    }

    /** The member and its dynamic ancestors, each with the sign (or count) the member's cells add to it with. */
    private Map<String, Integer> cover(String dimName, String member) {
        return coverCache.computeIfAbsent(dimName, k -> new HashMap<>()).computeIfAbsent(member, m -> {
            Map<String, Integer> cover = new HashMap<>();
            addCover(dims.get(dimName), m, 1, cover, 0);
            return cover;
        });
    }

    private void addCover(Dim d, String member, int sign, Map<String, Integer> cover, int depth) {
        cover.merge(member, sign, Integer::sum);
        if (depth > 64) {
            throw new OlapServerRuntimeException("aggregation factors form a loop at " + member);
        }
        for (Mem parent : d.members.values()) {
            if (!parent.isDynamic()) {
                continue;
            }
            for (AggFactorMetadataItem f : parent.factors) {
                if (f.getName().equals(member) && f.getOperator() != AggOperators.NoConsolidationInCurrentDimension) {
                    addCover(d, parent.name, f.getOperator() == AggOperators.SUBTRACT ? -sign : sign, cover, depth + 1);
                }
            }
        }
    }

    private boolean shielded(Map<String, String> key) {
        for (Map.Entry<String, String> e : key.entrySet()) {
            Mem m = dims.get(e.getKey()).members.get(e.getValue());
            if (m != null && "none".equals(m.shieldRule)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNullOrDefault(Object v) {
        return v == null || "".equals(v) || (v instanceof BigDecimal && ((BigDecimal) v).signum() == 0);
    }

    static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new OlapServerRuntimeException("not a number: " + v);
        }
    }

    // ---------------------------------------------------------------- compute

    synchronized void compute(ComputingCommandInfo command) {
        Map<Map<String, String>, Object> measureCells = cells.computeIfAbsent(command.getMainMeaName(), k -> new LinkedHashMap<>());
        Map<String, Set<String>> filters = filters(command.getFilter());
        for (FelLambdaExpressionItem item : command.getExpressionItems()) {
            Map<String, String> left = members(item.getExpressLeft());
            Set<Map<String, String>> targets = new LinkedHashSet<>();
            for (Map<String, String> key : measureCells.keySet()) {
                boolean match = filters.entrySet().stream().allMatch(f -> left.containsKey(f.getKey())
                        || (dims.containsKey(f.getKey()) && !Collections.disjoint(cover(f.getKey(), key.get(f.getKey())).keySet(), f.getValue())));
                if (match) {
                    Map<String, String> target = new HashMap<>(key);
                    target.putAll(left);
                    targets.add(target);
                }
            }
            Map<Map<String, String>, Object> results = new LinkedHashMap<>();
            for (Map<String, String> target : targets) {
                results.put(target, FelExpression.evaluate(item.getExpression(), ref -> {
                    Map<String, String> at = new HashMap<>(target);
                    at.putAll(members(ref));
                    return valueAt(measureCells, at);
                }));
            }
            results.forEach((k, v) -> {
                if (v == null) {
                    measureCells.remove(k);
                } else {
                    measureCells.put(k, v instanceof Number ? toDecimal(v) : v);
                }
            });
        }
    }

    /** "Dim@member,Dim2@member2" as a map; the members are added to the cube when new. */
    private Map<String, String> members(String text) {
        Map<String, String> members = new LinkedHashMap<>();
        for (String part : text.split(",")) {
            int at = part.indexOf('@');
            if (at < 0) {
                throw new OlapServerRuntimeException("not a member reference: " + part);
            }
            String dimName = part.substring(0, at).trim();
            ensureMember(dim(dimName), part.substring(at + 1).trim());
            members.put(dimName, part.substring(at + 1).trim());
        }
        return members;
    }

    /** The value at one full coordinate: the stored cell, or the aggregate where a member is dynamic. */
    private Object valueAt(Map<Map<String, String>, Object> measureCells, Map<String, String> at) {
        boolean dynamic = at.entrySet().stream().anyMatch(e -> dims.get(e.getKey()).members.get(e.getValue()).isDynamic());
        if (!dynamic) {
            return measureCells.get(at);
        }
        BigDecimal sum = null;
        for (Map.Entry<Map<String, String>, Object> cell : measureCells.entrySet()) {
            if (!(cell.getValue() instanceof BigDecimal) || (shielded(cell.getKey()) && !cell.getKey().equals(at))) {
                continue;
            }
            int weight = 1;
            for (Map.Entry<String, String> e : at.entrySet()) {
                Integer w = cover(e.getKey(), cell.getKey().get(e.getKey())).get(e.getValue());
                weight *= w == null ? 0 : w;
            }
            if (weight != 0) {
                sum = (sum == null ? BigDecimal.ZERO : sum).add(((BigDecimal) cell.getValue()).multiply(BigDecimal.valueOf(weight)));
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- functions

    synchronized PropertyBag function(FunctionCommandInfo f, boolean exists) {
        PropertyBag in = f.getProperties();
        PropertyBag out = new PropertyBag();
        String path = in.get("path") == null ? "" : in.get("path");
        String dimName = path.contains("@") ? path.substring(0, path.indexOf('@')) : path;
        String member = path.contains("@") ? path.substring(path.indexOf('@') + 1) : null;
        Dim d = dims.get(dimName);
        switch (f.getName()) {
            case "getMetadata":
                if (path.isEmpty()) {
                    out.set("exist", String.valueOf(exists));
                    out.set("children", JSON.toJSONString(dims.keySet()));
                } else if (member == null) {
                    out.set("exist", String.valueOf(d != null));
                    out.set("children", JSON.toJSONString(d == null ? Collections.emptySet() : d.members.keySet()));
                    out.set("defaultMember", d == null ? null : d.defaultMember);
                } else {
                    Mem m = d == null ? null : d.members.get(member);
                    out.set("exist", String.valueOf(m != null));
                    if (m != null) {
                        out.set("storageType", storageName(m.storage));
                        out.set("factors", JSON.toJSONString(factors(m)));
                    }
                }
                return out;
            case "getFactors":
                List<Map<String, Object>> result = new ArrayList<>();
                if (d != null) {
                    for (Mem m : d.members.values()) {
                        if (member == null || member.equals(m.name)) {
                            Map<String, Object> meta = new LinkedHashMap<>();
                            meta.put("name", m.name);
                            meta.put("storageType", storageName(m.storage));
                            meta.put("factors", factors(m));
                            result.add(meta);
                        }
                    }
                }
                out.set("result", JSON.toJSONString(result));
                return out;
            case "getCubeMeasures":
                String prefix = in.get("prefixName") == null ? "" : in.get("prefixName");
                out.set("measures", JSON.toJSONString(cells.keySet().stream().filter(n -> n.startsWith(prefix)).toArray()));
                return out;
            case "getLockRules":
                out.set("names", JSON.toJSONString(lockRules.keySet()));
                return out;
            case "createLockRule":
            case "alterLockRule":
                Map<String, Set<String>> scope = new LinkedHashMap<>();
                JSONObject json = JSON.parseObject(in.get("scope"));
                json.keySet().forEach(k -> scope.put(k, new HashSet<>(json.getJSONArray(k).toJavaList(String.class))));
                lockRules.put(in.get("name"), scope);
                return out;
            case "dropLockRule":
                lockRules.remove(in.get("name"));
                return out;
            default:
                throw new OlapServerRuntimeException("unknown function " + f.getName());
        }
    }

    private static String storageName(MemberStorageTypes storage) {
        return Character.toLowerCase(storage.name().charAt(0)) + storage.name().substring(1);
    }

    private static List<Map<String, Object>> factors(Mem m) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AggFactorMetadataItem f : m.factors) {
            Map<String, Object> factor = new LinkedHashMap<>();
            factor.put("name", f.getName());
            factor.put("operator", f.getOperator().name());
            list.add(factor);
        }
        return list;
    }
}
