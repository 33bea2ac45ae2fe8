/*
 * toArray registers the chosen properties as compressed, lets the inherited flattening write the
 * node rows, and then puts the header in front. fromArray reads that header first and loads the
 * recorded values and compressed property names into the recording helper. It then turns each
 * following row into a node and links it under the node whose id matches its parent id.
 * detectProperty supplies a sorted property list to pass to toArray.
 */
package kd.epm.eb.common.utils.compress.object.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.entity.tree.TreeNode;

/**
 * Flattens a tree into rows (one a node, parents first) and builds it again. The first row is a
 * header: the properties written, the recorded values and the recorded properties.
 */
public class Node2Array extends AbstractNode2Array {

    public static Node2Array get() {
        return new Node2Array();
    }

    /** The keys of the nodes' data, where the data is a map, over the whole tree. */
    public String[] detectProperty(TreeNode root) {
        // A TreeSet makes the result sorted and free of duplicates, so the same tree always yields
        // the same order.
        TreeSet<String> properties = new TreeSet<>();
        collectProperties(root, properties);
        return properties.toArray(new String[0]);
    }

    private void collectProperties(TreeNode node, TreeSet<String> properties) {
        // Nodes whose data is not a map add nothing. Children are visited recursively, so the
        // recursion depth equals the tree depth.
        if (node.getData() instanceof Map) {
            for (Object key : ((Map<?, ?>) node.getData()).keySet()) {
                properties.add(String.valueOf(key));
            }
        }
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                collectProperties(child, properties);
            }
        }
    }

    public List<Object[]> toArray(TreeNode root, String[] properties, String[] compressProperties) {
        // The compressed names are registered before the rows are written, so they are in place
        // during flattening.
        getRecordUtils().getProperties().getCompressPropertiesSet().addAll(Arrays.asList(compressProperties));
        List<Object[]> rows = new ArrayList<>();
        toArray(root, rows, properties);
        // The header is inserted last, at index 0, because the recorded values exist only after
        // the rows are written. The arrays are cloned, so later changes by the caller do not alter
        // it.
        rows.add(0, new Object[]{properties.clone(), getRecordUtils().getValues().toArray(), compressProperties.clone()});
        return rows;
    }

    public TreeNode fromArray(List<?> rows) {
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        Object[] header = toObjects(rows.get(0));
        String[] properties = toStrings(header[0]);
        // Replaces any values already recorded, so numbers in the rows decode to the values
        // recorded when the rows were written.
        getRecordUtils().setValues(Arrays.asList(toObjects(header[1])));
        // These names are added to what the set already holds; they do not replace it.
        getRecordUtils().getProperties().getCompressPropertiesSet().addAll(Arrays.asList(toStrings(header[2])));

        TreeNode root = null;
        Map<String, TreeNode> nodes = new HashMap<>();
        for (int i = 1; i < rows.size(); i++) {
            TreeNode node = toTreeNodeData(toObjects(rows.get(i)), properties);
            if (node == null) {
                continue;
            }
            // A later row with the same id replaces the earlier one in the map.
            nodes.put(node.getId(), node);
            TreeNode parent = nodes.get(node.getParentid());
            // The first node built becomes the root whatever its parent id. A later node is
            // attached only if a node with its parent id came before it, so rows must list parents
            // before their children. Example: header, A (id 1), B (parent 1) gives root A with
            // child B.
            if (root == null || parent == null) {
                root = root == null ? node : root;
            } else {
                if (parent.getChildren() == null) {
                    parent.setChildren(new ArrayList<>());
                }
                parent.getChildren().add(node);
            }
        }
        return root;
    }

    private static Object[] toObjects(Object row) {
        if (row instanceof Object[]) {
            return (Object[]) row;
        }
        // A row may be an array or any collection; null becomes empty, and other types throw
        // ClassCastException.
        return row == null ? new Object[0] : ((Collection<?>) row).toArray();
    }

    private static String[] toStrings(Object row) {
        Object[] objects = toObjects(row);
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // String.valueOf turns a null element into the text "null".
            strings[i] = String.valueOf(objects[i]);
        }
        return strings;
    }
}
