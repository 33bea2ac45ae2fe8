package kd.epm.eb.common.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.epm.eb.common.cache.impl.perm.SinglePermInfo;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMembPermFilterReader;
import kd.epm.eb.common.permission.pojo.DimMembPermTreeNode;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.TestDb;

/**
 * Member permissions on seed/models.sql and seed/perm.sql: the permission tree of a user, the members a
 * dimension manager sees, which dimensions are under control, filtering members by permission, and the bit,
 * inheritance and no-record rules these rest on.
 */
class DimMembPermUtilTest {

    private static final Long MODEL = 1001L;
    private static final Long USER = 2L;
    private static final Long NO_RECORD_USER = 3L;
    private static final Long ADMIN = 1L;

    @BeforeAll
    static void seed() {
        // The test database is seeded once for the class. Users 1, 2 and 3 are the administrator,
        // a user with records, and a user with no records in perm.sql.
        TestDb.open("membperm", "models.sql", "perm.sql");
    }

    /** member number -> permission value of every node of the tree */
    private static Map<String, Byte> perms(DimMembPermTreeNode root) {
        Map<String, Byte> perms = new HashMap<>();
        // Depth 20 bounds the walk. The seeded trees are three levels deep, so every node is
        // reached. Only the first value of each node, getPerm(0), is collected.
        root.iterate(20, node -> perms.put(node.getNumber(), node.getPerm(0)));
        return perms;
    }

    private static Set<String> numbers(DimMembPermTreeNode root) {
        Set<String> numbers = new HashSet<>();
        root.iterate(20, node -> numbers.add(node.getNumber()));
        return numbers;
    }

    @Test
    void permTreeOfUser() {
        // Values are bits: read is 4 and write is 8, so E21's 12 is both. E2 and the root hold 0
        // because no record reaches them.
        Map<String, Byte> data = perms(DimMembPermUtil.getPermTree(USER, MODEL, 0L, "Entity", null, PermGroupEnum.DATA));
        // E1 read reaching its children; E12's own record (write only) takes its read away; E21 read and write
        assertEquals(4, (int) data.get("E1"));
        assertEquals(4, (int) data.get("E11"));
        assertEquals(8, (int) data.get("E12"));
        assertEquals(12, (int) data.get("E21"));
        assertEquals(0, (int) data.get("E2"));
        assertEquals(0, (int) data.get("Entity"));

        DimMembPermTreeNode readable = DimMembPermUtil.getMembTreeNodeWithDataPerm(MODEL, 0L, USER, "Entity", null);
        // nodes without read are cut out, their children hung under the root
        assertEquals("Entity", readable.getNumber());
        // This is a list comparison, so the children must come in the order E1, then E21.
        assertEquals(Arrays.asList("E1", "E21"), readable.getChildren().stream().map(DimMembPermTreeNode::getNumber).collect(Collectors.toList()));
        // E12 is missing although E1 above it reads, because its value 8 carries no read bit.
        assertEquals(new HashSet<>(Arrays.asList("Entity", "E1", "E11", "E21")), numbers(readable));
        // a dimension without data-permission control, and an administrator, get full data rights everywhere
        assertTrue(perms(DimMembPermUtil.getMembTreeNodeWithDataPerm(MODEL, 0L, USER, "Account", null)).values().stream().allMatch(v -> v == DimMembPermUtil.dataPermVal));
        assertTrue(perms(DimMembPermUtil.getMembTreeNodeWithDataPerm(MODEL, 0L, ADMIN, "Entity", null)).values().stream().allMatch(v -> v == DimMembPermUtil.dataPermVal));
    }

    @Test
    void managerMembersAndControlledDimensions() {
        // management on E2 reaches E21
        assertEquals(new HashSet<>(Arrays.asList(3102L, 3121L)), DimMembPermUtil.getDimManagerHasPermMembIds(MODEL, USER, "Entity", null, false));
        // No records give an empty set, while the administrator below gets null. Null means
        // unlimited and empty means nothing, so callers must tell them apart.
        assertEquals(Collections.emptySet(), DimMembPermUtil.getDimManagerHasPermMembIds(MODEL, NO_RECORD_USER, "Entity", null, false));
        // an administrator of the model (model permission rows) is not limited
        assertNull(DimMembPermUtil.getDimManagerHasPermMembIds(MODEL, ADMIN, "Entity", null, false));

        // For model 1001, Product is under data-permission control and Account is not.
        assertTrue(DimMembPermUtil.needCheckDataPerm("Product", MODEL));
        assertFalse(DimMembPermUtil.needCheckDataPerm("Account", MODEL));
        // model 1002 has no setting: only Entity is controlled
        assertTrue(DimMembPermUtil.needCheckDataPerm(Collections.singletonList("Entity"), 1002L));
        assertFalse(DimMembPermUtil.needCheckDataPerm(Collections.singletonList("Account"), 1002L));
        // The list form holds only when every listed dimension is controlled. One uncontrolled
        // Account makes it false even next to Entity.
        assertTrue(DimMembPermUtil.needCheckDataPerm(Arrays.asList("Product", "Entity"), MODEL));
        assertFalse(DimMembPermUtil.needCheckDataPerm(Arrays.asList("Account", "Entity"), MODEL));

        List<PermDimGroup> groups = DimMembPermUtil.getPermControlDimGroup(MODEL);
        assertEquals(1, groups.size());
        // Each short number is wrapped in exclamation marks, in the same order as getDimNums.
        assertEquals("!ENT!!PRD!", groups.get(0).getDimShortNumStr());
        assertEquals(Arrays.asList("Entity", "Product"), groups.get(0).getDimNums());
    }

