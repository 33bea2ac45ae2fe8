/*
 * Flattens a TreeNode tree into a list of Object arrays for compressed storage, and rebuilds
 * single nodes from such arrays. toArray walks the tree and calls toArrayData per node, which
 * fills six fixed slots (id, parent id, text, expand flag, short colour code, non-leaf flag)
 * followed by one slot per requested property. toTreeNodeData reverses one array, given the same
 * property list in the same order, since property values are matched by position only. Both
 * directions share one lazily fetched RecordingUtils for encoding, decoding and the set of
 * compressed property names.
 */
package kd.epm.eb.common.utils.compress.object.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.compress.base.RecordingUtils;

/**
 * desc: 基础类 用于组成树形结构
 * 使用此类可进行存储压缩
 */
public abstract class AbstractNode2Array {

    /**
     * 基础字段个数
     */
    private static final int BASE_PROP_SIZE = 6;

    /**
     * 0 数据id
     */
    private static final int BASE_PROP_ID = 0;

    /**
     * 1 父id
     */
    private static final int BASE_PROP_PARENT_ID = 1;

    /**
     * 2 名称
     */
    private static final int BASE_PROP_TEXT = 2;

    /**
     * 3 是否展开
     */
    private static final int BASE_PROP_EXPEND = 3;

    /**
     * 4 颜色
     */
    private static final int BASE_PROP_COLOR = 4;

    /**
     * 5 非叶子节点标识
     */
    private static final int BASE_PROP_NO_LEAF = 5;

    /**
     * RecordingUtils
     */
    private RecordingUtils utils = null;

    /**
     * 获取 RecordingUtils
     */
    protected RecordingUtils getRecordUtils() {
        // Fetched on first use and kept in the field, so every encode and decode on this instance
        // goes through the same RecordingUtils.
        if (this.utils == null) {
            this.utils = RecordingUtils.get();
        }
        return this.utils;
    }

    /**
     * 转为list-object
     */
    protected void toArray(TreeNode parent, List<Object[]> nodes, String... properties) {
        // A null root adds nothing, so an empty tree leaves the list unchanged.
        if (parent == null) {
            return;
        }
        // Pre-order, depth first: a parent's array is always added before its descendants, in
        // child-list order.
        nodes.add(toArrayData(parent, properties));
        if (parent.getChildren() != null) {
            for (TreeNode node : parent.getChildren()) {
                toArray(node, nodes, properties);
            }
        }
    }

    /**
     * 转为list-object-data
     */
    private Object[] toArrayData(TreeNode node, String[] properties) {
        // Slot count is six base slots plus one per property; for example two properties give an
        // array of length 8, with the properties at indexes 6 and 7.
        int size = BASE_PROP_SIZE + (properties != null ? properties.length : 0);
        Object[] arrayData = new Object[size];
        /*
         * 0 数据id
         */
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {//有子节点时编码
            // Only nodes with at least one child get an encoded id; leaves, including nodes with
            // an empty child list, keep the raw id.
            arrayData[BASE_PROP_ID] = this.getRecordUtils().encode(node.getId());
        } else {//无子节点时原样保存
            arrayData[BASE_PROP_ID] = node.getId();
        }
        /*
         * 1 父id
         */
        arrayData[BASE_PROP_PARENT_ID] = this.getRecordUtils().encode(node.getParentid());
        /*
         * 2 名称
         */
        arrayData[BASE_PROP_TEXT] = node.getText();
        /*
         * 3 是否展开
         */
        arrayData[BASE_PROP_EXPEND] = node.isExpend() ? "1" : "";
        /*
         * 4 颜色
         */
        if (node.getColor() != null) {
            // Only these four colours survive the round trip as short codes; any other value, or
            // null, is stored as an empty string and toTreeNodeData then leaves the colour unset.
            switch (node.getColor()) {
                case "red":
                    arrayData[BASE_PROP_COLOR] = "r";
                    break;
                case "green":
                    arrayData[BASE_PROP_COLOR] = "g";
                    break;
                case "#999999":
                    arrayData[BASE_PROP_COLOR] = "gr";
                    break;
                case "blue":
                    arrayData[BASE_PROP_COLOR] = "b";
                    break;
                default:
                    arrayData[BASE_PROP_COLOR] = "";
                    break;
            }
        } else {
            arrayData[BASE_PROP_COLOR] = "";
        }
        /*
         * 5 非叶子节点标识 [ 子节点列表非空则为"1"，可用于前端展开折叠图标显示 ]
         */
        arrayData[BASE_PROP_NO_LEAF] = node.getChildren() != null ? "1" : "";
        /*
         * auto-property
         */
        if (properties != null && properties.length > 0) {
            // Property slots are never left null: they hold the encoded value or an empty string.
            Object value;
            // Values come only from a Map in the node's data; any other data type makes every
            // property slot an empty string.
            if (node.getData() instanceof Map) {
                Map nodeData = (Map) node.getData();
                Set<String> compressProperties = this.getRecordUtils().getProperties().getCompressPropertiesSet();
                String property;
                int index;
                for (int i = 0; i < properties.length; i++) {
                    index = BASE_PROP_SIZE + i;//property index
                    property = properties[i];
                    value = nodeData.get(property);
                    arrayData[index] = this.getRecordUtils().encode(property, value, compressProperties);
                    // A null from encode is replaced by an empty string.
                    if (arrayData[index] == null) {
                        arrayData[index] = "";
                    }
                }
            } else {
                for (int i = 0; i < properties.length; i++) {
                    arrayData[BASE_PROP_SIZE + i] = "";
                }
            }
        }
        return arrayData;
    }

