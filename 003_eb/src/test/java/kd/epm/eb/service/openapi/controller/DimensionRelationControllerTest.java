/*
 * Exercises the dimension-relation open API against a seeded test database: queryRelation lists a
 * model's relations, queryMember takes a target dimension plus fixed front members and returns the
 * members that the named relations allow, and writeMember imports rows into one relation. Queries
 * go through query() and members(), and writes go through write() and row(). The database opened
 * once in seed() is shared by every test, so writes go only to R2 and touch only a row for E21.
 * Per-thread caches are cleared after each test and, inside a test, between a write and the reads
 * that must see it.
 */
package kd.epm.eb.service.openapi.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimMemRelDao;
import kd.epm.eb.service.TestDb;

/**
 * The open API bgmd/relation on seed/models.sql + seed/relation.sql (R1: Entity - Product, R2: Entity - Account,
 * R3 disabled): queryRelation, queryMember, writeMember as the open API calls them, then the rules and error paths.
 */
class DimensionRelationControllerTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * controller.
     */
    private final DimensionRelationController controller = new DimensionRelationController();

    @BeforeAll
    static void seed() {
        // Runs once for the class, so rows one test writes stay in the database for the tests
        // after it.
        TestDb.open("dimrelation", "models.sql", "relation.sql");
    }

    /** The host ends a request after each call: the per-thread caches go. */
    @AfterEach
    void requestEnd() {
        ModelCacheContext.remove();
        EpmThreadLocalUtils.remove();
    }

    /**
     * Model M1 and business model BM1 are fixed, and the relation numbers go in as a list; members
     * maps each front dimension to one member number, and an empty map means no front member.
     */
    private static Map<String, Object> query(String dimNumber, Map<String, String> members, String... relations) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M1");
        params.put("busModelNumber", "BM1");
        params.put("relationNumbers", Arrays.asList(relations));
        params.put("dimNumber", dimNumber);
        params.put("members", members);
        return params;
    }

    private Set<String> members(String dimNumber, Map<String, String> members, String... relations) {
        CustomApiResult<Object> rst = controller.queryMember(query(dimNumber, members, relations));
        // A failed status fails the test with the API's own message, so a refusal is never
        // mistaken for an empty result.
        assertTrue(rst.isStatus(), rst.getMessage());
        // The data is cast to a set of member numbers and copied, so it compares by equality with
        // set() whatever Set class the controller returns.
        return new HashSet<>((Set<String>) rst.getData());
    }

    private static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    private JSONObject write(String relationNumber, String[]... rows) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M1");
        params.put("relationNumber", relationNumber);
        // The rows go through JSON text and back, so the controller receives a fastjson array of
        // string arrays, as a parsed request body would hold. The call must succeed even for
        // rejected rows, because errors come back inside the data string as count and
        // errorMarkList.
        params.put("dataList", JSON.parseArray(JSON.toJSONString(rows)));
        CustomApiResult<Object> rst = controller.writeMember(params);
        assertTrue(rst.isStatus());
        return JSON.parseObject((String) rst.getData());
    }

    /** Entity, name, range, view, view name, the other dimension (Product or Account) likewise, status, start and end period. */
    private static String[] row(String entity, String entityRange, String other, String otherRange) {
        // Thirteen columns: indexes 2 and 7 hold the two ranges and index 10 the status, which
        // writeMemberThenQueryMember overwrites to disable a row; every name, view and period
        // column stays empty.
        return new String[] {entity, "", entityRange, "", "", other, "", otherRange, "", "", "启用", "", ""};
    }

    @Test
    void queryRelationListsEnabledRelations() {
        // Only the model number is passed; R3 is seeded but disabled, so the sorted numbers must
        // be exactly R1 and R2.
        CustomApiResult<Object> rst = controller.queryRelation(Collections.singletonMap("modelNumber", "M1"));
        assertTrue(rst.isStatus());
        List<String> numbers = ((List<Map<String, Object>>) rst.getData()).stream().map(r -> (String) r.get("number"))
                .sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("R1", "R2"), numbers);
    }

    @Test
    void queryMemberFollowsRangesOfEnabledRows() {
        // E11 lies in "E1 and all below" (row 1: P11 only); E2 is row 2 (all leaves of P1)
        assertEquals(set("P11"), members("Product", Collections.singletonMap("Entity", "E11"), "R1"));
        assertEquals(set("P11", "P12"), members("Product", Collections.singletonMap("Entity", "E2"), "R1"));
        // E12 - P12 is a disabled row: only row 1 counts
        assertEquals(set("P11"), members("Product", Collections.singletonMap("Entity", "E12"), "R1"));
        // the other way round, and no front member at all: every member of an enabled row
        assertEquals(set("E2"), members("Entity", Collections.singletonMap("Product", "P12"), "R1"));
        assertEquals(set("E1", "E11", "E12", "E2"), members("Entity", Collections.emptyMap(), "R1"));
        // a member in no row
        assertEquals(set(), members("Product", Collections.singletonMap("Entity", "E21"), "R1"));
    }

    @Test
    void queryMemberIntersectsRelations() {
        Map<String, String> front = new HashMap<>();
        front.put("Product", "P11");
        front.put("Account", "A11");
        // R1 allows E1, E11, E12, E2 with P11; R2 allows E11 with A11
        assertEquals(set("E11"), members("Entity", front, "R1", "R2"));
        front.put("Account", "A12");
        // With Account A12 no entity is allowed by both relations, so the intersection is empty
        // even though R1 still allows E11 with P11.
        assertEquals(set(), members("Entity", front, "R1", "R2"));
    }

    @Test
    void writeMemberThenQueryMember() {
        // R2 (Entity - Account), so the rows the other tests read stay as seeded
        assertEquals(set(), members("Account", Collections.singletonMap("Entity", "E21"), "R2"));
        // Ends the request between the read and the write, as the host would, so each call starts
        // with empty per-thread caches.
        requestEnd();
        JSONObject rst = write("R2", row("E21", "本身", "A12", "10"));
        // count is the number of rows written, and an empty errorMarkList means the row passed
        // every check.
        assertEquals(1, rst.getIntValue("count"));
        assertTrue(rst.getJSONArray("errorMarkList").isEmpty());
        assertEquals(set("A12"), members("Account", Collections.singletonMap("Entity", "E21"), "R2"));

        // the same members, ranges and views again: the row is updated (here disabled), not added
        QFilter r2 = new QFilter("relationid", "=", 9102L);
        // Counting the rows under relation id 9102 before and after the second write shows whether
        // a row was added: equal counts mean the existing row was updated.
        int rows = DimMemRelDao.getInstance().getTotalCount(r2);
        String[] disabled = row("E21", "10", "A12", "本身");
        disabled[10] = "禁用";
        assertEquals(1, write("R2", disabled).getIntValue("count"));
        assertEquals(rows, DimMemRelDao.getInstance().getTotalCount(r2));
        // Clears the per-thread caches again so the query starts from an empty cache; with the row
        // disabled, E21 has no allowed Account left.
        requestEnd();
        assertEquals(set(), members("Account", Collections.singletonMap("Entity", "E21"), "R2"));
    }

    @Test
    void writeMemberReportsUnknownMemberAndWritesNothing() {
        // The count is taken first because the rejected import must leave it unchanged, so the
        // valid first row is blocked along with the bad ones.
        int rows = DimMemRelDao.getInstance().getTotalCount(new QFilter("relationid", "=", 9101L));
        JSONObject rst = write("R1", row("E11", "本身", "P11", "本身"), row("E99", "本身", "P12", "本身"),
                row("E12", "本身及直接下级", "P12", "本身"));
        // count is -1 whenever any row fails, and each error carries an index and a message.
        assertEquals(-1, rst.getIntValue("count"));
        assertEquals(2, rst.getJSONArray("errorMarkList").size());
        JSONObject unknown = rst.getJSONArray("errorMarkList").getJSONObject(0);
        // The unknown member sits in the second row and is reported with index 2, so row indexes
        // count from one.
        assertEquals(2, unknown.getIntValue("index"));
        assertEquals("维度“Entity”的成员“E99”不存在。", unknown.getString("message"));
        // "itself and direct children" is no range a relation row may use (DimensionRelationUtils.VALID_RANGE)
        assertEquals("维度“Entity”的范围“本身及直接下级”不可用。", rst.getJSONArray("errorMarkList").getJSONObject(1).getString("message"));
        assertEquals(rows, DimMemRelDao.getInstance().getTotalCount(new QFilter("relationid", "=", 9101L)));
    }

    @Test
    void writeMemberErrorsBecomeCountMinusOne() {
        // The unknown relation is reported with index 0, which no row carries when rows count from
        // one.
        JSONObject rst = write("R9", row("E11", "本身", "P11", "本身"));
        assertEquals(-1, rst.getIntValue("count"));
        assertEquals(0, rst.getJSONArray("errorMarkList").getJSONObject(0).getIntValue("index"));
        assertEquals("关系方案“R9”不存在。", rst.getJSONArray("errorMarkList").getJSONObject(0).getString("message"));
        // Calling write with no rows sends an empty data list, which gets its own error message.
        assertEquals("导入数据为空。", write("R1").getJSONArray("errorMarkList").getJSONObject(0).getString("message"));
    }

    @Test
    void queryErrors() {
        // A null dimension number is refused with status false and error code query-error, and the
        // message text is asserted exactly.
        Map<String, Object> params = query(null, Collections.emptyMap(), "R1");
        CustomApiResult<Object> rst = controller.queryMember(params);
        assertFalse(rst.isStatus());
        assertEquals("query-error", rst.getErrorCode());
        assertEquals("维度编码为空或者数据格式有误。", rst.getMessage());

        // R3 is disabled and R9 is unknown, so no listed relation is usable.
        rst = controller.queryMember(query("Product", Collections.emptyMap(), "R3", "R9"));
        assertEquals("query-error", rst.getErrorCode());
        assertEquals("维度关系方案编码为空、不存在或者未启用。", rst.getMessage());

        rst = controller.queryRelation(Collections.singletonMap("modelNumber", "M9"));
        assertEquals("query-error", rst.getErrorCode());
        assertEquals("体系“M9”不存在。", rst.getMessage());
        // M2 gets a message other than M9's not-found one, so it passes the model lookup but
        // yields no usable relation.
        assertEquals("该体系编码下无可用维度关系方案。",
                controller.queryRelation(Collections.singletonMap("modelNumber", "M2")).getMessage());
    }

    @Test
    void isValidRelationChecksEveryRelation() {
        List<Long> relations = Arrays.asList(9101L, 9102L);
        Map<String, Set<String>> dimRelMap = DimensionRelationUtils.getRelationMap(1001L, 0L, new java.util.ArrayList<>(relations));
        Map<String, String> combination = new HashMap<>();
        combination.put("Entity", "E11");
        combination.put("Product", "P11");
        combination.put("Account", "A11");
        // E11, P11 and A11 together pass. Changing only Account to A12 makes the check fail, so
        // the Entity–Account relation is checked alongside the Entity–Product one.
        assertTrue(DimensionRelationUtils.isValidRelation(ModelCacheContext.getOrCreate(1001L), 0L, 0L, combination, dimRelMap, relations));
        combination.put("Account", "A12");
        assertFalse(DimensionRelationUtils.isValidRelation(ModelCacheContext.getOrCreate(1001L), 0L, 0L, combination, dimRelMap, relations));
    }
}
