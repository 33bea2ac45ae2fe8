/*
 * Reads the variables stored by members.sql through the local cache of VariableCacheService, one
 * context per model, keyed by variable number. The first test checks that clearing a model's cache
 * gives it a new version id. The second checks the order in which ReportVarUtil.getRealDimByVar
 * resolves a variable: an assigned value wins, then the stored values, and with neither it throws
 * a KDBizException carrying the given message.
 */
package kd.epm.eb.common.dao.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.epm.eb.common.var.ReportVarUtil;
import kd.epm.eb.common.TestDb;

/**
 * Variables of a model read through VariableCacheService (seed/members.sql), and how a variable's members are
 * found.
 */
class VariableCacheServiceTest {

    @BeforeAll
    static void seed() {
        TestDb.open("variables", "models.sql", "members.sql");
    }

    @Test
    void readsTheVariablesOfAModel() {
        VariableCacheContext context = VariableCacheService.getInstance().listVariableFromLocalCache(1001L);
        VariableDto var = context.getVariableDtoMap().get("VarEnt");
        assertEquals("Entity", var.getDimensionNumber());
        assertEquals(Collections.singleton("E1"), var.getValues());
        // A model without variables gives an empty map, not null.
        assertEquals(Collections.emptyMap(), VariableCacheService.getInstance().listVariableFromLocalCache(1002L).getVariableDtoMap());

        // clearing makes a new version, so the next read reloads
        String version = context.getVersionId();
        // The version id is kept before clearing so it can be compared with the one read
        // afterwards.
        VariableCacheService.getInstance().clearCache(1001L);
        assertNotEquals(version, VariableCacheService.getInstance().listVariableFromLocalCache(1001L).getVersionId());
    }

    @Test
    void assignedValueComesFirstAndAVariableWithoutValueIsRefused() {
        // Maps dimension number to variable number to member numbers, here Entity to VarEnt to E2.
        Map<String, Map<String, Set<String>>> assigned = Collections.singletonMap("Entity",
                Collections.singletonMap("VarEnt", Collections.singleton("E2")));
        // The assigned E2 is returned in place of VarEnt's stored E1.
        assertEquals(Collections.singleton("E2"), ReportVarUtil.getRealDimByVar(1001L, "VarEnt", "Entity", assigned, "no value", null));
        // With no assigned map, the variable's stored value E1 is used.
        assertEquals(new HashSet<>(Collections.singleton("E1")), ReportVarUtil.getRealDimByVar(1001L, "VarEnt", "Entity", null, "no value", null));
        KDBizException e = assertThrows(KDBizException.class,
                () -> ReportVarUtil.getRealDimByVar(1001L, "VarNone", "Entity", null, "no value", null));
        // The text passed in becomes the exception message unchanged.
        assertEquals("no value", e.getMessage());
    }
}
