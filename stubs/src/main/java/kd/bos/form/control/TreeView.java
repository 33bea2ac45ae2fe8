package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the host platform's tree control: it holds the nodes sent to the client (top-level nodes
 * with their subtrees), the expanded node ids and the tree state (checked and focused nodes), and applies
 * the add, update, delete, check, expand and focus commands to them.
 */
public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> expandedNodeIds = new LinkedHashSet<>();
    private final TreeState treeState = new TreeState();

    public Set<String> getExpandedNodeIds() {
        return expandedNodeIds;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** Adds a node under its parent when the tree shows the parent, else at the top. */
    public void addNode(TreeNode node) {
        TreeNode parent = node.getParentid() == null ? null : find(node.getParentid());
        if (parent != null) {
            if (parent.getChildren() == null || !parent.getChildren().contains(node)) {
                parent.addChild(node);
            }
        } else {
            nodes.add(node);
        }
    }

    public void addNodes(List<TreeNode> treeNodes) {
        for (TreeNode node : treeNodes) {
            addNode(node);
        }
    }

    public void deleteAllNodes() {
        nodes.clear();
        expandedNodeIds.clear();
    }

    public void deleteNodes(Collection<String> nodeIds) {
        for (String id : nodeIds) {
            if (!nodes.removeIf(n -> id.equals(n.getId()))) {
                for (TreeNode node : nodes) {
                    if (node.deleteChildNode(id)) {
                        break;
                    }
                }
            }
            treeState.unselect(id);
        }
    }

    public void updateNode(TreeNode node) {
        updateNodes(Collections.singletonList(node));
    }

    /** Replaces each shown node having the id of a given node by the given node (keeping the shown children when it has none). */
    public void updateNodes(List<TreeNode> treeNodes) {
        for (TreeNode updated : treeNodes) {
            TreeNode shown = find(updated.getId());
            if (shown == null || shown == updated) {
                continue;
            }
            if (updated.getChildren() == null) {
                updated.setChildren(shown.getChildren());
            }
            int top = nodes.indexOf(shown);
            if (top >= 0) {
                nodes.set(top, updated);
            } else {
                TreeNode parent = find(shown.getParentid());
                List<TreeNode> siblings = parent == null ? null : parent.getChildren();
                if (siblings != null) {
                    siblings.set(siblings.indexOf(shown), updated);
                }
            }
        }
    }

    public void expand(String nodeId) {
        expandedNodeIds.add(nodeId);
    }

    public void focusNode(TreeNode node) {
        treeState.setFocusNodeId(node.getId());
    }

    /** Shows a node: expands its ancestors and focuses it. */
    public void showNode(String nodeId) {
        TreeNode node = find(nodeId);
        while (node != null && node.getParentid() != null) {
            expandedNodeIds.add(node.getParentid());
            node = find(node.getParentid());
        }
        treeState.setFocusNodeId(nodeId);
    }

    public void checkNodes(List<TreeNode> treeNodes) {
        for (TreeNode node : treeNodes) {
            treeState.select(node.getId(), node.getParentid());
        }
    }

    public void uncheckNodes(List<String> nodeIds) {
        for (String id : nodeIds) {
            treeState.unselect(id);
        }
    }

    private TreeNode find(String nodeId) {
        if (nodeId == null) {
            return null;
        }
        for (TreeNode node : nodes) {
            TreeNode found = node.getTreeNode(nodeId, Integer.MAX_VALUE);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
