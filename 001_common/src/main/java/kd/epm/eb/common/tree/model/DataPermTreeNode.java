/*
 * Node of a permission tree that a caller builds top-down with addChild. Each node carries its
 * permission numbers, a share flag, and a free-form map of detail values.
 */
package kd.epm.eb.common.tree.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带数据权限的树节点：权限号列表（正数有权限，负数无权限，见 DataPermTypeEnum），
 * 共享节点标记，明细数据（含创建人 creator）
 */
public class DataPermTreeNode {

    private Long id;

    private String number;

    private boolean shareNode;

    private List<Integer> permNums = new ArrayList<>(4);

    /**
     * The map is final and created up front, so callers add entries through getDetailData rather
     * than replacing it.
     */
    private final Map<String, Object> detailData = new HashMap<>(4);

    private List<DataPermTreeNode> children;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isShareNode() {
        return shareNode;
    }

    public void setShareNode(boolean shareNode) {
        this.shareNode = shareNode;
    }

    public List<Integer> getPermNums() {
        return permNums;
    }

    public void setPermNums(List<Integer> permNums) {
        this.permNums = permNums;
    }

    public Map<String, Object> getDetailData() {
        return detailData;
    }

    /**
     * 没有下级时为null
     */
    public List<DataPermTreeNode> getChildren() {
        return children;
    }

    public List<DataPermTreeNode> getChilds() {
        // With no children this returns a new empty list that is not stored, so adding to it
        // attaches nothing; use addChild instead.
        return children == null ? new ArrayList<>(0) : children;
    }

    public void addChild(DataPermTreeNode child) {
        // The list is created at the first child, so a leaf keeps null children.
        if (children == null) {
            children = new ArrayList<>(16);
        }
        children.add(child);
    }
}