    @Test
    void filterMembersByPermission() {
        DimMembPermFilterReader reader = new DimMembPermFilterReader(Collections.singletonList("Entity"), "Product", null);
        // true means the filter applies to this user. The administrator below gets false.
        assertTrue(reader.init(MODEL, 0L, USER, Collections.singletonList(DimMembPermType.READ)));
        Map<String, Set<Long>> filter = new HashMap<>();
        filter.put("Entity", Collections.singleton(3121L));
        // P11 through the Entity x Product record on E2 (E21 lies under it), P1 through the Product record,
        // since the user may read E21
        assertEquals(new HashSet<>(Arrays.asList(5111L, 5101L)), reader.readPerm(filter));

        DimMembPermFilterReader none = new DimMembPermFilterReader(null, "Product", null);
        assertTrue(none.init(MODEL, 0L, NO_RECORD_USER, Collections.singletonList(DimMembPermType.READ)));
        // Without records, readPerm gives an empty set even with a null filter.
        assertEquals(Collections.emptySet(), none.readPerm(null));

        assertFalse(new DimMembPermFilterReader(null, "Product", null).init(MODEL, 0L, ADMIN, Collections.singletonList(DimMembPermType.READ)));
    }

    @Test
    void bitValues() {
        // Starting from 0, setting READ and then WRITE must give exactly dataPermVal.
        byte val = DimMembPermUtil.setPermValue((byte) 0, DimMembPermType.READ, true);
        val = DimMembPermUtil.setPermValue(val, DimMembPermType.WRITE, true);
        assertEquals(DimMembPermUtil.dataPermVal, val);
        assertTrue(DimMembPermUtil.hasPerm(val, DimMembPermType.READ));
        // Clearing one bit leaves the others, so WRITE survives the READ being taken away.
        val = DimMembPermUtil.setPermValue(val, DimMembPermType.READ, false);
        assertFalse(DimMembPermUtil.hasPerm(val, DimMembPermType.READ));
        assertTrue(DimMembPermUtil.hasPerm(val, DimMembPermType.WRITE));
        assertFalse(DimMembPermUtil.hasPerm(val, DimMembPermType.MANAGER));
    }

    @Test
    void inheritanceFollowsTheRecord() {
        // P1 read without the reaching flag: its children get nothing
        Map<String, Byte> product = perms(DimMembPermUtil.getPermTree(USER, MODEL, 0L, "Product", null, PermGroupEnum.DATA));
        // Only P1 carries the record's read (4). Its children stay 0 because the record does not
        // reach them.
        assertEquals(4, (int) product.get("P1"));
        assertEquals(0, (int) product.get("P11"));
        assertEquals(0, (int) product.get("P12"));
        // management always reaches the children
        Map<String, Byte> manager = perms(DimMembPermUtil.getPermTree(USER, MODEL, 0L, "Entity", null, PermGroupEnum.MANAGER));
        assertTrue(DimMembPermUtil.hasPerm(manager.get("E21"), DimMembPermType.MANAGER));
        assertFalse(DimMembPermUtil.hasPerm(manager.get("E1"), DimMembPermType.MANAGER));
    }

    @Test
    void eachPermTypeMarksOnlyTheMembersWhoseValueHoldsIt() {
        // The result follows the type order of the DATA group: index 0 is read, index 1 is write.
        List<SinglePermInfo> data = DimMembPermUtil.parseSingleDimPerm(MODEL, 0L, "Entity", Collections.singletonList(USER), DimMembPermType.getPermTypeListByGroup(PermGroupEnum.DATA));
        // read: E1, E11, E21; write: E12, E21
        assertEquals(3, data.get(0).getMemberPermVal().cardinality());
        assertEquals(2, data.get(1).getMemberPermVal().cardinality());
    }

    @Test
    void noRecords() {
        // A user without records gets null, not an empty list.
        assertNull(DimMembPermUtil.parseSingleDimPerm(MODEL, 0L, "Entity", Collections.singletonList(NO_RECORD_USER), DimMembPermType.getPermTypeListByGroup(PermGroupEnum.DATA)));
        assertTrue(perms(DimMembPermUtil.getPermTree(NO_RECORD_USER, MODEL, 0L, "Entity", null, PermGroupEnum.DATA)).values().stream().allMatch(v -> v == 0));
        DimMembPermTreeNode readable = DimMembPermUtil.getMembTreeNodeWithDataPerm(MODEL, 0L, NO_RECORD_USER, "Entity", null);
        // The root is still returned, but with no children.
        assertTrue(readable.getChildren().isEmpty());
    }
}
