package kd.epm.eb.service.memberQuote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionFactory;
import kd.epm.eb.service.TestDb;
import kd.epm.eb.servicehelper.ServiceFactory;

/**
 * MemberQuoteService (from ServiceFactory) on seed/models.sql + seed/quote.sql (model Q: Entity with view QV, Account;
 * business model QBM; rules R1 quoting Q11, AQ11 and R2 quoting Q2 in QV, AQ1): one test per job, then the matching
 * and check rules. Each test quotes through resources and members of its own, apart from the seeded rules.
 */
class MemberQuoteServiceImplTest {

    /**
     * These ids are rows of seed/models.sql and seed/quote.sql. R1, R2, the members and VIEW must
     * exist there. The resource ids each test saves (12811, 12841, ...) exist only through this
     * class's own saves.
     */
    private static final long MODEL = 12001L, ENTITY = 12101L, ACCOUNT = 12102L, VIEW = 12301L, BIZMODEL = 12501L;
    /**
     * In the dimension's own tree Q11 is a child of Q1. In view QV it sits under Q2, as do Q21 and
     * Q2's other descendants there, while Q12 is not under Q2 in QV.
     */
    private static final long Q1 = 12201L, Q2 = 12202L, Q11 = 12211L, Q12 = 12212L, Q21 = 12221L;
    private static final long AQ1 = 12251L, AQ11 = 12261L, AQ12 = 12262L, AQ21 = 12271L, AQ22 = 12272L;
    /** view member rows of QV: Q2, Q11 */
    private static final long VID_Q2 = 12401L, VID_Q11 = 12403L;
    /**
     * A quote of this id matches the member the variables map gives it. With no value it is
     * compared as this id itself, so it matches no member.
     */
    private static final long VAR_CURENT = 12901L;
    private static final long R1 = 12601L, R2 = 12602L;
    /**
     * queryQuote and delete take the resource type by its index, not by the enum.
     */
    private static final int BIZRULE = MemberQuoteResourceEnum.BizRule.getIndex();
    private static final int TEMPLATE = MemberQuoteResourceEnum.Template.getIndex();

    /**
     * Shared by all tests, and saved quotes stay in the database between tests. Each test quotes
     * under resource ids of its own and only reads R1 and R2.
     */
    private static MemberQuoteService service;

    @BeforeAll
    static void seed() {
        // The database is opened and seeded once for the class, not per test.
        TestDb.open("memberquote", "models.sql", "quote.sql");
        service = (MemberQuoteService) ServiceFactory.getService("MemberQuoteService");
    }

    /** The host ends a request after each call: the per-thread caches go. */
    @AfterEach
    void requestEnd() {
        // Clears both per-thread caches so the next test reads quotes as a fresh request would,
        // not through what this test cached.
        ModelCacheContext.remove();
        EpmThreadLocalUtils.remove();
    }

    /**
     * A viewId of 0 or less leaves the member view map empty, giving a quote with no view.
     */
    private static MemberQuoteDao quote(long dimensionId, long memberId, long viewId, MemberQuoteResourceEnum type, long resourceId) {
        MemberQuoteDao quote = new MemberQuoteDao(MODEL, BIZMODEL, dimensionId, memberId, type, resourceId);
        if (viewId > 0) {
            quote.getMemberViewMap().put(memberId, viewId);
        }
        return quote;
    }

    /**
     * Duplicates collapse and order is lost, so assertEquals compares results as sets.
     */
    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * One member combination by dimension id, with only Entity and Account given.
     */
    private static Map<Long, Long> members(long entity, long account) {
        Map<Long, Long> combination = new HashMap<>();
        combination.put(ENTITY, entity);
        combination.put(ACCOUNT, account);
        return combination;
    }

    /**
     * No member type: a plain member check under ENTITY.
     */
    private static Pair<Boolean, String> check(long memberId, Map<String, Object> opt) {
        return service.checkQuoteResult(MODEL, ENTITY, memberId, null, opt);
    }

