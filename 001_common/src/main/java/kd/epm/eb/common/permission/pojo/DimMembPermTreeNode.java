/*
 * Node of a mutable member permission tree. Each node holds a member's id, number, name and a
 * fixed-length byte array of permission values. It links up to one parent and down to an ordered
 * child list, and iterate walks the subtree depth-first.
 */
package kd.epm.eb.common.permission.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;

/**
 * 成员权限树的节点：成员及其若干个权限值（每个权限值是各权限类型位的组合，hasPerm 看第0个）
 */
public class DimMembPermTreeNode {

    private final Long membId;

    private final String number;

    private final String name;

    /**
     * Length is fixed at construction; getPerm and setPerm throw ArrayIndexOutOfBoundsException
     * outside 0..permSize-1, and hasPerm needs a permSize of at least 1.
     */
    private final byte[] perms;

    private DimMembPermTreeNode parent;

    private final List<DimMembPermTreeNode> children = new ArrayList<>(16);

    public DimMembPermTreeNode(Long membId, String number, String name, int permSize) {
        this.membId = membId;
        this.number = number;
        this.name = name;
        this.perms = new byte[permSize];
    }

    public Long getMembId() {
        return membId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public byte getPerm(int index) {
        return perms[index];
    }

    public void setPerm(int index, byte permVal) {
        perms[index] = permVal;
    }

    public boolean hasPerm(DimMembPermType permType) {
        return DimMembPermUtil.hasPerm(perms[0], permType);
    }

    /**
     * Kept out of JSON so the serialized form only runs from parents down to children.
     */
    @JSONField(serialize = false)
    public DimMembPermTreeNode getParent() {
        return parent;
    }

    public List<DimMembPermTreeNode> getChildren() {
        return children;
    }

    /**
     * Same list as getChildren; excluded from JSON so the children are not written twice.
     */
    @JSONField(serialize = false)
    public List<DimMembPermTreeNode> getChilds() {
        return children;
    }

    /**
     * 挂到本节点下；不从原父节点的子列表中移除
     */
    public void addChild(DimMembPermTreeNode child) {
        child.parent = this;
        children.add(child);
    }

    /**
     * Only drops the child from this list; the child's parent link stays as it was.
     */
    public void removeChild(DimMembPermTreeNode child) {
        children.remove(child);
    }

    /**
     * 先序遍历本节点及全部下级
     * @param capacity 遍历栈的初始容量
     */
    public void iterate(int capacity, Consumer<DimMembPermTreeNode> consumer) {
        Deque<DimMembPermTreeNode> stack = new ArrayDeque<>(capacity);
        stack.push(this);
        while (!stack.isEmpty()) {
            DimMembPermTreeNode node = stack.pop();
            consumer.accept(node);
            // Children are pushed last to first so the first child is popped next; e.g. A with
            // children B and C, where B has D, is visited as A, B, D, C.
            for (int i = node.children.size() - 1; i >= 0; i--) {
                stack.push(node.children.get(i));
            }
        }
    }
}
