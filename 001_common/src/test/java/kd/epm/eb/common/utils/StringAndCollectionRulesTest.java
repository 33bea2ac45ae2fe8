/*
 * Checks the string helpers' equality, placeholder and join rules, and how CollectionUtils matches
 * a row against a map of conditions.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StringAndCollectionRulesTest {

    @Test
    void equalsWithAndWithoutBlankTolerance() {
        assertTrue(StringUtils.equals((String) null, null));
        // Without the flag, null and "" differ.
        assertFalse(StringUtils.equals((String) null, ""));
        // With true, null and "" count as equal, but a non-blank string never equals null.
        assertTrue(StringUtils.equals(null, "", true));
        assertFalse(StringUtils.equals("", null, false));
        assertFalse(StringUtils.equals("a", null, true));
    }

    @Test
    void placeholdersAndJoin() {
        // %1 and %2 are replaced by the arguments in order.
        assertEquals("dim Account var V", StringUtils.replace("dim %1 var %2", "Account", "V"));
        assertEquals("a,b", StringUtils.join(Arrays.asList("a", "b"), ","));
    }

    @Test
    void includeMatchesConditionsByCollectionOrSameValue() {
        Map<String, Object> condition = new HashMap<>();
        condition.put("dim", Arrays.asList("A", "B"));
        Map<String, Object> row = new HashMap<>();
        row.put("dim", "B");
        // A collection in the condition matches a row whose value is any of its elements: B
        // passes, C fails.
        assertTrue(CollectionUtils.include(condition, row));
        row.put("dim", "C");
        assertFalse(CollectionUtils.include(condition, row));
        // includeByIgn accepts a row that lacks the condition's key, while include rejects a null
        // row.
        assertTrue(CollectionUtils.includeByIgn(condition, new HashMap<>()));
        assertFalse(CollectionUtils.include(condition, null));
    }
}
