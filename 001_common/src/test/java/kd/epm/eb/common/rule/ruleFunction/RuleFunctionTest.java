/*
 * Verifies two things: that RuleFunctionFactory builds the right class for each function name and
 * that a JSON round trip keeps the class, values and key; and that each function evaluates to the
 * expected members on the seeded model. The seed runs once, and every test reads through the
 * shared modelCache. Functions are built by fun from alternating key/value pairs and evaluated by
 * eval, which fixes one dimension's current member. The expected sets are the seed's members, so a
 * change to the seed scripts changes these results.
 */
package kd.epm.eb.common.rule.ruleFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.TestDb;

/**
 * The rule functions that RuleFunctionFactory knows, on model 1 of seed/models.sql (Entity > E1 > (E11, E12),
 * E2 > E21; Account > A1 > (A11, A12)) with seed/rulefunctions.sql (BudgetPeriod FY2023/FY2024 with two months each,
 * Entity property Region: E11 and E21 North, E12 South).
 */
class RuleFunctionTest {

    /**
     * Set once in seed and shared by all tests; each eval call reads dimension members through it.
     */
    private static IModelCacheHelper modelCache;

    @BeforeAll
    static void seed() {
        // The database is opened and seeded before the model cache for 1001 is fetched on the next
        // line.
        TestDb.open("rulefunctions", "models.sql", "rulefunctions.sql");
        modelCache = ModelCacheContext.getOrCreate(1001L);
    }

    /**
     * Keys sit at even positions and values at odd positions, so json("a", "1", "b", "2") gives
     * {"a":"1","b":"2"} in argument order. An odd count fails on keyValues[i + 1] with
     * ArrayIndexOutOfBoundsException.
     */
    private static String json(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return JSON.toJSONString(map);
    }

    private static RuleFunction fun(String name, Object... keyValues) {
        // Every function gets the key "k", which genNewFunParseStr later prints in brackets, as in
        // "@Children[k](...)".
        return RuleFunctionFactory.getFunction("k", json(keyValues), name);
    }

    /** The function's members on dim, computing the cell whose member on dim is current. */
    private static Set<String> eval(RuleFunction fun, String dim, String current) {
        // The scope holds only the current member on dim, and the same pair is passed as the
        // current-member map.
        Map<String, Set<String>> scope = new HashMap<>();
        scope.put(dim, Collections.singleton(current));
        return fun.analyzeRealMember(modelCache, Collections.emptyMap(), dim, scope, Collections.singletonMap(dim, current), null, false);
    }

    private static Set<String> set(String... members) {
        return new HashSet<>(Arrays.asList(members));
    }

    @Test
    void theFactoryMakesTheFunctionOfEachNameAndKeepsItThroughJson() {
        // Each name is paired with the class the factory should return; "Count" is expected to
        // give the base RuleFunction itself.
        Object[][] expected = {{"Attribute", AttributeRuleFunction.class}, {"IsAttribute", IsAttributeRuleFunction.class},
                {"GetAttribute", GetAttributeRuleFunction.class}, {"Sibling", SiblingRuleFunction.class},
                {"Children", ChildrenRuleFunction.class}, {"Relative", RelativeRuleFunction.class},
                {"Ancestor", AncestorRuleFunction.class}, {"Parent", ParentRuleFunction.class},
                {"CurrMBR", CurrMBRRuleFunction.class}, {"List", ListRuleFunction.class}, {"Date", DateRuleFunction.class},
                {"YearValue", YearValueRuleFunction.class}, {"GetNumber", GetNumberRuleFunction.class},
                {"GetName", GetNameRuleFunction.class}, {"Member", MemberRuleFunction.class},
                {"XRange", XRangeRuleFunction.class}, {"Count", RuleFunction.class}};
        for (Object[] pair : expected) {
            String name = (String) pair[0];
            assertSame(pair[1], RuleFunctionFactory.getFunction(name).getClass(), name);
            RuleFunction fun = fun(name, "dimensionlist", "Entity", "dimmember", "E1");
            // The function is serialized by fastjson and rebuilt by the factory, so the class,
            // dimmember and key must all survive the string.
            RuleFunction back = RuleFunctionFactory.fromJsonString(JSON.toJSONString(fun));
            assertSame(pair[1], back.getClass(), name);
            assertEquals("E1", back.getAllValues().get("dimmember"));
            assertEquals("k", back.getFunctionKey());
        }
        // The parse string is the name, the key in brackets, then the dimension and the member in
        // backquotes.
        assertEquals("@Children[k](Entity,`E1`)", fun("Children", "dimensionlist", "Entity", "dimmember", "E1").genNewFunParseStr());
    }

