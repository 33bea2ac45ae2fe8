/*
 * A tree node that also carries its depth level and its order among siblings. Both fields are
 * transient and excluded from fastjson serialization, so they exist only in memory;
 * TreeSearchUtils.createTreeNode fills them from view-member rows.
 */
package kd.epm.eb.common.utils.tree;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.entity.tree.TreeNode;

public class EbBaseTreeNode  extends TreeNode {

    public EbBaseTreeNode() {
    }

    public EbBaseTreeNode(String parentId, String id, String text) {
        super(parentId, id, text);
    }

    // 所在层级
    @JSONField(serialize = false, deserialize = false)
    private transient int level = 0;

    /**
     * The setter and getter carry the same annotation, so neither property is written to or read
     * from JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setLevel(int level) {
        this.level = level;
    }

    @JSONField(serialize = false, deserialize = false)
    public int getLevel() {
        return level;
    }

    // 同一父节点下的排序顺序
    @JSONField(serialize = false, deserialize = false)
    private transient int seq = 0;

    @JSONField(serialize = false, deserialize = false)
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @JSONField(serialize = false, deserialize = false)
    public int getSeq() {
        return seq;
    }

}
