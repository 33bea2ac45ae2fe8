/*
 * Builds, copies, walks and edits trees of platform TreeNode objects, and mirrors changes onto a
 * TreeView control. Per-node properties such as "number", "name", "dseq" and "isleaf" live in a
 * Map held as the node's data; the property readers and writers act only when that data is a Map.
 * The tree builders link flat nodes by their parent id, the recursive walkers mutate the nodes
 * passed in, and the view helpers collect the affected nodes or ids first and then send them to
 * the TreeView in one call. createTreeContainShare sorts what it builds by "dseq", so every node
 * it sorts needs an Integer "dseq" and a numeric id. The last group keeps a set of selected node
 * ids in the page cache as a JSON string, read and rewritten on each change.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import kd.bos.dataentity.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

import org.jetbrains.annotations.NotNull;

/**
 * Has only static methods and no fields, so the trees, views and caches passed in carry all state.
 */
public class TreeNodeUtils {

    /**
     * 获取树节点，只有id，parentid，一般用于传递信息
     *
     * @param selectedNodes
     * @return
     */
    public static List<TreeNode> getSelectedNodes(List<Map<String, Object>> selectedNodes) {
        // Null or empty input gives an immutable empty list, so callers must not add to the
        // result.
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return Collections.emptyList();
        }
        List<TreeNode> selected = Lists.newArrayListWithExpectedSize(selectedNodes.size());
        for (Map<String, Object> node : selectedNodes) {
            TreeNode treeNode = new TreeNode();
            // Only "id" and "parentid" are read from each map; a missing key leaves null, and a
            // non-String value fails the cast with ClassCastException.
            treeNode.setId((String) node.get("id"));
            treeNode.setParentid((String) node.get("parentid"));
            selected.add(treeNode);
        }
        return selected;
    }

    /**
     * 选中的节点
     */
    public static List<TreeNode> getSelectedNodes(@NotNull TreeNode root, @NotNull TreeView treeView, Collection<String> selectedNodeIds) {

        // With no id collection passed, the view's tree state supplies the ids; an empty
        // collection passed in is kept and yields an empty result.
        selectedNodeIds = selectedNodeIds == null ? treeView.getTreeState().getSelectedNodeId() : selectedNodeIds;
        List<TreeNode> selectedNods = Lists.newArrayListWithExpectedSize(selectedNodeIds.size());
        for (String _selectedNodeId : selectedNodeIds) {
            // Ids not found under root are skipped, so the result can be shorter than the id
            // collection; order follows the collection's iteration order.
            TreeNode node = root.getTreeNode(_selectedNodeId);
            if (node != null) {
                selectedNods.add(node);
            }
        }
        return selectedNods;
    }

    public static List<TreeNode> getBaseClone(List<TreeNode> nodes) {

        // Null or empty input gives an immutable empty list; null elements become null entries
        // through the single-node overload.
        if (nodes == null || nodes.isEmpty()) {
            return Collections.emptyList();
        }
        List<TreeNode> cloneNodes = new ArrayList<>(nodes.size());
        for (TreeNode node : nodes) {
            cloneNodes.add(getBaseClone(node));
        }
        return cloneNodes;
    }

    public static TreeNode getBaseClone(TreeNode node) {

        if (node == null) {
            return null;
        }
        // Only id, parentid and text are copied; data, children and leaf flag stay at TreeNode
        // defaults, so writeProperties later does nothing on such a clone.
        TreeNode clone = new TreeNode();
        clone.setId(node.getId());
        clone.setParentid(node.getParentid());
        clone.setText(node.getText());
        return clone;
    }

    /**
     * 克隆单个节点，不包含子节点
     *
     * @param node
     * @return
     */
    public static TreeNode cloneNode(TreeNode node) {

        if (node == null) {
            return null;
        }
        // Unlike getBaseClone, this also copies long text and the leaf flag and gives the clone
        // its own HashMap of data, so writeProperties on the clone leaves the source map
        // unchanged; the values inside the map are shared.
        TreeNode newNode = new TreeNode();
        newNode.setId(node.getId());
        newNode.setParentid(node.getParentid());
        newNode.setText(node.getText());
        newNode.setLongText(node.getLongText());
        newNode.setLeaf(node.isLeaf());
        Object data = node.getData();
        // Data that is not a Map, including null, is not carried over.
        if (data instanceof Map) {
            Map<String, Object> map = new HashMap<>((Map) data);
            newNode.setData(map);
        }
        return newNode;
    }

    public static List<TreeNode> cloneNode(List<TreeNode> nodes) {

        if (nodes == null || nodes.isEmpty()) {
            return Collections.emptyList();
        }
        List<TreeNode> clones = Lists.newArrayListWithExpectedSize(nodes.size());
        // A null element maps to a null clone at the same position.
        nodes.forEach(n -> {
            clones.add(cloneNode(n));
        });
        return clones;
    }

    /**
     * 克隆树
     *
     * @param node
     * @return
     */
    public static TreeNode cloneTree(TreeNode node) {

        if (node == null) {
            return null;
        }
        TreeNode treeNode = cloneNode(node);
        // A null children list stays null in the clone, while an empty list becomes an empty list,
        // which keeps the leaf-versus-empty distinction that checkChildren relies on.
        List<TreeNode> children = node.getChildren();
        if (children != null) {
            List<TreeNode> newChildren = new ArrayList<>(10);
            treeNode.setChildren(newChildren);
            for (TreeNode child : children) {
                // Recursion depth equals the depth of the tree.
                newChildren.add(cloneTree(child));
            }
        }
        return treeNode;
    }

    public static <T> T getNodeProperties(@NotNull String key, TreeNode node) {

        if (node == null) {
            return null;
        }
        // A null node is answered here; otherwise this delegates with an exact-key lookup.
        return getNodeProperties(key, node, false);
    }

    public static <T> T getNodeProperties(@NotNull String key, TreeNode node, boolean toUpperCase) {

        // Returns null when the node is null, its data is not a Map, or the key is absent; T is
        // unchecked, so a wrong expected type fails with ClassCastException at the caller's
        // assignment.
        if (node != null && node.getData() instanceof Map) {
            Map<String, T> data = (Map) node.getData();
            // With toUpperCase, key "number" is looked up as "NUMBER"; the map itself is never
            // case-folded.
            return toUpperCase ? data.get(key.toUpperCase()) : data.get(key);
        }
        return null;
    }

    public static void writeProperties(@NotNull String key,
                                       Object value,
                                       @NotNull TreeNode node) {

        // Does nothing when the data is not a Map, so a node without map data cannot take
        // properties; the node itself must not be null.
        if (node.getData() instanceof Map) {
            Map<String, Object> data = (Map) node.getData();
            data.put(key, value);
        }
    }

    /**
     * 树转化为列表
     *
     * @param root
     * @param list
     */
    public static void treeConvertList(TreeNode root, List<TreeNode> list) {

        // Pre-order: each node is added before its children, and a null root or list adds nothing.
        if (root == null || list == null) {
            return;
        }
        list.add(root);
        List<TreeNode> children = root.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                // 跳过id为-2的节点
                if (!"-2".equals(child.getId())) {
                    treeConvertList(child, list);
                }
            }
        }
    }

    /**
     * 创建树节点,会根据properties写入data中
     *
     * @param object     对象
     * @param text       名称
     * @param properties 写入data中的字段
     * @return
     */
    public static TreeNode createTreeNodeByObject(DynamicObject object, String text, String... properties) {

        // The TreeNode constructor takes parent id, id, then text, here read from the object's
        // "parent" and "id" fields.
        TreeNode node = new TreeNode(object.getString("parent"), object.getString("id"), text);
        Map<String, Object> data = new HashMap<>(16);
        for (String property : properties) {
            // Each property name is trimmed and used both to read the object and as the data key,
            // so " number" is stored as "number"; no properties gives an empty map.
            String trim = property.trim();
            data.put(trim, object.get(trim));
        }
        node.setData(data);
        return node;
    }

    /**
     * 根据节点列表构建树，返回根节点列表
     *
     * @param treeNodes
     * @return
     */
    public static List<TreeNode> createTree(@NotNull List<TreeNode> treeNodes) {

        return createTree(treeNodes, null);
    }

    public static List<TreeNode> createTree(@NotNull List<TreeNode> treeNodes,
                                            Consumer<TreeNode> consumer) {

        // A linked map keeps input order for roots and children; a duplicate id replaces the
        // earlier node in the map, though the consumer still sees both.
        Map<String, TreeNode> treeNodeMap = Maps.newLinkedHashMap();
        for (TreeNode _node : treeNodes) {
            treeNodeMap.put(_node.getId(), _node);
            if (consumer != null) {
                // The consumer runs on every node before any linking, so it can set data that
                // later steps read.
                consumer.accept(_node);
            }
        }
        return createTree(treeNodeMap);
    }

    public static List<TreeNode> createTree(@NotNull Map<String, TreeNode> treeNodeMap) {

        List<TreeNode> roots = Lists.newLinkedList();
        // A node whose parentid is not a key in the map becomes a root. Example: A (parent "0"), B
        // (parent A), C (parent X) gives roots [A, C] with B added under A.
        for (TreeNode node : treeNodeMap.values()) {
            TreeNode parent = treeNodeMap.get(node.getParentid());
            if (parent != null) {
                // addChild appends, so nodes that already hold children keep them and gain more.
                parent.addChild(node);
            } else {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * 构建树，父节点为0的节点不挂载，找不到父节点的挂到根节点下
     *
     * @param treeNodeMap
     * @param root        根节点
     * @return
     */
    public static TreeNode createTree(Map<String, TreeNode> treeNodeMap, TreeNode root) {
        for (Map.Entry<String, TreeNode> entry : treeNodeMap.entrySet()) {
            // The entry for the root's own id is skipped so root is not attached under itself.
            if (!entry.getKey().equals(root.getId())) {
                TreeNode node = entry.getValue();
                String parentid = node.getParentid();
                // Nodes with parentid "0" stay unattached, not even under root, while an unknown
                // parent attaches the node under root. Example: root R with map {R, A (parent
                // "0"), B (parent A), C (parent Z)} gives R the child C and A the child B, but A
                // is not linked to R.
                if ("0".equals(parentid)) {
                    continue;
                }

                TreeNode parent = treeNodeMap.get(parentid);
                if (parent == null) {
                    parent = root;
                }
                List<TreeNode> children = parent.getChildren();
                if (children == null) {
                    // The children list is created on first use for a parent that had none.
                    children = new ArrayList<>(10);
                    parent.setChildren(children);
                }
                children.add(node);
            }
        }
        return root;
    }

    public static TreeNode createTreeContainShare(Map<String, TreeNode> members,
                                                  TreeNode root,
                                                  Map<String, List<TreeNode>> shareMemberGroupByParent) {
        // Same linking as createTree(map, root), except that the root's id is not skipped and
        // share nodes are attached first.
        for (Map.Entry<String, TreeNode> entry : members.entrySet()) {
            String id = entry.getKey();
            TreeNode node = entry.getValue();

            List<TreeNode> shareNodes = shareMemberGroupByParent.get(id);
            if (shareNodes != null) {
                // Share nodes grouped under this member's id are appended as children and "isleaf"
                // is set false, which only takes effect when the member's data is a Map.
                node.addChildren(shareNodes);
                TreeNodeUtils.writeProperties("isleaf", false, node);
            }

            String parentId = node.getParentid();
            // The "0" check comes after the share nodes are attached, so a top-level member still
            // gets its share children.
            if ("0".equals(parentId)) {
                continue;
            }

            TreeNode parent = members.get(parentId);
            if (parent == null) {
                parent = root;
            }
            List<TreeNode> children = parent.getChildren();
            if (children == null) {
                children = new ArrayList<>(10);
                parent.setChildren(children);
            }
            children.add(node);
        }

        // 按照dseq排序
        ListSortByDseq(root);

        return root;
    }

    /**
     * Sorts each children list in place, parent before descendants; every child needs an Integer
     * "dseq" in map data and, on ties, an id parseable as long, or the comparator throws.
     */
    public static void ListSortByDseq(TreeNode root) {
        List<TreeNode> children = root.getChildren();
        if (children != null && children.size() > 0) {
            children.sort(getDseqComparator());
            for (TreeNode child : children) {
                ListSortByDseq(child);
            }
        }
    }

    /**
     * Counts the root plus all descendants; a root with two leaf children returns 3.
     */
    public static int getTreeNodesCount(TreeNode root) {
        List<TreeNode> children = root.getChildren();
        int count = 1;
        if (children != null) {
            for (TreeNode child : children) {
                count += getTreeNodesCount(child);
            }
        }
        return count;
    }

    /**
     * Description: dseq 比较。如果dseq相等则根据序号比较
     *
     * @return java.util.Comparator
     * @MethodName: getDseqComparator
     */
    public static Comparator getDseqComparator() {
        // Ascending by "dseq", ties broken by numeric id. Example: dseq 2 against 5 gives -3, so
        // the first sorts first; with both dseq 3, ids "9" and "10" compare as longs, so "9" comes
        // before "10", whereas string order would put "10" first.
        Comparator comparator = new Comparator<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {
                int dseq = ((Integer) getNodeProperties("dseq", o1)).intValue()
                        - ((Integer) getNodeProperties("dseq", o2)).intValue();
                if (dseq == 0) {
                    Long id1 = Long.parseLong(o1.getId());
                    Long id2 = Long.parseLong(o2.getId());
                    return id1.compareTo(id2);
                }
                return dseq;
            }
        };
        return comparator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<? extends Object> getPropertiesFromTree(List<? extends Object> list, TreeNode root, String key) {

        // A null list is replaced by a new one, which only the return value then gives back; a
        // passed list is filled in place.
        if (list == null) {
            list = new ArrayList<>(10);
        }
        // Pre-order walk adding non-null values only; the root must not be null because its
        // children are read unconditionally.
        if (getNodeProperties(key, root) != null) {
            list.add(getNodeProperties(key, root));
        }

        List<TreeNode> children = root.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                getPropertiesFromTree(list, child, key);
            }
        }

        return list;
    }

    /**
     * 获取当前焦点节点
     *
     * @param root
     * @param treeView
     * @return
     */
    public static TreeNode getForceTreeNode(@NotNull TreeNode root, @NotNull TreeView treeView) {

        // The result is whatever root.getTreeNode returns for the view's focus id.
        String focusNodeId = treeView.getTreeState().getFocusNodeId();
        return root.getTreeNode(focusNodeId);
    }

    /**
     * Returns descendants in pre-order, optionally preceded by the node itself. Example: A with
     * children B (child D) and C, with self false, gives [B, D, C].
     */
    public static List<TreeNode> getChildren(TreeNode treeNode, boolean self) {
        if (treeNode == null) {
            return Collections.emptyList();
        }
        List<TreeNode> allNodes = Lists.newLinkedList();
        if (self) {
            allNodes.add(treeNode);
        }
        if (treeNode.getChildren() != null) {
            for (TreeNode child : treeNode.getChildren()) {
                addChildren(child, allNodes);
            }
        }
        return allNodes;
    }

    private static void addChildren(TreeNode parent, List<TreeNode> allNodes) {
        if (parent == null) {
            return;
        }
        allNodes.add(parent);
        if (parent.getChildren() != null) {
            for (TreeNode child : parent.getChildren()) {
                addChildren(child, allNodes);
            }
        }
    }

    public static List<String>[] getChildrenData(TreeNode treeNode, boolean self) {
        List<String> allNodesIds = Lists.newLinkedList();
        List<String> allNodesNums = Lists.newLinkedList();
        // Two parallel lists: index 0 holds ids, index 1 the "number" values, in the same
        // pre-order, so position i in both refers to one node.
        List<String>[] result = new List[2];
        result[0] = allNodesIds;
        result[1] = allNodesNums;
        if (treeNode == null) {
            // A null node gives two empty lists rather than null.
            return result;
        }
        if (self) {
            allNodesIds.add(treeNode.getId());
            // A node without "number" adds a null entry, which keeps both lists aligned.
            allNodesNums.add(getNodeProperties("number", treeNode));
        }
        if (treeNode.getChildren() != null) {
            for (TreeNode child : treeNode.getChildren()) {
                getChildrenData(child, allNodesIds, allNodesNums);
            }
        }
        return result;
    }

    private static void getChildrenData(TreeNode parent, List<String> allNodesIds, List<String> allNodesNums) {
        if (parent == null) {
            return;
        }
        allNodesIds.add(parent.getId());
        allNodesNums.add(getNodeProperties("number", parent));
        if (parent.getChildren() != null) {
            for (TreeNode child : parent.getChildren()) {
                getChildrenData(child, allNodesIds, allNodesNums);
            }
        }
    }

    /**
     * 清除树Checkbox下已选中的成员
     *
     * @param treeView
     * @param treeNode
     */
    public static void clearSelected(TreeView treeView, TreeNode treeNode) {
        if (treeView == null || treeNode == null) {
            return;
        }
        List<String> nodeIds = Lists.newLinkedList();
        BiConsumer<List<String>, TreeNode> function = (properties, node) -> {
            properties.add(node.getId());
        };
        // Collects the ids of the node itself and every descendant, then unchecks them all in one
        // view call.
        TreeNodeUtils.getNodeProperty(treeNode, nodeIds, function);
        if (!nodeIds.isEmpty()) {
            treeView.uncheckNodes(nodeIds);
        }
    }

    /**
     * 选中树下的特定节点
     *
     * @param treeView
     * @param treeNode
     * @param nodeIds
     */
    public static void selectedNodes(TreeView treeView, TreeNode treeNode, Set<String> nodeIds) {
        // Any null or empty argument returns before touching the view.
        if (treeView == null || treeNode == null || nodeIds == null || nodeIds.isEmpty()) {
            return;
        }
        List<TreeNode> nodes = Lists.newLinkedList();
        for (String nodeId : nodeIds) {
            // Ids not found under treeNode are ignored; the found nodes are checked in one call.
            TreeNode node = treeNode.getTreeNode(nodeId);
            if (node != null) {
                nodes.add(node);
            }
        }
        if (!nodes.isEmpty()) {
            treeView.checkNodes(nodes);
        }
    }

    /**
     * Pre-order visit of the node and all descendants, handing the same accumulator to the
     * function each time; the collection may be null if the function ignores it.
     */
    public static <T> void getNodeProperty(TreeNode treeNode, T collection, BiConsumer<T, TreeNode> function) {
        if (treeNode == null || function == null) {
            return;
        }

        function.accept(collection, treeNode);
        if (treeNode.getChildren() != null) {
            for (TreeNode child : treeNode.getChildren()) {
                getNodeProperty(child, collection, function);
            }
        }
    }

    /**
     * Visits each listed node and its whole subtree in list order.
     */
    public static <T> void getNodeProperty(List<TreeNode> treeNodes, T collection, BiConsumer<T, TreeNode> function) {
        if (treeNodes == null || function == null) {
            return;
        }

        for (TreeNode treeNode : treeNodes) {
            function.accept(collection, treeNode);
            if (treeNode.getChildren() != null) {
                for (TreeNode child : treeNode.getChildren()) {
                    getNodeProperty(child, collection, function);
                }
            }
        }
    }


    /**
     * No recursion: only the listed nodes are passed to the function.
     */
    public static <T> void getNodePropertyByNodes(List<TreeNode> treeNodes, T collection, BiConsumer<T, TreeNode> function) {
        if (treeNodes == null || function == null) {
            return;
        }

        for (TreeNode treeNode : treeNodes) {
            function.accept(collection, treeNode);
        }
    }


    /**
     * 设置指定节点的颜色
     *
     * @param root
     * @param nodeIds
     * @param color
     * @param treeView
     */
    public static void setColor(TreeNode root, Set<String> nodeIds, @NotNull String color, TreeView treeView) {
        // Colors matching nodes in the subtree, sends them to the view in one update and then
        // expands the root; nothing is sent or expanded when no id matches.
        if (root == null || nodeIds == null || nodeIds.isEmpty() || treeView == null) {
            return;
        }
        List<TreeNode> nodes = Lists.newLinkedList();
        setColor(root, nodeIds, color, nodes);
        if (!nodes.isEmpty()) {
            treeView.updateNodes(nodes);
            treeView.expand(root.getId());
        }
    }

    private static void setColor(TreeNode parent, Set<String> nodeIds, String color, List<TreeNode> nodes) {
        if (parent == null) {
            return;
        }
        // Nodes whose id is not in the set keep their existing color, unlike setColorByNumber.
        if (nodeIds.contains(parent.getId())) {
            parent.setColor(color);
            nodes.add(parent);
        }
        if (parent.getChildren() != null) {
            for (TreeNode child : parent.getChildren()) {
                setColor(child, nodeIds, color, nodes);
            }
        }
    }

    /**
     * 根据number设置颜色
     *
     * @param root
     * @param numbers
     * @param color
     * @param treeView
     */
    public static boolean setColorByNumber(TreeNode root, Set<String> numbers, @NotNull String color, TreeView treeView) {
        // Returns whether any node was sent to the view.
        if (root == null || numbers == null || numbers.isEmpty() || treeView == null) {
            return false;
        }
        List<TreeNode> nodes = Lists.newLinkedList();
        setColorByNumber(root, numbers, color, nodes);
        if (!nodes.isEmpty()) {
            treeView.updateNodes(nodes);
        }
        return !nodes.isEmpty();
    }

    private static void setColorByNumber(TreeNode current, Set<String> numbers, String color, List<TreeNode> nodes) {
        if (current == null) {
            return;
        }
        // Nodes whose "number" is not in the set but have a non-null color are reset to "" and
        // sent too, so only matching numbers stay colored. Example: with {"A01"}, node A01 is
        // colored and a previously red node becomes "", both in one update.
        if (numbers.contains(getNodeProperties("number", current))) {
            current.setColor(color);
            nodes.add(current);
        } else if (current.getColor() != null) {
            current.setColor("");
            nodes.add(current);
        }
        if (current.getChildren() != null) {
            for (TreeNode child : current.getChildren()) {
                setColorByNumber(child, numbers, color, nodes);
            }
        }
    }

    /**
     * 清除所有的颜色
     *
     * @param root
     * @param treeView
     * @return 是否有更新
     */
    public static boolean clearColor(TreeNode root, TreeView treeView) {
        // Returns whether any node was sent to the view.
        if (root == null || treeView == null) {
            return false;
        }
        List<TreeNode> nodes = Lists.newLinkedList();
        clearColor(root, nodes);
        if (!nodes.isEmpty()) {
            treeView.updateNodes(nodes);
        }
        return !nodes.isEmpty();
    }

    private static void clearColor(TreeNode parent, List<TreeNode> nodes) {
        if (parent == null) {
            return;
        }
        // Clearing sets "" rather than null, so a node cleared once still has a non-null color and
        // is sent again on every later call.
        if (parent.getColor() != null) {
            parent.setColor("");
            nodes.add(parent);
        }
        if (parent.getChildren() != null) {
            for (TreeNode child : parent.getChildren()) {
                clearColor(child, nodes);
            }
        }
    }

    /**
     * 过滤节点
     *
     * @param nodes
     * @param filterNodeIds     直接通过nodeId判断，可以为null
     * @param filterNodeNumbers 直接通过nodeNumber判断,可以为null
     * @param filterNodeNames   直接通过nodeName判断,可以为null
     * @return
     */
    public static List<TreeNode> filterNodes(List<TreeNode> nodes,
                                             Set<String> filterNodeIds,
                                             Set<String> filterNodeNumbers,
                                             Set<String> filterNodeNames) {
        // When CollectionUtils reports both the id and the number sets empty, the same list
        // instance is returned and the name set is not consulted.
        if (nodes == null
                || (CollectionUtils.isEmpty(filterNodeIds) && CollectionUtils.isEmpty(filterNodeNumbers))) {
            return nodes;
        }
        List<TreeNode> clone = Lists.newArrayListWithExpectedSize(nodes.size());
        for (TreeNode node : nodes) {
            if (node == null) {
                continue;
            }
            // A matching top-level node is dropped with its whole subtree; its descendants are not
            // examined.
            if (filterNode(node, filterNodeIds, filterNodeNumbers, filterNodeNames)) {
                continue;
            }
            // Surviving nodes are pruned in place, so the input nodes are changed even though a
            // new list is returned.
            filterNodes(node, filterNodeIds, filterNodeNumbers, filterNodeNames);
            if (node.getChildren() != null && node.getChildren().isEmpty()) {
                node.setChildren(null);
            }
            clone.add(node);
        }
        return clone;
    }

    private static boolean filterNode(TreeNode current,
                                      Set<String> filterNodeIds,
                                      Set<String> filterNodeNumbers,
                                      Set<String> filterNodeNames) {
        // Tests the id first, then the "number" property, then "name"; any one match filters the
        // node.
        boolean re = filterNodeIds != null && filterNodeIds.contains(current.getId());
        if (!re) {
            re = filterNodeNumbers != null && filterNodeNumbers.contains(getNodeProperties("number", current));
            if (!re) {
                re = filterNodeNames != null && filterNodeNames.contains(getNodeProperties("name", current));
            }
        }
        return re;
    }

    /**
     * 只移除子级
     *
     * @param current
     * @param filterNodeIds
     * @param filterNodeNumbers
     * @param filterNodeNames
     */
    private static void filterNodes(TreeNode current,
                                    Set<String> filterNodeIds,
                                    Set<String> filterNodeNumbers,
                                    Set<String> filterNodeNames) {
        if (current == null || current.getChildren() == null) {
            return;
        }
        // Matches are gathered first and removed after the loop, since removing while iterating
        // the same children list would throw ConcurrentModificationException.
        List<TreeNode> remove = null;
        for (TreeNode child : current.getChildren()) {
            if (filterNode(child, filterNodeIds, filterNodeNumbers, filterNodeNames)) {
                if (remove == null) {
                    remove = Lists.newArrayListWithExpectedSize(current.getChildren().size());
                }
                remove.add(child);
            }
        }
        if (remove != null) {
            current.getChildren().removeAll(remove);
        }

        // An emptied list is set to null so the node reads as a leaf; recursion continues only
        // into surviving children.
        if (current.getChildren().isEmpty()) {
            current.setChildren(null);
        } else {
            for (TreeNode child : current.getChildren()) {
                filterNodes(child, filterNodeIds, filterNodeNumbers, filterNodeNames);
            }
        }
    }

    /**
     * 根据给定的条件移除节点
     *
     * @param treeView
     * @param root
     * @param predicate
     * @return 是否移除
     */
    public static boolean remove(TreeView treeView,
                                 TreeNode root,
                                 @NotNull Predicate<TreeNode> predicate) {
        // The root itself is never tested, only its descendants; matched ids are sent to the view
        // in one deleteNodes call.
        if (treeView == null || root == null) {
            return false;
        }
        List<String> removeIds = Lists.newLinkedList();
        remove(root, removeIds, predicate);
        boolean hasRemove = !removeIds.isEmpty();
        if (hasRemove) {
            treeView.deleteNodes(removeIds);
        }
        return hasRemove;
    }

    private static void remove(TreeNode parent,
                               List<String> removeIds,
                               @NotNull Predicate<TreeNode> predicate) {
        if (parent == null || parent.getChildren() == null) {
            return;
        }

        // Created only when this parent has a matching child, and used just to decide whether the
        // parent needs cleanup.
        List<String> _deleteIds = null;
        for (TreeNode child : parent.getChildren()) {
            if (predicate.test(child)) {
                removeIds.add(child.getId());
                if (_deleteIds == null) {
                    _deleteIds = new ArrayList<>();
                }
                _deleteIds.add(child.getId());
            } else {
                // A matching child's subtree is not walked; only non-matching children are
                // searched further.
                remove(child, removeIds, predicate);
            }
        }
        if (_deleteIds != null && !_deleteIds.isEmpty()) {
            // 移除所有符合的子成员
            removeIds.forEach(parent::deleteChildNode);
            // 如果children为空，则需要移除children属性
            checkChildren(parent);
        }
    }

    /**
     * Sets an empty children list to null; a null or non-empty list is left unchanged.
     */
    public static void checkChildren(@NotNull TreeNode current) {
        if (current.getChildren() != null && current.getChildren().isEmpty()) {
            current.setChildren(null);
        }
    }

    /**
     * 按照给定的谓词搜索ID
     *
     * @param root
     * @param predicate
     * @return
     */
    public static List<String> search(TreeNode root,
                                      @NotNull Predicate<TreeNode> predicate) {
        if (root == null) {
            return Collections.emptyList();
        }
        List<String> ids = Lists.newLinkedList();
        // The root is included when it matches, unlike in remove.
        if (predicate.test(root)) {
            ids.add(root.getId());
        }
        search(root, ids, predicate);
        return ids;
    }

    public static void search(TreeNode parent,
                              List<String> ids,
                              @NotNull Predicate<TreeNode> predicate) {
        // Excludes the parent itself; unlike remove, descendants of a matching node are searched
        // too.
        if (parent == null || parent.getChildren() == null) {
            return;
        }
        for (TreeNode child : parent.getChildren()) {
            if (predicate.test(child)) {
                ids.add(child.getId());
            }
            search(child, ids, predicate);
        }
    }

    /**
     * 将同步的树中的数据根据成员编号填充到目标树中
     *
     * @param targetNode 目标节点，添加的树节点
     * @param treeView   目标树
     * @param syncNode   待同步的树
     */
    public static void syncData(TreeNode targetNode, TreeView treeView, TreeNode syncNode) {
        // Merges the sync tree's children into the target by "number", adding missing ones to both
        // the model and the view, then recursing into pairs with equal numbers; a sync node
        // without children does nothing.
        if (targetNode == null || treeView == null || syncNode == null || syncNode.getChildren() == null || syncNode.getChildren().isEmpty()) {
            return;
        }
        if (targetNode.getChildren() == null) {
            // The sync node objects themselves are attached, not copies; an empty but non-null
            // target list goes to the merge branch instead.
            targetNode.addChildren(syncNode.getChildren());
            treeView.addNodes(syncNode.getChildren());
        } else {
            Map<String, TreeNode> targetNodeMap = Maps.newLinkedHashMap();
            targetNode.getChildren().forEach(n -> {
                // Keyed by both number and id, so a sync child counts as present when its number
                // equals a target child's number or id.
                targetNodeMap.put(getNodeProperties("number", n), n);
                targetNodeMap.put(n.getId(), n);
            });

            List<TreeNode> syncNodes = Lists.newArrayListWithExpectedSize(targetNode.getChildren().size());
            Map<String, TreeNode> syncNodeMap = Maps.newLinkedHashMap();

            syncNode.getChildren().forEach(n -> {
                TreeNode node = syncNodeMap.put(getNodeProperties("number", n), n);
            });

            for (TreeNode child : syncNode.getChildren()) {
                // Example: target children numbered A and B, sync children B and C: C is added to
                // target and view, and B is recursed below.
                TreeNode _targetChild = targetNodeMap.get(getNodeProperties("number", child));
                if (_targetChild == null) {
                    syncNodes.add(child);
                }
            }
            if (!syncNodes.isEmpty()) {
                targetNode.addChildren(syncNodes);
                treeView.addNodes(syncNodes);
            }

            for (TreeNode child : targetNode.getChildren()) {
                // The map was filled before the additions, so only children present beforehand
                // pass this check; newly added subtrees already arrived whole.
                if (targetNodeMap.containsKey(child.getId())) {
                    TreeNode _syncNode = syncNodeMap.get(getNodeProperties("number", child));
                    if (_syncNode != null) {
                        TreeNodeUtils.syncData(child, treeView, _syncNode);
                    }
                }
            }
        }
    }

    /**
     * 折叠树
     *
     * @param treeNode
     */
    public static void collapse(TreeNode treeNode) {
        if (treeNode == null) {
            return;
        }
        // Only the model's opened flag is set, for the node and every descendant; no view call is
        // made.
        treeNode.setIsOpened(false);
        if (treeNode.getChildren() != null) {
            for (TreeNode child : treeNode.getChildren()) {
                collapse(child);
            }
        }
    }

    /**
     * 缓存选中的树节点
     *
     * @param pageCache
     * @param cacheSelectedKey
     * @param nodeId
     * @param selected
     */
    public static void cacheSelectedNodeId(@NotNull IPageCache pageCache,
                                           String cacheSelectedKey,
                                           String nodeId,
                                           boolean selected) {
        // Wraps the single id in a list and delegates.
        cacheSelectedNodeId(pageCache, cacheSelectedKey, CollectionUtils.asList(new String[]{nodeId}), selected);
    }

    public static void cacheSelectedNodeId(@NotNull IPageCache pageCache,
                                           String cacheSelectedKey,
                                           Collection<String> nodeIds,
                                           boolean selected) {
        // Reads the cached set, adds or removes the ids, and writes the whole set back as JSON;
        // adding a duplicate changes nothing and insertion order is kept.
        Set<String> selectedNodeIds = getSelectedNodeId(pageCache, cacheSelectedKey);
        if (selected) {
            selectedNodeIds.addAll(nodeIds);
        } else {
            selectedNodeIds.removeAll(nodeIds);
        }
        pageCache.put(cacheSelectedKey, JSONUtils.toString(selectedNodeIds));
    }

    public static Set<String> getSelectedNodeId(@NotNull IPageCache pageCache,
                                                String cacheSelectedKey) {
        Set<String> selectedNodeIds = null;
        // A missing or empty cache entry, or a parse giving null, yields a new empty set.
        String cacheData = pageCache.get(cacheSelectedKey);
        if (StringUtils.isNotEmpty(cacheData)) {
            selectedNodeIds = JSONUtils.parse(cacheData, LinkedHashSet.class);
        }
        if (selectedNodeIds == null) {
            selectedNodeIds = Sets.newLinkedHashSet();
        }
        // The returned set is mutable and detached from the cache; changes reach the cache only
        // when written back through cacheSelectedNodeId.
        return selectedNodeIds;
    }

    public static void cacheRemoveSelected(@NotNull IPageCache pageCache,
                                           String cacheSelectedKey) {
        // Drops the whole cached selection, so the next getSelectedNodeId returns an empty set.
        pageCache.remove(cacheSelectedKey);
    }
}
