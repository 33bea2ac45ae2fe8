/*
 * Runs member updates through MemberUpdateImpl against the seeded model MU and checks the result
 * maps, the stored rows and the rebuilt caches. A request is a parameter map of model number,
 * dimension number and a list of member maps, built by params() and member(). update() runs it
 * with a fresh LogStats, and the result holds a success set and an errors map keyed by member
 * number. Stored values are read back with TestDb.column, and caches are checked only after
 * endRequest() so that they are built again from the database. Every test runs as user 1.
 */
package kd.epm.eb.service.openapi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.TestDb;

/**
 * The member update of the open API (MemberUpdateImpl on AbstractImpl) on seed/models.sql + seed/memberupdate.sql:
 * model MU (1021, BGMD) with Entity, Account (dataset DS1), Region (custom property climate) and Version, each edited in
 * its base view through business model BM1. Each test uses members of its own.
 */
class MemberUpdateImplTest {

    /**
     * The seeded model's id, used to filter name lookups and to build its caches.
     */
    private static final long MODEL = 1021L;

    @BeforeAll
    static void seed() {
        TestDb.open("memberupdate", "models.sql", "memberupdate.sql");
    }

    @BeforeEach
    void asUser1() {
        // Set before every test so each update runs as user 1, in contrast to the clerk user named
        // in the permission test.
        RequestContext.get().setUserId("1");
    }

    /** What the host does at the end of each request: the thread's model and property caches are let go. */
    @AfterEach
    void endRequest() {
        ModelCacheContext.remove();
        EpmThreadLocalUtils.remove();
    }

