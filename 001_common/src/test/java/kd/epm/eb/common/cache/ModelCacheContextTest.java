/*
 * Fills a database from models.sql once for the class, then asks ModelCacheContext.getOrCreate for
 * a model id and queries the returned IModelCacheHelper. Members are addressed by dimension
 * number, by a view id (0 for the dimension's own tree) and by a member number or id, optionally
 * with a RangeEnum index that selects related members. The tests share one database, and one of
 * them loads cube.sql itself before it first asks for model 1003. Error cases check both wrapped
 * and direct KDBizException failures.
 */
package kd.epm.eb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.Jdbc;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.TestDb;

/**
 * The model cache built from seed/models.sql through ModelCacheContext.getOrCreate: dimensions, member trees and levels,
 * a dimension view and a business model's views, each model its own, and the error paths.
 */
class ModelCacheContextTest {

    @BeforeAll
    static void seed() {
        TestDb.open("modelcache", "models.sql");
    }

    /**
     * Keeps the order of the returned list, so the list assertions check order as well as content.
     */
    private static List<String> numbers(List<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }

    @Test
    void buildsDimensionsAndMemberTree() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1001L);
        assertEquals("M1", cache.getModelobj().getNumber());
        // Dimension numbers are compared in the order the cache returns them.
        assertEquals(Arrays.asList("Entity", "Account", "Product"), Arrays.asList(cache.getDimensionNums()));

        Member e11 = cache.getMember("Entity", 0L, "E11");
        // Levels start at 1 on the dimension root, so Entity is 1, E1 is 2 and E11 is 3, and the
        // long number joins that path with "!".
        assertEquals(3, e11.getLevel());
        assertEquals("Entity!E1!E11", e11.getLongNumber());
        assertEquals("E1", cache.getParent(0L, e11).getNumber());
        // The expected parents run from E11's parent E1 up to the root Entity.
        assertEquals(Arrays.asList("E1", "Entity"), numbers(cache.getParents(0L, e11, false)));
        // The same lookup works by member id, here 3112 for E12.
        assertEquals("E12", cache.getMember("Entity", 0L, 3112L).getNumber());
        // DIRECTSUB_EXCLUDE gives only E1's direct children, without E1 itself.
        assertEquals(Arrays.asList("E11", "E12"), numbers(cache.getMember("Entity", 0L, "E1", RangeEnum.DIRECTSUB_EXCLUDE.getIndex())));
        // ALL_DETAIL from the root gives only the leaves across all subtrees, so E1 and E2 are
        // left out.
        assertEquals(Arrays.asList("E11", "E12", "E21"), numbers(cache.getMember("Entity", 0L, "Entity", RangeEnum.ALL_DETAIL.getIndex())));
        // ALL_EXCLUDE gives every descendant of the root, without the root itself.
        assertEquals(Arrays.asList("P1", "P11", "P12"), numbers(cache.getMember("Product", 0L, "Product", RangeEnum.ALL_EXCLUDE.getIndex())));
        assertEquals("-", cache.getMember("Account", 0L, "A12").getAggType());
        // An unknown member number yields null rather than an exception.
        assertNull(cache.getMember("Entity", 0L, "N11"));
    }

    @Test
    void viewAndBusinessModel() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1001L);
        // View 6101 has its own root member, distinct from the dimension root.
        assertEquals("Entity_V1", cache.getRootMember("Entity", 6101L).getNumber());
        Member viewE11 = cache.getMember("Entity", 6101L, "E11");
        // Inside the view, E11 keeps its base id 3111, but its parent is E2 here and E1 in the
        // base tree.
        assertEquals(3111L, viewE11.getId());
        assertEquals("E2", cache.getParent(6101L, viewE11).getNumber());
        // Expected in depth-first order: E2, then its children E21 and E11 as the view arranges
        // them.
        assertEquals(Arrays.asList("E2", "E21", "E11"), numbers(cache.getMember("Entity", 6101L, "Entity", RangeEnum.ALL_EXCLUDE.getIndex())));
        assertEquals(Long.valueOf(6101L), cache.getViewsByBusModel(8101L).get("Entity"));
        // The member is found through the views of business model 8101, and its parent is then
        // read within view 6101.
        assertEquals("E2", cache.getParent(6101L, cache.getMemberByAnyView(8101L, "Entity", "E21")).getNumber());
    }

    @Test
    void ancestorsOfAnAccountMemberWithADatasetById() {
        // the ancestors of a dataset's account member, asked by id, are the same as asked by number
        Jdbc.runScript("classpath:seed/cube.sql");
        // The script runs before the first request for model 1003, so the cache for that model is
        // built with the cube data present.
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1003L);
        // The ancestors hold neither the member itself nor the dimension root.
        List<String> byId = numbers(cache.getMember("Account", 0L, 4311L, RangeEnum.ANCESTOR.getIndex()));
        assertEquals(Arrays.asList("S11", "S1"), byId);
        assertEquals(numbers(cache.getMember("Account", 0L, "S11", RangeEnum.ANCESTOR.getIndex())), byId);
    }

    @Test
    void eachModelItsOwn() {
        IModelCacheHelper m2 = ModelCacheContext.getOrCreate(1002L);
        // Two model ids give two distinct model objects.
        assertNotSame(ModelCacheContext.getOrCreate(1001L).getModelobj(), m2.getModelobj());
        assertEquals(Arrays.asList("Entity", "Account"), Arrays.asList(m2.getDimensionNums()));
        assertEquals(Arrays.asList("N1", "N11"), numbers(m2.getMember("Entity", 0L, "Entity", RangeEnum.ALL_EXCLUDE.getIndex())));
        // Model 1002 has no Product dimension, so the lookup returns null.
        assertNull(m2.getDimension("Product"));
        assertNull(m2.getMember("Entity", 0L, "E11"));
    }

    @Test
    void errors() {
        // For an unknown id the thrown exception may be wrapped, so the loop below searches its
        // cause chain.
        RuntimeException unknown = assertThrows(RuntimeException.class, () -> ModelCacheContext.getOrCreate(9999L));
        Throwable cause = unknown;
        // Stops at the first KDBizException or at the end of the chain.
        while (!(cause instanceof KDBizException) && cause.getCause() != null) {
            cause = cause.getCause();
        }
        // The outer exception's text is the failure message, so a failing run shows what was
        // thrown.
        assertTrue(cause instanceof KDBizException && cause.getMessage().contains("9999"), unknown.toString());
        // A null id and a zero id are rejected directly with an unwrapped KDBizException.
        assertThrows(KDBizException.class, () -> ModelCacheContext.getOrCreate(null));
        assertThrows(KDBizException.class, () -> ModelCacheContext.getOrCreate(0L));
    }
}
