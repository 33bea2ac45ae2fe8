/*
 * Models one node of the comparison tree. Each childNode map is keyed by a member index, and one
 * level is walked per dimension. The nodes at the ends of paths carry the data, a row id, row and
 * column sequence numbers, grid points and a range key. indexOf(memberMap, dimensions, iscreate)
 * finds or builds a path, and getLeafNodes gathers the nodes that have an id or data. calcDiffRate
 * and filterCellClick in the dto both work over those leaves. syncData copies the row id and
 * sequences from the data onto the node, and indexOf(rowId) finds a node by that id.
 */
package kd.epm.eb.common.versionconstrast;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.IDUtils;

import org.jetbrains.annotations.NotNull;

/**
 * NON_EMPTY leaves out null fields and empty collections, so a leaf's empty childNode map is not
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class VersionConstrastNode implements IVersionConstrastData, Serializable {

    private static final Log log = LogFactory.getLog(VersionConstrastNode.class);
    private static final long serialVersionUID = 9169351512043581198L;

    @JsonProperty("dt")
    private VersionConstrastData data = null;

    /**
     * The key under which this node sits in its parent's childNode map; indexOf sets it when it
     * creates the node.
     */
    @JsonProperty("m")
    private Long memberId = null;

    /**
     * Grid cells where this node's data is shown, with x as the column and y as the row; null
     * until the first addPoint.
     */
    @JsonProperty("ps")
    private List<Point> points = null;

    @JsonProperty("i")
    private Long id = null;

    @JsonProperty("r")
    private Integer rowSeq = null;

    @JsonProperty("c")
    private Integer colSeq = null;

    @JsonProperty("rk")
    private String rangeKey = null;

    public void setRangeKey(String rangeKey) {
        this.rangeKey = rangeKey;
    }

    public String getRangeKey() {
        return rangeKey;
    }

    public VersionConstrastData getData() {
        return data;
    }

    public void setData(VersionConstrastData data) {
        this.data = data;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    /**
     * Null points are ignored, and the list is created on first use.
     */
    public void addPoint(Point point) {
        if (point == null) {
            return;
        }
        if (points == null) {
            points = new LinkedList<>();
        }
        points.add(point);
    }

    @Override
    public Integer getRowSeq() {
        return rowSeq;
    }

    @Override
    public void setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
    }

    @Override
    public Integer getColSeq() {
        return colSeq;
    }

    @Override
    public void setColSeq(int colSeq) {
        this.colSeq = colSeq;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Private, so nodes come only from createRoot or indexOf.
     */
    private VersionConstrastNode() {

    }

    public static VersionConstrastNode createRoot(VersionConstrastCheckDto dto) {
        VersionConstrastNode root = new VersionConstrastNode();
        return root;
    }

    private BitSet flags = null;

    @JsonProperty("cn")
    private Map<Long, VersionConstrastNode> childNode = Maps.newHashMap();

    public Map<Long, VersionConstrastNode> getChildNode() {
        return childNode;
    }

    public void setChildNode(Map<Long, VersionConstrastNode> childNode) {
        this.childNode = childNode;
    }

    /**
     * Walks one level for each entry of dimensions, in list order, using the memberMap value for
     * that dimension as the child key. For example, dimensions [A, B] and map {A:0, B:3} reach
     * root.child[0].child[3]. Keys not in dimensions are ignored. Returns this node when the map
     * or list is null or empty. Returns null when a dimension has no entry, or when a child is
     * missing in lookup mode.
     */
    public VersionConstrastNode indexOf(Map<Long, Long> memberMap, List<Long> dimensions, boolean iscreate) {
        if (memberMap == null || memberMap.isEmpty()) {
            return this;
        }
        if (dimensions == null || dimensions.isEmpty()) {
            return this;
        }
        VersionConstrastNode node = this;
        VersionConstrastNode child = null;
        for (Long dimid : dimensions) {
            Long id = memberMap.get(dimid);
            if (id == null) {
                return null;
            }
            child = node.childNode.get(id);
            if (child == null) {
                if (!iscreate) {
                    return null;
                }
                // Path nodes created here have no data until the caller sets it.
                child = new VersionConstrastNode();
                child.setMemberId(id);
                node.childNode.put(id, child);
            }
            node = child;
        }
        return node;
    }

    public VersionConstrastNode addChild(Map<Long, Long> memberMap, Long nextDimId,
            VersionConstrastData data) {
        return null;
    }

    /**
     * Only the nodes that getLeafNodes returns are visited; a node with an id but no data is
     * skipped.
     */
    public void calcDiffRate() {
        List<VersionConstrastNode> nodes = new ArrayList<>(16);
        getLeafNodes(nodes);
        for (VersionConstrastNode node : nodes) {
            if (node.getData() != null) {
                node.getData().calcRate();
            }
        }
    }

    /**
     * Recursion stops at the first node whose id passes IDUtils.isNotNull or that has data, so
     * nodes below it are not collected.
     */
    public void getLeafNodes(@NotNull List<VersionConstrastNode> nodes) {
        // 有行id或数据的节点视为叶子节点
        if (IDUtils.isNotNull(getId()) || null != getData()) {
            nodes.add(this);
        } else {
            if (getChildNode() == null || getChildNode().isEmpty()) {
                return;
            }
            getChildNode().values().forEach(f -> f.getLeafNodes(nodes));
        }
    }

    // 重新同步数据
    public void syncData(boolean isClearData) {
        // Copying the row id and sequences onto the node lets it still identify its row after
        // isClearData drops the data; a node without data is left unchanged.
        if (this.getData() == null) {
            return;
        }
        this.setId(getData().getId());
        this.setRowSeq(getData().getRowSeq());
        this.setColSeq(this.data.getColSeq());
        if (isClearData) {
            this.setData(null);
        }
    }

    /**
     * Searches depth first. A node whose id passes IDUtils.isNotNull is matched or rejected
     * without searching its children. Returns the first match in HashMap iteration order, or null
     * when there is none.
     */
    public VersionConstrastNode indexOf(Long rowId) {
        if (rowId == null) {
            return null;
        }
        if (IDUtils.isNotNull(getId())) {
            return rowId.equals(getId()) ? this : null;
        }
        if (getChildNode() == null) {
            return null;
        }
        for (VersionConstrastNode node : getChildNode().values()) {
            VersionConstrastNode r = node.indexOf(rowId);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

}
