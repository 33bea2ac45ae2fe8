/*
 * Round-trips a TreeNode, a map, plain strings and gzip text through the compression helpers. It
 * also checks null and empty input and that corrupt deflate data raises DataFormatException
 * instead of decoding.
 */
package kd.epm.eb.common.utils.compress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;

class CompressUtilsTest {

    /**
     * Each node carries its number in a data map, so the round trip can be checked on nested data
     * as well as on the node fields.
     */
    private static TreeNode node(String parent, String id, String text, String number) {
        TreeNode node = new TreeNode(parent, id, text);
        Map<String, Object> data = new HashMap<>();
        data.put("number", number);
        node.setData(data);
        return node;
    }

    @Test
    void treeRoundTripKeepsStructureTextColourAndData() {
        TreeNode root = node("", "1", "All", "ALL");
        root.setExpend(true);
        TreeNode child = node("1", "2", "Child", "C1");
        child.setColor("red");
        child.addChild(node("2", "3", "Leaf", "L1"));
        root.addChild(child);
        root.addChild(node("1", "4", "Leaf 2", "L2"));

        // The default parameters are used for both the tree and the map; the compressed form is a
        // String.
        String text = CompressUtils.get().compress(root, CompressParams.asDefault());
        TreeNode back = CompressUtils.get().unCompress(text, TreeNode.class);

        assertEquals("1", back.getId());
        assertEquals(true, back.isExpend());
        assertEquals(2, back.getChildren().size());
        TreeNode backChild = back.getChildren().get(0);
        assertEquals("Child", backChild.getText());
        assertEquals("red", backChild.getColor());
        // The parent id must come back as well as the node's place in the tree.
        assertEquals("1", backChild.getParentid());
        assertEquals("L1", ((Map<?, ?>) backChild.getChildren().get(0).getData()).get("number"));
        // getTreeNode finds the second leaf by its id "4" in the rebuilt tree.
        assertEquals("L2", ((Map<?, ?>) back.getTreeNode("4", 2).getData()).get("number"));
    }

    @Test
    void plainObjectRoundTripAndNullInput() {
        Map<String, Object> map = new HashMap<>();
        map.put("a", "b");
        String text = CompressUtils.get().compress(map, CompressParams.asDefault());
        assertEquals(map, CompressUtils.get().unCompress(text, HashMap.class));
        // Null input gives null rather than an exception, in both directions.
        assertNull(CompressUtils.get().compress(null, null));
        assertNull(CompressUtils.get().unCompress(null, Map.class));
    }

    @Test
    void deflaterRoundTripAndBadInput() throws Exception {
        CompressUtils utils = CompressUtils.get();
        // The bytes go in as UTF-8, and the Chinese text must come back unchanged as a String.
        assertEquals("预算 text", utils.unCompressByInflater(utils.compressByDeflater("预算 text".getBytes("UTF-8"))));
        // Three arbitrary bytes are not a deflate stream.
        assertThrows(java.util.zip.DataFormatException.class, () -> utils.unCompressByInflater(new byte[]{1, 2, 3}));
    }

    @Test
    void deflaterRejectsTruncatedDataAndKeepsEmptyText() {
        CompressUtils utils = CompressUtils.get();
        byte[] full = utils.compressByDeflater("truncated text");
        // Keeping only the first half of the stream leaves it incomplete.
        byte[] cut = java.util.Arrays.copyOf(full, full.length / 2);
        // The preemptive timeout makes a decoder that waits forever on truncated input fail within
        // five seconds instead of blocking the run.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> {
            assertThrows(java.util.zip.DataFormatException.class, () -> utils.unCompressByInflater(cut));
            // An empty string compresses and decodes back to "", not to null.
            assertEquals("", utils.unCompressByInflater(utils.compressByDeflater("")));
        });
    }

    @Test
    void newGzipRoundTrip() {
        assertEquals("value", NewGzipUtils.unCompress(NewGzipUtils.compress("value")));
        // Empty input gives null.
        assertNull(NewGzipUtils.unCompress(""));
    }
}