    /**
     * 转为treeViewNode-data
     */
    protected TreeNode toTreeNodeData(Object[] array, String[] properties) {
        // A null or empty array yields null, not an empty node.
        if (array == null || array.length == 0) {
            return null;
        }
        TreeNode node = new TreeNode();

        /*
         * 0 数据id
         */
        node.setId((String) this.getRecordUtils().decode(array[BASE_PROP_ID]));
        /*
         * 1 父id
         */
        node.setParentid((String) this.getRecordUtils().decode(array[BASE_PROP_PARENT_ID], ""));
        /*
         * 2 名称
         */
        node.setText((String) array[BASE_PROP_TEXT]);
        /*
         * 3 是否展开
         */
        node.setExpend(StringUtils.equals("1", (String) array[BASE_PROP_EXPEND]));
        /*
         * 4 颜色
         */
        String color = (String) array[BASE_PROP_COLOR];
        // Decoding mirrors the colour codes written by toArrayData; an unknown or empty code
        // leaves the colour unset.
        if (StringUtils.isNotEmpty(color)) {
            switch (color) {
                case "r":
                    node.setColor("red");
                    break;
                case "g":
                    node.setColor("green");
                    break;
                case "b":
                    node.setColor("blue");
                    break;
                case "gr":
                    node.setColor("#999999");
                    break;
                default:
                    break;
            }
        }
        /*
         * 5 非叶子节点标识
         */
        if (StringUtils.equals("1", (String) array[BASE_PROP_NO_LEAF])) {
            // The non-leaf flag is restored as an empty child list, not as real children; the
            // writer sets the flag whenever the child list is non-null, even if empty.
            node.setChildren(new ArrayList<>());
        }
        /*
         * auto-property
         */
        if (properties != null && properties.length > 0) {
            Object value;
            // Property i is read from slot 6 + i, so the properties array must match the one used
            // when the array was written.
            Map<String, Object> nodeData = new HashMap<>(properties.length);
            Set<String> compressProperties = this.getRecordUtils().getProperties().getCompressPropertiesSet();
            String property;
            for (int i = 0; i < properties.length; i++) {
                value = array[BASE_PROP_SIZE + i];
                // Null slots are skipped; only non-null decoded values are put into the map.
                if (value == null) {
                    continue;
                }
                property = properties[i];
                value = this.getRecordUtils().decode(property, value, compressProperties);
                if (value != null) {
                    nodeData.put(property, value);
                }
            }
            // Data stays unset when no property decoded to a value.
            if (!nodeData.isEmpty()) {
                node.setData(nodeData);
            }
        }
        return node;
    }
}