    /**
     * Takes alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key a ClassCastException. For example,
     * opt("viewId", VIEW, "onlyCurrView", true) gives {viewId=12301, onlyCurrView=true}.
     */
    private static Map<String, Object> opt(Object... keyValues) {
        Map<String, Object> opt = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            opt.put((String) keyValues[i], keyValues[i + 1]);
        }
        return opt;
    }

    @Test
    void saveThenQueries() {
        // 12811 is a template quoting across two dimensions; 12812 is an adjust bill quoting Q21
        // in view VIEW.
        service.save(Arrays.asList(
                quote(ENTITY, Q12, 0, MemberQuoteResourceEnum.Template, 12811L),
                quote(ACCOUNT, AQ11, 0, MemberQuoteResourceEnum.Template, 12811L),
                quote(ENTITY, Q21, VIEW, MemberQuoteResourceEnum.AdjustBill, 12812L)));

        // Only the seeded rules answer for BIZRULE: R1 through Q11, R2 through Q2. The template
        // quote of Q12 is of another type.
        assertEquals(set(R1, R2), service.queryQuote(MODEL, ENTITY, set(Q11, Q2, Q12), BIZRULE));
        assertEquals(set(12811L), service.queryQuote(MODEL, ENTITY, set(Q11, Q2, Q12), TEMPLATE));
        // Quotes of one resource, grouped by model and then by dimension number.
        assertEquals(Collections.singletonMap(MODEL, new HashMap<String, Set<Long>>() {{
            put("Entity", set(Q12));
            put("Account", set(AQ11));
        }}), service.queryQuote(12811L));
        assertEquals(set(12812L), service.queryDataQuote(MODEL, ENTITY, VIEW, set(Q21)));
        // A null view matches quotes in any view. Q11 has no data quote, so only 12812 comes back.
        assertEquals(set(12812L), service.queryDataQuote(MODEL, ENTITY, null, set(Q21, Q11)));

        // R1 is a rule, not a template, so it has no key. Each row is {member id, view id}, with 0
        // for a quote with no view.
        Map<Long, Map<Long, List<Object[]>>> templates = service.queryTemplateQuote(set(12811L, R1));
        assertEquals(set(12811L), templates.keySet());
        assertEquals(Arrays.asList(Q12, 0L), Arrays.asList(templates.get(12811L).get(ENTITY).get(0)));
        assertEquals(Arrays.asList(AQ11, 0L), Arrays.asList(templates.get(12811L).get(ACCOUNT).get(0)));
    }

    @Test
    void filterQuote() {
        // template 12821 quotes the variable CurEnt (Entity) and AQ12
        service.save(Arrays.asList(quote(ENTITY, VAR_CURENT, 0, MemberQuoteResourceEnum.Template, 12821L),
                quote(ACCOUNT, AQ12, 0, MemberQuoteResourceEnum.Template, 12821L)));
        Set<Long> resources = set(R1, R2, 12821L);

        // Exact ids only: R2 quotes Q2, not Q11, so only R1 matches.
        assertEquals(set(R1), service.filterQuote(MODEL, BIZMODEL, resources, null, Collections.singletonList(members(Q11, AQ11))));
        // with CurEnt = Q11 the template matches Q11 + AQ12; several combinations: any one matches
        Map<Long, Long> variables = Collections.singletonMap(VAR_CURENT, Q11);
        assertEquals(set(R1, 12821L), service.filterQuote(MODEL, BIZMODEL, resources, variables,
                Arrays.asList(members(Q11, AQ12), members(Q11, AQ11))));
        // exact members only: Q21 is not Q2
        assertEquals(set(), service.filterQuote(MODEL, BIZMODEL, resources, variables, Collections.singletonList(members(Q21, AQ1))));
    }

    @Test
    void filterQuoteNew() {
        Set<Long> resources = set(R1, R2);
        // R2 quotes Q2 (view QV) and AQ1: their descendants match, in the business model's view of Entity
        assertEquals(set(R2), service.filterQuoteNew(MODEL, BIZMODEL, resources, null, Collections.singletonList(members(Q21, AQ12))));
        // Q11 is under Q2 in view QV (not in the dimension's own tree), and R1 quotes Q11, AQ11 themselves
        assertEquals(set(R1, R2), service.filterQuoteNew(MODEL, BIZMODEL, resources, null, Collections.singletonList(members(Q11, AQ11))));
        // Q12 is not in view QV under Q2
        assertEquals(set(), service.filterQuoteNew(MODEL, BIZMODEL, resources, null, Collections.singletonList(members(Q12, AQ11))));
    }

    @Test
    void checkQuoteResult() {
        // Empty options leave every check at its default.
        Pair<Boolean, String> quoted = check(Q11, new HashMap<>());
        assertTrue(quoted.getLeft());
        assertEquals("成员“Q11”已被业务规则引用，不能修改或删除。", quoted.getRight());

        // Only Q1 itself is checked: children are not checked unless checkChild is set.
        Pair<Boolean, String> unquoted = check(Q1, new HashMap<>());
        assertFalse(unquoted.getLeft());
        assertEquals("", unquoted.getRight());

        // in view QV: the view member row of Q2 is quoted by R2 in this view; Q11 only outside it (R1, no view)
        Pair<Boolean, String> inView = service.checkQuoteResult(MODEL, ENTITY, VID_Q2, MemberTypeEnum.ViewMember, opt("viewId", VIEW, "onlyCurrView", true));
        assertTrue(inView.getLeft());
        assertEquals("成员“Q2”已被业务规则引用，不能修改或删除。", inView.getRight());
        assertFalse(service.checkQuoteResult(MODEL, ENTITY, VID_Q11, MemberTypeEnum.ViewMember, opt("viewId", VIEW, "onlyCurrView", true)).getLeft());
        // Without onlyCurrView, R1's quote of Q11 with no view counts as well.
        assertTrue(service.checkQuoteResult(MODEL, ENTITY, VID_Q11, MemberTypeEnum.ViewMember, opt("viewId", VIEW)).getLeft());
    }

    @Test
    void deleteAndClearQuote() {
        // AQ22 is quoted twice, by a rule and by a template, so clearQuote below has two types to
        // remove.
        service.save(Arrays.asList(quote(ACCOUNT, AQ21, 0, MemberQuoteResourceEnum.BizRule, 12831L),
                quote(ACCOUNT, AQ22, 0, MemberQuoteResourceEnum.BizRule, 12832L),
                quote(ACCOUNT, AQ22, 0, MemberQuoteResourceEnum.Template, 12833L)));

        // delete reports whether any quote went, so the repeat returns false.
        assertTrue(service.delete(BIZRULE, Collections.singletonList(12831L)));
        assertFalse(service.delete(BIZRULE, Collections.singletonList(12831L)), "nothing left to delete");
        assertEquals(set(), service.queryQuote(MODEL, ACCOUNT, set(AQ21), BIZRULE));
        assertEquals(set(12832L), service.queryQuote(MODEL, ACCOUNT, set(AQ21, AQ22), BIZRULE));

        // Removes the quotes of every resource type on AQ22.
        service.clearQuote(MODEL, ACCOUNT, AQ22);
        assertEquals(set(), service.queryQuote(MODEL, ACCOUNT, set(AQ22), BIZRULE));
        assertEquals(set(), service.queryQuote(MODEL, ACCOUNT, set(AQ22), TEMPLATE));
        assertFalse(service.checkQuoteResult(MODEL, ACCOUNT, AQ22, null, new HashMap<>()).getLeft());
        // 12832 quoted only AQ22, so it is left with no quotes at all.
        assertTrue(service.queryQuote(12832L).isEmpty());
    }

    // ---- rules

    @Test
    void aRuleFunctionsQuotesAreSavedWithTheirView() {
        // The function's parameters as JSON: dimension number, member number and view id as a
        // string.
        Map<String, Object> vals = new HashMap<>();
        vals.put("dimensionlist", "Entity");
        vals.put("dimmember", "Q21");
        vals.put("allvals_view_id", String.valueOf(VIEW));
        RuleFunction children = RuleFunctionFactory.getFunction("k", JSON.toJSONString(vals), "Children");
        // The function builds the quotes of resource 12871 from its parameters, including the
        // view, and save stores them.
        service.save(children.genFunctionRefQuote(MODEL, BIZMODEL, 12871L));
        assertEquals(set(12871L), service.queryQuote(MODEL, ENTITY, set(Q21), BIZRULE));
        // only business rules checked (other tests quote Q21 by other resources): quoted in view QV
        Map<String, Object> onlyRules = opt("viewId", VIEW, "onlyCurrView", true, "checkReport", false, "dataCheck", false,
                "excludeViewMember", "1");
        assertEquals("成员“Q21”已被业务规则引用，不能修改或删除。",
                service.checkQuoteResult(MODEL, ENTITY, Q21, MemberTypeEnum.Member, onlyRules).getRight());
        // Removed again: in checkRules, Q21 in view QV with only business rules checked must not
        // be quoted.
        assertTrue(service.delete(BIZRULE, Collections.singleton(12871L)));
    }

    @Test
    void saveReplacesTheQuotesOfEachResourceAndNeedsCompleteQuotes() {
        // The same quote twice in one save.
        service.save(Arrays.asList(quote(ACCOUNT, AQ1, 0, MemberQuoteResourceEnum.Template, 12841L),
                quote(ACCOUNT, AQ1, 0, MemberQuoteResourceEnum.Template, 12841L)));
        assertEquals(1, service.queryTemplateQuote(set(12841L)).get(12841L).get(ACCOUNT).size(), "a repeated quote is kept once");
        // A later save of 12841 replaces its quotes: the AQ1 row goes and only AQ11 in VIEW stays.
        service.save(Collections.singletonList(quote(ACCOUNT, AQ11, VIEW, MemberQuoteResourceEnum.Template, 12841L)));
        List<Object[]> rows = service.queryTemplateQuote(set(12841L)).get(12841L).get(ACCOUNT);
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList(AQ11, VIEW), Arrays.asList(rows.get(0)));

        // A quote with no member is refused.
        MemberQuoteDao noMember = new MemberQuoteDao(MODEL, BIZMODEL, ENTITY, null, MemberQuoteResourceEnum.BizRule, 12842L);
        assertThrows(KDBizException.class, () -> service.save(Collections.singletonList(noMember)));
    }

    @Test
    void matchingRules() {
        service.save(Arrays.asList(quote(ENTITY, VAR_CURENT, 0, MemberQuoteResourceEnum.Template, 12851L),
                quote(ACCOUNT, AQ21, 0, MemberQuoteResourceEnum.Template, 12852L)));
        // a variable without a value is compared as its own id: no member equals it
        assertEquals(set(), service.filterQuote(MODEL, BIZMODEL, set(12851L), null, Collections.singletonList(members(Q11, AQ11))));
        // dimensions the resource does not quote do not restrict; but at least one must be shared
        assertEquals(set(12852L), service.filterQuote(MODEL, BIZMODEL, set(12852L), null, Collections.singletonList(members(Q12, AQ21))));
        // 12852 quotes only Account, so a combination with only Entity shares no dimension with
        // it.
        assertEquals(set(), service.filterQuote(MODEL, BIZMODEL, set(12852L), null, Collections.singletonList(Collections.singletonMap(ENTITY, Q12))));
        // only the given resources, only quotes in the given business model
        assertEquals(set(), service.filterQuote(MODEL, BIZMODEL, set(R2), null, Collections.singletonList(members(Q11, AQ11))));
        // R1's quote belongs to BIZMODEL, so another business model id finds nothing.
        assertEquals(set(), service.filterQuote(MODEL, 8101L, set(R1), null, Collections.singletonList(members(Q11, AQ11))));
        // with descendants, the variable's member covers its descendants in the business model's view (Q11 under Q2 in QV)
        assertEquals(set(12851L), service.filterQuoteNew(MODEL, BIZMODEL, set(12851L), Collections.singletonMap(VAR_CURENT, Q2),
                Collections.singletonList(members(Q11, AQ11))));
        assertEquals(set(), service.filterQuote(MODEL, BIZMODEL, set(12851L), Collections.singletonMap(VAR_CURENT, Q2),
                Collections.singletonList(members(Q11, AQ11))));
        // With no combinations, nothing matches.
        assertEquals(set(), service.filterQuote(MODEL, BIZMODEL, set(R1), null, Collections.emptyList()));
    }

    @Test
    void checkRules() {
        // Q1 itself is not quoted, its child Q11 is (R1)
        assertFalse(check(Q1, new HashMap<>()).getLeft());
        // With checkChild, descendants are checked too, and the message names the quoted child.
        Pair<Boolean, String> children = check(Q1, opt("checkChild", true));
        assertTrue(children.getLeft());
        assertTrue(children.getRight().contains("Q11"), children.getRight());

        // report and data quotes on AQ12, each checked only while its check is on
        service.save(Arrays.asList(quote(ACCOUNT, AQ12, 0, MemberQuoteResourceEnum.Template, 12861L),
                quote(ACCOUNT, AQ12, 0, MemberQuoteResourceEnum.AdjustBill, 12862L)));
        // Both quote types count together and both are named in the message.
        Pair<Boolean, String> both = service.checkQuoteResult(MODEL, ACCOUNT, AQ12, null, new HashMap<>());
        assertEquals("成员“AQ12”已被报表模板、调整单引用，不能修改或删除。", both.getRight());
        assertEquals("成员“AQ12”已被调整单引用，不能修改或删除。",
                service.checkQuoteResult(MODEL, ACCOUNT, AQ12, null, opt("checkReport", false)).getRight());
        assertFalse(service.checkQuoteResult(MODEL, ACCOUNT, AQ12, null, opt("checkReport", false, "dataCheck", false)).getLeft());
        // the special-items whitelist leaves out the data quote (and view quotes)
        assertFalse(service.checkQuoteResult(MODEL, ACCOUNT, AQ12, null, opt("checkReport", false, "noCheckSpecified", true)).getLeft());

        // view quotes (report and data checks off: other tests quote Q12, Q21 so): another view quoting Q12 counts unless
        // excluded; a view's quote of its own member does not
        service.save(Arrays.asList(quote(ENTITY, Q12, 0, MemberQuoteResourceEnum.ViewMember, 12863L),
                quote(ENTITY, Q21, VIEW, MemberQuoteResourceEnum.ViewMember, VIEW)));
        assertEquals("成员“Q12”已被视图引用，不能修改或删除。", check(Q12, opt("checkReport", false)).getRight());
        assertFalse(check(Q12, opt("checkReport", false, "excludeViewMember", "1")).getLeft());
        assertFalse(service.checkQuoteResult(MODEL, ENTITY, Q21, MemberTypeEnum.Member,
                opt("viewId", VIEW, "onlyCurrView", true, "checkReport", false, "dataCheck", false)).getLeft());
        assertTrue(check(Q21, new HashMap<>()).getLeft(), "outside the view, the view's quote counts");
        // a view member row that is not in the view has nothing to check
        assertFalse(service.checkQuoteResult(MODEL, ENTITY, 99999L, MemberTypeEnum.ViewMember, opt("viewId", VIEW)).getLeft());
    }
}
