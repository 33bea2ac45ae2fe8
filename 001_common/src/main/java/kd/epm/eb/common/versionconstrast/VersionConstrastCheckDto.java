/*
 * Holds the state of one version-comparison check: a tree of VersionConstrastNode objects keyed by
 * dimension members, plus lookup tables that map member ids to small per-dimension indexes. add,
 * getPoints, getData and indexOf first turn a dimension-to-member-id map into a dimension-to-index
 * map through repalaceMemberId. They then walk the root along the order of the dimensions list, so
 * that list must be set before any of these calls. filterCellClick collects the leaf nodes whose
 * grid points fall in a cell range into selectedNodes. The remaining fields carry context for the
 * check, such as the data set, the target scheme and process type, and view mappings.
 */
package kd.epm.eb.common.versionconstrast;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VersionConstrastCheckDto implements Serializable {

    private static final long serialVersionUID = -8654433269519777872L;

    public VersionConstrastCheckDto() {

    }

    /**
     * For each dimension, the member ids in the order they got their indexes; a member's position
     * in this list equals the index stored for it in memberIdIndex.
     */
    private Map<Long, List<Long>> memberIdList = new HashMap<>(10);

    public Map<Long, List<Long>> getMemberIdList() {
        return memberIdList;
    }

    public void setMemberIdList(Map<Long, List<Long>> memberIdList) {
        this.memberIdList = memberIdList;
    }

    /**
     * For each dimension, maps a member id to its position in memberIdList; the two maps must
     * change together, as they do in getMemberIndex.
     */
    private Map<Long, Map<Long, Integer>> memberIdIndex = new HashMap<>(16);

    public Map<Long, Map<Long, Integer>> getMemberIdIndex() {
        return memberIdIndex;
    }

    public void setMemberIdIndex(Map<Long, Map<Long, Integer>> memberIdIndex) {
        this.memberIdIndex = memberIdIndex;
    }

    /**
     * Returns the index of a member within a dimension and assigns the next free index when
     * iscreate is set. Without iscreate it returns -1 for an unknown dimension or member. For
     * example, members 100 then 200 of dimension 5 get 0 and 1, and asking again for 100 returns 0
     * without adding anything.
     */
    public int getMemberIndex(@NotNull Long dimId, @NotNull Long memberId, boolean iscreate) {
        Map<Long, Integer> index = memberIdIndex.get(dimId);
        if (index == null) {
            if (!iscreate) {
                return -1;
            }
            // The map for a dimension is created only in create mode, so lookups never leave empty
            // entries behind.
            index = new HashMap<>(10);
            memberIdIndex.put(dimId, index);
        }
        Integer i = index.get(memberId);
        if (i != null) {
            return i;
        }
        if (iscreate) {
            // The next index is the list's current size, so indexes run 0, 1, 2 with no gaps while
            // only this method adds to the list.
            List<Long> ids = memberIdList.computeIfAbsent(dimId, f -> new ArrayList<>(10));
            i = ids.size();
            ids.add(memberId);
            index.put(memberId, i);
            return i;
        }
        return -1;
    }

    private Map<Long, List<String>> memberNameList = new HashMap<>(10);

    public Map<Long, List<String>> getMemberNameList() {
        return memberNameList;
    }

    /**
     * Sets the tree levels: level n below the root is keyed by the index of the member of
     * dimensions.get(n).
     */
    private List<Long> dimensions = new ArrayList<>(10);

    public List<Long> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<Long> dimensions) {
        this.dimensions = dimensions;
    }

    private List<Long> showDimensions = new ArrayList<>(10);

    public List<Long> getShowDimensions() {
        return showDimensions;
    }

    public void setShowDimensions(List<Long> showDimensions) {
        this.showDimensions = showDimensions;
    }

    private VersionConstrastData floatRow = null;

    public void setFloatRow(VersionConstrastData floatRow) {
        this.floatRow = floatRow;
    }

    public VersionConstrastData getFloatRow() {
        return floatRow;
    }

    /**
     * The root exists from construction, so the tree can be filled without setting it first.
     */
    private VersionConstrastNode root = VersionConstrastNode.createRoot(this);

    public VersionConstrastNode getRoot() {
        return root;
    }

    public void setRoot(VersionConstrastNode root) {
        this.root = root;
    }

    public boolean isEmpty() {
        return getRoot() == null || getRoot().getChildNode() == null || getRoot().getChildNode().isEmpty();
    }

    /**
     * Creates any missing path nodes, then stores the data and appends the points. The range key
     * from the first add is kept, the data is replaced on each add, and points build up across
     * calls.
     */
    public void add(Map<Long, Long> memberMap, VersionConstrastData data, List<Point> points, String rangeKey) {
        VersionConstrastNode node = root.indexOf(repalaceMemberId(memberMap, true), getDimensions(), true);
        // A null node means memberMap has no member for one of the listed dimensions.
        if (node == null) {
            return;
        }
        if (node.getRangeKey() == null) {
            node.setRangeKey(rangeKey);
        }
        node.setData(data);
        if (points != null) {
            points.forEach(f -> node.addPoint(f));
        }
    }

    public List<Point> getPoints(Map<Long, Long> memberMap) {
        // In lookup mode an unknown member makes repalaceMemberId return an empty map, and
        // root.indexOf returns the root for an empty map, so such a lookup reaches the root node
        // rather than returning null.
        VersionConstrastNode node = root.indexOf(repalaceMemberId(memberMap, false), getDimensions(), false);
        if (node != null) {
            return node.getPoints();
        }
        return null;
    }

    public VersionConstrastNode indexOf(Map<Long, Long> memberMap) {
        return root.indexOf(repalaceMemberId(memberMap, false), getDimensions(), false);
    }

    /**
     * Turns each member id into its per-dimension index. At the first member with no index (only
     * possible when iscreate is false) it returns an empty map.
     */
    private Map<Long, Long> repalaceMemberId(Map<Long, Long> memberMap, boolean iscreate) {
        Map<Long, Long> simpleMap = new HashMap<>(16);
        for (Map.Entry<Long, Long> entry : memberMap.entrySet()) {
            int index = getMemberIndex(entry.getKey(), entry.getValue(), iscreate);
            if (index == -1) {
                simpleMap.clear();
                return simpleMap;
            }
            simpleMap.put(entry.getKey(), Long.valueOf(index));
        }
        return simpleMap;
    }

    public VersionConstrastData getData(Map<Long, Long> memberMap) {
        VersionConstrastNode node = root.indexOf(repalaceMemberId(memberMap, false), getDimensions(), false);
        if (node != null) {
            return node.getData();
        }
        return null;
    }

    private List<VersionConstrastNode> selectedNodes = null;

    public List<VersionConstrastNode> getSelectedNodes() {
        return selectedNodes;
    }

    public void setSelectedNodes(List<VersionConstrastNode> selectedNodes) {
        this.selectedNodes = selectedNodes;
    }

    /**
     * Rebuilds selectedNodes on each call with inclusive bounds, where a point's y is the row and
     * x is the column. For example, point (3, 7) with rows 5 to 8 and columns 0 to 3 is selected.
     * The break adds each node once, even if several of its points match.
     */
    public void filterCellClick(int startRow, int endRow, int startCol, int endCol) {
        selectedNodes = new ArrayList<>(16);
        // With no root, selectedNodes stays an empty list rather than null.
        if (getRoot() == null) {
            return;
        }
        List<VersionConstrastNode> leafNodes = new ArrayList<>(16);
        getRoot().getLeafNodes(leafNodes);
        for (VersionConstrastNode node : leafNodes) {
            if (node.getPoints() == null) {
                continue;
            }
            for (Point p : node.getPoints()) {
                if (p.getY() >= startRow && p.getY() <= endRow && p.getX() >= startCol && p.getX() <= endCol) {
                    selectedNodes.add(node);
                    break;
                }
            }
        }
    }

    private boolean hasDeletedHistory = false;

    public void setHasDeletedHistory(boolean hasDeletedHistory) {
        this.hasDeletedHistory = hasDeletedHistory;
    }

    public boolean isHasDeletedHistory() {
        return hasDeletedHistory;
    }

    private Map<String, String> defaultDimMember = null;

    public Map<String, String> getDefaultDimMember() {
        return defaultDimMember;
    }

    public void setDefaultDimMember(Map<String, String> defaultDimMember) {
        this.defaultDimMember = defaultDimMember;
    }

    private Long dataSetId = Long.valueOf(0L);

    public Long getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(Long dataSetId) {
        this.dataSetId = dataSetId;
    }

    Map<String, List<Long>> viewGroupViewsMap = null;

    public Map<String, List<Long>> getViewGroupViewsMap() {
        return viewGroupViewsMap;
    }

    public void setViewGroupViewsMap(Map<String, List<Long>> viewGroupViewsMap) {
        this.viewGroupViewsMap = viewGroupViewsMap;
    }

    private String currentEntityViewId = null;

    public String getCurrentEntityViewId() {
        return currentEntityViewId;
    }

    public void setCurrentEntityViewId(String currentEntityViewId) {
        this.currentEntityViewId = currentEntityViewId;
    }

    private Long targetSchemeId = null;

    public void setTargetSchemeId(Long targetSchemeId) {
        this.targetSchemeId = targetSchemeId;
    }

    public Long getTargetSchemeId() {
        return targetSchemeId;
    }

    private String targetProcessType = null;

    public void setTargetProcessType(String targetProcessType) {
        this.targetProcessType = targetProcessType;
    }

    public String getTargetProcessType() {
        return targetProcessType;
    }

    Map<String, Long> dimensionViews = null;

    public void setDimensionViews(Map<String, Long> dimensionViews) {
        this.dimensionViews = dimensionViews;
    }

    public Map<String, Long> getDimensionViews() {
        return dimensionViews;
    }
}