    @Test
    void memberFunctionsGiveTheMembersTheirNamesSay() {
        // With an explicit dimmember the current member E2 plays no part: the children of E1 are
        // E11 and E12.
        assertEquals(set("E11", "E12"), eval(fun("Children", "dimensionlist", "Entity", "dimmember", "E1"), "Entity", "E2"));
        // Relative of the root yields only the leaves E11, E12 and E21, not E1 or E2.
        assertEquals(set("E11", "E12", "E21"), eval(fun("Relative", "dimensionlist", "Entity", "dimmember", "Entity"), "Entity", "E2"));
        // A member is not its own sibling, so E11 yields only E12.
        assertEquals(set("E12"), eval(fun("Sibling", "dimensionlist", "Entity", "dimmember", "E11"), "Entity", "E2"));
        assertEquals(set("E1"), eval(fun("Parent", "dimensionlist", "Entity", "dimmember", "E11"), "Entity", "E2"));
        assertEquals(set("E1", "Entity"), eval(fun("Ancestor", "dimensionlist", "Entity", "dimmember", "E11"), "Entity", "E2"));
        // Without a level, Ancestor of E11 gives E1 and the root; with level "2" only E1 remains.
        assertEquals(set("E1"), eval(fun("Ancestor", "dimensionlist", "Entity", "dimmember", "E11", "level", "2"), "Entity", "E2"));
        assertEquals(set("E12"), eval(fun("CurrMBR", "dimensionlist", "Entity"), "Entity", "E12"));
        // without a member the current one is used: the parent of the cell's E21
        assertEquals(set("E2"), eval(fun("Parent", "dimensionlist", "Entity"), "Entity", "E21"));
        // The second range entry carries removeBoolean, so E12 is taken out of what the first
        // entry yields, leaving E11 and E21.
        assertEquals(set("E11", "E21"), eval(fun("List", "dimensionlist", "Entity", "dimmemberrange",
                "[{\"number\":\"Entity\",\"range\":\"80\"},{\"number\":\"E12\",\"range\":\"10\",\"removeBoolean\":true}]"), "Entity", "E2"));
        assertEquals(set("E21"), eval(fun("Member", "dimensionlist", "Entity", "fixstring", "E21"), "Entity", "E2"));
        assertEquals(set("E11"), eval(fun("GetNumber", "dimensionlist", "Entity", "dimmember", "E11"), "Entity", "E2"));
        // GetName yields the member's name from the seed rather than its number.
        assertEquals(set("East one"), eval(fun("GetName", "dimensionlist", "Entity", "dimmember", "E11"), "Entity", "E2"));
        // a function on another dimension leaves the members as they are
        assertEquals(set("A11"), eval(fun("Children", "dimensionlist", "Entity", "dimmember", "E1"), "Account", "A11"));
    }

    @Test
    void nestedFunctionsAndXRangeGiveTheMembersOfTheirInnerFunction() {
        String parentOfE11 = JSON.toJSONString(fun("Parent", "dimensionlist", "Entity", "dimmember", "E11"));
        // The member is a whole function serialized to JSON, and childIsFun "1" makes it evaluated
        // first: Parent of E11 is E1, whose children are E11 and E12.
        assertEquals(set("E11", "E12"), eval(fun("Children", "dimensionlist", "Entity", "dimmember", parentOfE11, "childIsFun", "1"), "Entity", "E2"));
        // Member(Entity, GetNumber(Entity, CurrMBR)) is the current member
        String currNumber = JSON.toJSONString(fun("GetNumber", "dimensionlist", "Entity"));
        assertEquals(set("E12"), eval(fun("Member", "dimensionlist", "Entity", "stringfun", currNumber, "childIsFun", "1"), "Entity", "E12"));

        // The inner Children function on Account is serialized into dimmember2, with childIsFun2
        // marking it as a function.
        RuleFunction xRange = fun("XRange", "dimensionlist", "Entity", "dimmember", "E11",
                "dimensionlist2", "Account", "dimmember2", JSON.toJSONString(fun("Children", "dimensionlist", "Account", "dimmember", "A1")), "childIsFun2", "1");
        // Evaluated on Account, XRange gives what its inner Children gives: A11 and A12.
        assertEquals(set("A11", "A12"), eval(xRange, "Account", "A1"));
        // Evaluated on Entity, the result is the current E21, not the fixed E11.
        assertEquals(set("E21"), eval(xRange, "Entity", "E21"));
        // The inner function's parse string replaces the backquoted member in the outer one.
        assertEquals("@XRange[k](Entity,`E11`,Account,@Children[k](Account,`A1`))", xRange.genNewFunParseStr());
    }

    @Test
    void attributeFunctionsReadTheMembersCustomProperty() {
        // With no range, every Entity member whose Region is North matches: E11 and E21.
        assertEquals(set("E11", "E21"), eval(fun("Attribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "North"), "Entity", "E2"));
        // The range restricts the match to E1's subtree, which drops E21.
        assertEquals(set("E11"), eval(fun("Attribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "North",
                "dimmemberrange", "[{\"number\":\"E1\",\"range\":\"80\"}]"), "Entity", "E2"));
        assertEquals(set("E11"), eval(fun("IsAttribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "North"), "Entity", "E11"));
        // IsAttribute yields the current member only when it matches, so E12 (South) gives an
        // empty set.
        assertEquals(set(), eval(fun("IsAttribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "North"), "Entity", "E12"));
        assertEquals(set("South"), eval(fun("GetAttribute", "dimensionlist", "Entity", "dimmember", "E12", "attribute", "Region"), "Entity", "E2"));
    }

    @Test
    void periodFunctionsShiftTheYearAndGiveDates() {
        RuleFunction lastYearJanuary = fun("YearValue", "yearoffset", "-1", "specifiedperiod", "M01");
        // An offset of -1 moves FY2024.M02 to FY2023, and M01 replaces the month: FY2023.M01.
        assertEquals(set("FY2023.M01"), eval(lastYearJanuary, "BudgetPeriod", "FY2024.M02"));
        // The period "Y" yields the year alone, and offset 0 keeps FY2024.
        assertEquals(set("FY2024"), eval(fun("YearValue", "yearoffset", "0", "specifiedperiod", "Y"), "BudgetPeriod", "FY2024.M02"));
        // A year period maps to its first day; a fixed datetime is returned as given.
        assertEquals(set("2024-01-01"), eval(fun("Date", "period", "FY2024"), "BudgetPeriod", "FY2024.M02"));
        assertEquals(set("2024-03-05"), eval(fun("Date", "datetime", "2024-03-05"), "BudgetPeriod", "FY2024.M02"));
    }
}