    /**
     * members holds the member maps in the order given; with no maps it is an empty list, which
     * refusesRequestsThatFailVerification removes to leave the key missing.
     */
    static Map<String, Object> params(String dimNumber, Map<?, ?>... members) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "MU");
        params.put("dimNumber", dimNumber);
        params.put("members", Arrays.asList(members));
        return params;
    }

    /**
     * Pairs up the arguments as key and value in order and keeps that order; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> member(String... keyValues) {
        Map<String, Object> member = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            member.put(keyValues[i], keyValues[i + 1]);
        }
        return member;
    }

    static Map<String, Object> update(Map<String, Object> params) {
        // Gets MemberUpdateImpl for a new LogStats with the prefix "test : " on each call and
        // returns its result map as it is.
        return MemberUpdateImpl.get(new LogStats("test : ")).update(params);
    }

    static String memberName(String table, String number) {
        // get(0) throws if no row matches the model and number, so a missing member fails the
        // test.
        return TestDb.column("select fname from " + table + " where fmodelid = ? and fnumber = ?", MODEL, number).get(0);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> errors(Map<String, Object> result) {
        return (Map<String, String>) result.get("errors");
    }

    @Test
    void updatesNamesAndCustomProperty() {
        Map<String, Object> result = update(params("Region",
                member("number", "R1", "name", "North-new", "prop.climate", "warm"),
                member("number", "R2", "name", "South-new")));

        // The assertion compares R1, R2 in sequence, so it relies on the success set keeping the
        // input order.
        assertEquals(Arrays.asList("R1", "R2"), Arrays.asList(((Set<?>) result.get("success")).toArray()));
        assertTrue(errors(result).isEmpty());
        assertEquals("North-new", memberName("t_eb_structofdefined", "R1"));
        assertEquals("South-new", memberName("t_eb_structofdefined", "R2"));
        // R2's new name is written to the view's member table as well as to the dimension table.
        assertEquals("South-new", memberName("t_eb_viewmember", "R2"));
        assertEquals(Collections.singletonList("21962"),
                TestDb.column("select fpropertyvalueid from t_eb_custompropertyrel where fmemberid = 21401 and fpropertyid = 21951"));

        // Clears the thread's caches so the checks below see caches built from the updated
        // database.
        endRequest();
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(MODEL);
        assertEquals("North-new", cache.getMember("Region", 21603L, "R1").getName());
        assertEquals("South-new", cache.getMember("Region", 21603L, "R2").getName());
        // R1's custom property climate now resolves to the value numbered warm.
        assertEquals("warm", MemberPropCacheService.getOrCreate(MODEL).getPropertyValueByMemNumber("Region", "climate", "R1").getNumber());
    }

    @Test
    void updatesAccountMemberOfTheDataset() {
        Map<String, Object> params = params("Account", member("number", "A11", "name", "Sales-new"));
        // Account requests need a dataset number; without one the request is refused, as the
        // verification test shows.
        params.put("datasetNumber", "DS1");

        Map<String, Object> result = update(params);

        assertEquals(Collections.singletonList("A11"), Arrays.asList(((Set<?>) result.get("success")).toArray()));
        assertEquals("Sales-new", memberName("t_eb_structofaccount", "A11"));
    }

    @Test
    void movesMemberUnderAnotherParentInTheView() {
        // Only parent is given, so only the member's position in the base view changes.
        Map<String, Object> result = update(params("Entity", member("number", "E11", "parent", "E2")));

        assertTrue(errors(result).isEmpty(), errors(result).toString());
        assertEquals(Arrays.asList("21702", "3"),
                TestDb.column("select fparentid from t_eb_viewmember where fid = 21711 union all select flevel from t_eb_viewmember where fid = 21711"));
        // its long number follows, its old parent E1 is a leaf now
        assertEquals(Collections.singletonList("Entity!E2!E11 TRUE"), TestDb.column("select v.flongnumber || ' ' || p.fisleaf"
                + " from t_eb_viewmember v, t_eb_viewmember p where v.fid = 21711 and p.fid = 21701"));
        endRequest();
        assertEquals(Long.valueOf(21202L), ModelCacheContext.getOrCreate(MODEL).getMember("Entity", 21601L, "E11").getParentId());
    }

    @Test
    void reportsEachInvalidMemberAndSavesNothing() {
        // Three of the four members are invalid for different reasons: EX is unknown, E11's new
        // parent EZ is unknown, and E2's name differs from the error-free East-new form by
        // containing a space.
        Map<String, Object> result = update(params("Entity",
                member("number", "EX", "name", "Nowhere"),
                member("number", "E11", "parent", "EZ"),
                member("number", "E2", "name", "West new"),
                member("number", "E1", "name", "East-new")));

        Map<String, String> errors = errors(result);
        // Errors are keyed by the member being updated, so E11's entry reports the missing parent
        // EZ.
        assertEquals("维度成员“EX”不存在。", errors.get("EX"));
        assertEquals("父成员“EZ”不存在。", errors.get("E11"));
        assertTrue(errors.get("E2").startsWith("“名称”应遵守以下规则："), errors.get("E2"));
        assertTrue(((Set<?>) result.get("success")).isEmpty());
        // E1's rename has no error, which leaves exactly three entries.
        assertEquals(3, errors.size());
        // One invalid row stops the whole batch: the valid rename of E1 is not saved either
        assertEquals("East", memberName("t_eb_structofentity", "E1"));
    }

    @Test
    void refusesMemberToItsOwnDescendant() {
        Map<String, Object> params = params("Account", member("number", "A1", "parent", "A11"));
        params.put("datasetNumber", "DS1");

        Map<String, String> errors = errors(update(params));

        // This move is refused per member in the errors map, unlike the cross move in the next
        // test, which throws.
        assertEquals("维度成员“A1”不能移到自己或其下级成员“A11”之下。", errors.get("A1"));
    }

    @Test
    void refusesBatchThatMovesTwoMembersUnderEachOther() {
        // the second move is checked against the tree the first one left: R1 is below R2 by then
        KDBizException e = assertThrows(KDBizException.class,
                () -> update(params("Region", member("number", "R1", "parent", "R2"), member("number", "R2", "parent", "R1"))));

        // The pair fails as a whole with a KDBizException naming the second move, and both view
        // rows keep parent 21740, so the first move was not saved either.
        assertEquals("维度成员“R2”不能移到自己或其下级成员“R1”之下。", e.getMessage());
        assertEquals(Arrays.asList("21740", "21740"), TestDb.column("select fparentid from t_eb_viewmember where fid in (21741, 21742) order by fid"));
    }

    @Test
    void refusesMembersTheUserDoesNotManage() {
        Map<String, Object> params = params("Region", member("number", "R3", "name", "Central-clerk"));
        // The request names the user clerk, not the user set on the context; the refusal is
        // reported per member and the name stays Central.
        params.put("userNumber", "clerk");

        Map<String, String> errors = errors(update(params));

        assertEquals("没有维度成员“R3”的管理权限。", errors.get("R3"));
        assertEquals("Central", memberName("t_eb_structofdefined", "R3"));
    }

    @Test
    void refusesRequestsThatFailVerification() {
        Map<String, Object> noModel = params("Entity", member("number", "E1", "name", "x"));
        noModel.remove("modelNumber");
        // A verification failure throws KDBizException for the whole request, unlike the
        // per-member errors above.
        assertEquals("体系编码为空或者数据格式有误。", assertThrows(KDBizException.class, () -> update(noModel)).getMessage());

        Map<String, Object> noMembers = params("Entity");
        // params with no member maps still puts an empty list, so the key is removed to make the
        // parameter missing.
        noMembers.remove("members");
        assertEquals("维度成员参数为空或者数据格式有误。", assertThrows(KDBizException.class, () -> update(noMembers)).getMessage());

        Map<String, Object> noDataset = params("Account", member("number", "A1", "name", "x"));
        assertEquals("请按要求填写“数据集编码”。", assertThrows(KDBizException.class, () -> update(noDataset)).getMessage());

        // Version is refused as a dimension whatever the member, and the query after it confirms
        // the seeded name Budget is unchanged.
        Map<String, Object> version = params("Version", member("number", "BUDGET", "name", "x"));
        assertEquals("维度成员修改不支持预算期间、版本、度量、线索、变动类型、数据类型等维度。",
                assertThrows(KDBizException.class, () -> update(version)).getMessage());

        List<String> names = TestDb.column("select fname from t_eb_structofversion where fid = 21501");
        assertEquals(Collections.singletonList("Budget"), names);
    }
}
