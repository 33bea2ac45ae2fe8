/*
 * Checks dimension and member lookups, number and name rules, member-selection ranges and tree
 * operations against seeded models 1001 and 1002. Lookups return maps or Dimension lists, and name
 * checks either return booleans or throw KDBizException. Range analysis turns member conditions
 * into sets of member numbers, which the tests compare as sets. F7 tests configure a
 * MemberF7Parameter, call loadData, then run its entity, fields, filter and order through
 * QueryServiceHelper as a list form would. Tree tests build TreeNode trees in memory and drive
 * search and move through a StandInFormView holding a TreeView, then inspect focus, expanded
 * nodes, the page cache and tip notifications.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.memberF7.RangeF7Param;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.member.f7.MemberParamsUtils;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.utils.tree.TreeMoveUtils;
import kd.epm.eb.common.utils.tree.TreeSearchUtils;
import kd.epm.eb.common.utils.viewgroup.ViewGroupServiceHelper;
import kd.epm.eb.common.TestDb;

/**
 * The dimension and member jobs on seed/models.sql and seed/members.sql: querying dimensions and members, checking a
 * new member's number and name, member-selection ranges, searching a member tree, moving members into it, view groups.
 */
class DimensionMemberJobsTest {

    @BeforeAll
    static void seed() {
        // Opens one database for all tests here; no test in this class changes it with direct SQL.
        TestDb.open("dimmembers", "models.sql", "members.sql");
    }

    @Test
    void queriesDimensionsAndMembersOfAModel() {
        // Returns a map of the dimension's columns. For a dimension the model does not have, such
        // as Product in 1002, it returns null.
        Map<String, Object> entity = BgDimensionServiceHelper.queryDimension(1001L, "Entity");
        assertEquals("ENT", entity.get("shortnumber"));
        assertEquals("epm_entitymembertree", entity.get("membermodel"));
        assertNull(BgDimensionServiceHelper.queryDimension(1002L, "Product"));

        List<Dimension> dims = BgDimensionServiceHelper.getDimensionByModel(1001L);
        // The order Entity, Account, Product is part of what is asserted.
        assertEquals(Arrays.asList("Entity", "Account", "Product"), dims.stream().map(Dimension::getNumber).collect(Collectors.toList()));
        assertEquals(2, BgDimensionServiceHelper.getDimensionByModel(1002L).size());

        // A null view queries the plain member table. "parent" comes back as a Number, hence
        // longValue.
        Map<String, Map<String, Object>> members = MemberServiceHelper.queryByNums(1001L, dims.get(0), null,
                new HashSet<>(Arrays.asList("E1", "E11")));
        assertEquals(3101L, ((Number) members.get("E11").get("parent")).longValue());
        // the dimension's root is always added
        assertEquals(new HashSet<>(Arrays.asList("E1", "E11", "Entity")), members.keySet());
    }

    @Test
    void checksANewMembersNumberAndName() {
        // An empty string means the number passes, while failures return message text; only the
        // message prefixes are checked.
        assertEquals("", NumberCheckUtils.checkNumberRule("E13"));
        assertTrue(NumberCheckUtils.checkNumberRule(" ").startsWith("编码不允许为空"));
        assertTrue(NumberCheckUtils.checkNumberRule("E..1").startsWith("“编码”应遵守以下规则："));
        assertTrue(NumberCheckUtils.checkReservedWordNumber("None"));
        QFilter[] e11 = {new QFilter("model", "=", 1001L), new QFilter("number", "=", "E11")};
        // Passing E11's own id 3111 excludes that record, so a member being edited does not clash
        // with its own number.
        assertTrue(NumberCheckUtils.checkNumberExist("epm_entitymembertree", e11, null));
        assertFalse(NumberCheckUtils.checkNumberExist("epm_entitymembertree", e11, 3111L));

        // Unlike the number rule, the name rule throws instead of returning a message.
        KDBizException badName = assertThrows(KDBizException.class, () -> NumberCheckUtils.checkNameRule("(East"));
        assertTrue(badName.getMessage().startsWith("“名称”应遵守以下规则："));
        List<QFilter> inModel = Collections.singletonList(new QFilter("model", "=", 1001L));
        assertTrue(NameCheckUtils.checkNameExist("epm_entitymembertree", null, "East one", inModel));
        // The same own-id exclusion applies to names.
        assertFalse(NameCheckUtils.checkNameExist("epm_entitymembertree", 3111L, "East one", inModel));
    }

    @Test
    void memberNamesAreUniqueInTheViewWhenTheModelSaysSo() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1001L);
        // BG062 (BGMD models) is on for model 1: "West one" is taken in view V1 (by E21), but E21 may keep its own name
        KDBizException taken = assertThrows(KDBizException.class,
                () -> NameCheckUtils.checkViewExistNameBoolean(cache, 2101L, 6101L, null, "West one", null));
        // When the name is taken the method throws; a free name, or the member's own name (id
        // 3121), returns normally.
        assertEquals("维度成员名称已存在，请修改成员名称。", taken.getMessage());
        NameCheckUtils.checkViewExistNameBoolean(cache, 2101L, 6101L, 3121L, "West one", null);
        NameCheckUtils.checkViewExistNameBoolean(cache, 2101L, 6101L, null, "South", null);
        // model 2 has no BG062 setting: no check
        NameCheckUtils.checkViewExistNameBoolean(ModelCacheContext.getOrCreate(1002L), 2201L, 0L, null, "North", null);
    }

    @Test
    void buildsAMemberSelectionRange() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1001L);
        MemberF7Parameter f7 = new MemberF7Parameter();
        f7.setModelId(1001L);
        f7.setDimensionId(2101L);
        // check and loadData run before the view id is read.
        f7.check();
        f7.loadData();
        // the model's default business model shows Entity through view V1, which holds E2 but not E1
        assertEquals(6101L, f7.getViewId());
        f7.addSelectRange("E1", RangeEnum.ALL.getIndex(), cache);
        f7.addSelectRange("E2", RangeEnum.ALL.getIndex(), cache);
        // Only E2 is recorded, keyed by its id in view 6101 with range ALL; the E1 call adds
        // nothing.
        assertEquals(Collections.singletonMap(cache.getMember("Entity", 6101L, "E2").getId(), RangeEnum.ALL.getIndex()),
                f7.getSelectRange());

        RangeF7Param range = new RangeF7Param();
        range.setCon_list(Arrays.asList(new MemberCondition(3101L, "E1", "East", null, RangeEnum.ALL.getIndStr()),
                new MemberCondition(3102L, "E2", "West", null, RangeEnum.ONLY.getIndStr())));
        // E1 with everything below it, plus E2 alone, gives E1, E11, E12 and E2.
        assertEquals(new HashSet<>(Arrays.asList("E1", "E11", "E12", "E2")),
                AnalyzeRangeUtils.analyzeMemberConditionToMember2("Entity", range.getCon_list(), null, cache, null, null, false));
        // With the last argument true, the same conditions give only E11 and E12.
        assertEquals(new HashSet<>(Arrays.asList("E11", "E12")),
                AnalyzeRangeUtils.analyzeMemberConditionToMember2("Entity", range.getCon_list(), null, cache, null, null, true));
        // E1 with all its children, less E11
        MemberCondition lessE11 = new MemberCondition(3111L, "E11", "East one", null, RangeEnum.ONLY.getIndStr());
        // Marks this condition for removal, so its members are subtracted from the rest.
        lessE11.setRemoveBoolean(true);
        assertEquals(new HashSet<>(Arrays.asList("E1", "E12")), AnalyzeRangeUtils.analyzeMemberConditionToMember2("Entity",
                Arrays.asList(range.getCon_list().get(0), lessE11), null, cache, null, null, false));

        // The F7 params of model 1001 select dimensions 2101 and 2103.
        assertEquals(new HashSet<>(Arrays.asList(2101L, 2103L)), MemberParamsUtils.getF7Params(1001L).getSelectedDims());
    }

    @Test
    void listsAndQueriesTheMembersOfAView() {
        // the member F7 list on view V1 (the default business model's view of Entity)
        assertEquals(Arrays.asList("E2", "E11", "E21"), f7List(1001L, 2101L));

        // The view long number of E2 yields E21 then E11. E11 sits under E2 in view V1, as its
        // long number below shows.
        assertEquals(Arrays.asList("E21", "E11"), Arrays.stream(MemberServiceHelper.queryViewAllChildrenByLongNumber(1001L, 2101L,
                6101L, Collections.singletonList("Entity_V1!E2"), "id,number")).map(m -> m.getString("number")).collect(Collectors.toList()));
        // With view 6101 given, E11 keeps its id 3111 but reports the view's long number.
        Map<String, Map<String, Object>> byNumber = MemberServiceHelper.queryByNums(1001L,
                BgDimensionServiceHelper.getDimensionByModel(1001L).get(0), 6101L, Collections.singleton("E11"));
        assertEquals(3111L, ((Number) byNumber.get("E11").get("id")).longValue());
        assertEquals("Entity_V1!E2!E11", byNumber.get("E11").get("longnumber"));
    }

    /**
     * Unlike the model 1001 list, this list includes the dimension root, Entity.
     */
    @Test
    void theF7ListsMembersSavedWithoutASource() {
        // model 2 has no business model, so its Entity is listed from the member table; the seed gives no source
        assertEquals(Arrays.asList("Entity", "N1", "N11"), f7List(1002L, 2201L));
    }

    @Test
    void theF7ListKeepsEveryCustomFilterAdded() {
        MemberF7Parameter f7 = new MemberF7Parameter();
        f7.setModelId(1001L);
        f7.setDimensionId(2101L);
        f7.setVerifyPermission(false);
        f7.addCustomFilter(new QFilter("number", "in", Arrays.asList("E2", "E11")));
        // The two custom filters together leave only E11.
        f7.addCustomFilter(new QFilter("number", "=", "E11"));
        f7.loadData();
        assertEquals(Collections.singletonList("E11"), QueryServiceHelper.query(f7.entityNumber(), f7.fields(),
                f7.listFilter().toArrays(), f7.orderBy()).stream().map(m -> m.getString("number")).collect(Collectors.toList()));
    }

    /** The member numbers of the F7 list of a dimension, as the host's list form queries them. */
    private static List<String> f7List(long modelId, long dimensionId) {
        MemberF7Parameter f7 = new MemberF7Parameter();
        f7.setModelId(modelId);
        f7.setDimensionId(dimensionId);
        f7.setVerifyPermission(false);
        // loadData runs before the entity, fields, filter and order are read for the query.
        f7.loadData();
        return QueryServiceHelper.query(f7.entityNumber(), f7.fields(), f7.listFilter().toArrays(), f7.orderBy()).stream()
                .map(m -> m.getString("number")).collect(Collectors.toList());
    }

    @Test
    void rangeConditionsRemoveAndResolveVariables() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1001L);
        kd.epm.eb.common.f7.MemberCondition all = f7Condition("Entity", RangeEnum.ALL_EXCLUDE, null);
        kd.epm.eb.common.f7.MemberCondition notE1 = f7Condition("E1", RangeEnum.ALL, Boolean.TRUE);
        // The Entity root with ALL_EXCLUDE gives E1, E11, E12, E2 and E21. Removing E1 with all
        // its children leaves E2 and E21.
        Set<String> numbers = AnalyzeRangeUtils.analyzeMemberConditionToMember("Entity", 0L, Arrays.asList(all, notE1),
                cache, null, null, null, false, null, new HashMap<>());
        assertEquals(new HashSet<>(Arrays.asList("E2", "E21")), numbers);

        // a variable stands for its members: VarEnt is E1 in the model
        Set<String> byVar = AnalyzeRangeUtils.analyzeMemberConditionToMember("Entity", 0L,
                Collections.singletonList(f7Condition("VarEnt", RangeEnum.DIRECTSUB_EXCLUDE, null)),
                cache, null, null, null, false, null, new HashMap<>());
        // The direct children of VarEnt's member E1 are E11 and E12.
        assertEquals(new HashSet<>(Arrays.asList("E11", "E12")), byVar);
        // model 1002 has no VarEnt: the number is no variable there
        assertEquals(Collections.emptySet(), AnalyzeRangeUtils.analyzeMemberConditionToMember("Entity", 0L,
                Collections.singletonList(f7Condition("VarEnt", RangeEnum.DIRECTSUB_EXCLUDE, null)),
                ModelCacheContext.getOrCreate(1002L), null, null, null, false, null, new HashMap<>()));
    }

    /**
     * Builds the f7-package MemberCondition, a different class from the dao.formula one used in
     * buildsAMemberSelectionRange. A null remove is passed through unchanged.
     */
    private static kd.epm.eb.common.f7.MemberCondition f7Condition(String number, RangeEnum range, Boolean remove) {
        kd.epm.eb.common.f7.MemberCondition condition = new kd.epm.eb.common.f7.MemberCondition();
        condition.setNumber(number);
        condition.setRange(range.getIndStr());
        condition.setRemoveBoolean(remove);
        return condition;
    }

    @Test
    void searchesAMemberTree() {
        TreeNode root = new TreeNode(null, "3100", "All entities");
        // Each node carries its parent's id and is also attached with addChild.
        TreeNode e1 = new TreeNode("3100", "3101", "East");
        TreeNode e11 = new TreeNode("3101", "3111", "East one");
        root.addChild(e1);
        e1.addChild(e11);
        e1.addChild(new TreeNode("3101", "3112", "East two"));

        StandInFormView view = new StandInFormView(new FormShowParameter(), null);
        TreeView treeView = new TreeView();
        treeView.setKey("treeview");
        // The search looks for the tree under the key it was registered with, so the key and the
        // control must match.
        view.addControl(treeView);
        TreeSearchUtils.TreeSearchData search = new TreeSearchUtils.TreeSearchData();
        search.formView = view;
        search.pageCache = view.getPageCache();
        search.treeView = treeView;
        search.entityNumber = "epm_entitymembertree";
        search.modelId = 1001L;
        search.dimensionId = 2101L;
        search.root = root;
        search.searchTree = true;
        // with a rule for records off the tree, the database is searched too (by number or name)
        search.consumer = data -> data.forceNode = null;
        // Limits the database part of the search to the Entity dimension of model 1001.
        search.filters = new QFilter[]{new QFilter("model", "=", 1001L), new QFilter("dimension", "=", 2101L)};
        search.searchText = "East";
        // The first call focuses E1 ("East").
        TreeSearchUtils.get().searchTree(search);
        assertEquals("3101", treeView.getTreeState().getFocusNodeId());
        // A second call with the same text moves to the next match.
        TreeSearchUtils.get().searchTree(search);
        // the next match is focused, its parent expanded
        assertEquals("3111", treeView.getTreeState().getFocusNodeId());
        assertTrue(treeView.getExpandedNodeIds().contains("3101"));

        // With true, the result starts with the node itself and then lists its descendants: 3101,
        // 3111, 3112.
        assertEquals(Arrays.asList("3101", "3111", "3112"), TreeNodeUtils.getChildren(e1, true).stream()
                .map(TreeNode::getId).collect(Collectors.toList()));
    }

    @Test
    void movesSourceMembersUnderATargetMember() {
        // The source tree holds E13 (with child E131) and a second E11. The refusal later names
        // E11, the number carried in this data map.
        TreeNode source = memberNode(null, "s0", "Src", "Source");
        TreeNode e13 = memberNode("s0", "s1", "E13", "East three");
        source.addChild(e13);
        e13.addChild(memberNode("s1", "s11", "E131", "East three one"));
        source.addChild(memberNode("s0", "s2", "E11", "Other east"));
        TreeNode root = memberNode(null, "3100", "Entity", "All entities");
        TreeNode e1 = memberNode("3100", "3101", "E1", "East");
        root.addChild(e1);
        e1.addChild(memberNode("3101", "3111", "E11", "East one"));

        StandInFormView view = new StandInFormView(new FormShowParameter(), null);
        TreeView target = new TreeView();
        target.setKey("targettree");
        view.addControl(target);
        target.addNode(root);
        // The move reads and updates the target tree through this page-cache entry, so the results
        // are checked from the cache afterwards.
        TreeSearchUtils.cacheTreeNode(view.getPageCache(), "targetroot", root);
        TreeMoveUtils.MoveParam move = new TreeMoveUtils.MoveParam();
        move.sourceRoot = source;
        move.sourceNodes = Collections.singletonList(e13);
        // Together with childFunction, which returns a node and all its descendants, this moves
        // E131 along with E13.
        move.includeAllChildren = true;
        move.childFunction = param -> TreeNodeUtils.getChildren(param.currentNode, true);
        move.TARGET_TREE_KEY = "targettree";
        move.TARGET_TREE_CACHE_KEY = "targetroot";
        move.isTargetChecked = true;
        move.targetNode = e1;
        move.TARGET_ENTITY_NUMBER = "epm_entitymembertree";
        move.TARGET_FILTERS = new QFilter[]{new QFilter("model", "=", 1001L), new QFilter("dimension", "=", 2101L)};
        move.modelId = 1001L;
        // Every node counts as manageable here.
        move.manageFunction = node -> true;
        TreeMoveUtils.Move.get(view, null, move).move();
        // E13 and its child go under E1 in the cached target tree, coloured as moved
        TreeNode cached = TreeSearchUtils.getCacheTreeNode(view.getPageCache(), "targetroot");
        // 3101 itself, its own E11, then the moved E13 (s1) and E131 (s11).
        assertEquals(Arrays.asList("3101", "3111", "s1", "s11"), TreeNodeUtils.getChildren(cached.getTreeNode("3101"), true)
                .stream().map(TreeNode::getId).collect(Collectors.toList()));
        assertEquals("blue", cached.getTreeNode("s11").getColor());
        assertTrue(target.getExpandedNodeIds().contains("3101"));
        // The move produced no tip notifications.
        assertTrue(view.getTipNotifications().isEmpty());

        // E11 is a member of model 1's Entity already
        move.sourceNodes = Collections.singletonList(source.getTreeNode("s2"));
        TreeMoveUtils.Move.get(view, null, move).move();
        // A duplicate number is reported as one tip notification, not as an exception.
        assertEquals(Collections.singletonList("右侧目标树节点上:内码E11已存在。"), view.getTipNotifications());
        // The refused node is not added to the cached tree.
        assertNull(TreeSearchUtils.getCacheTreeNode(view.getPageCache(), "targetroot").getTreeNode("s2"));
    }

    private static TreeNode memberNode(String parentId, String id, String number, String name) {
        TreeNode node = new TreeNode(parentId, id, name);
        Map<String, Object> data = new HashMap<>();
        data.put("number", number);
        data.put("name", name);
        node.setData(data);
        return node;
    }

    @Test
    void readsViewGroups() {
        ViewGroupServiceHelper groups = ViewGroupServiceHelper.getInstance();
        // View 6102's group holds both views, and the group's id is 9101.
        assertEquals(new HashSet<>(Arrays.asList(6101L, 6102L)), groups.getViewsByViewId(6102L));
        assertEquals(9101L, groups.getViewGroupByViewId(6102L));
        // 6101 is the group's default view; 6102 is not.
        assertTrue(groups.isDefaultView(6101L));
        assertFalse(groups.isDefaultView(6102L));
        assertTrue(groups.isSameGroupIdByViews(Arrays.asList(6101L, 6102L)));
    }
}
