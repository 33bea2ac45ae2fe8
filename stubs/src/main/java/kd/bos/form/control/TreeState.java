package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host platform's client state of a tree control: the checked nodes (id and parent id) and the focused node. */
public class TreeState {
    private final List<Map<String, Object>> selectedNodes = new ArrayList<>();
    private String focusNodeId;

    public List<Map<String, Object>> getSelectedNodes() {
        return selectedNodes;
    }

    public List<String> getSelectedNodeId() {
        List<String> ids = new ArrayList<>(selectedNodes.size());
        for (Map<String, Object> node : selectedNodes) {
            ids.add((String) node.get("id"));
        }
        return ids;
    }

    public String getFocusNodeId() {
        return focusNodeId;
    }

    void setFocusNodeId(String focusNodeId) {
        this.focusNodeId = focusNodeId;
    }

    void select(String id, String parentId) {
        unselect(id);
        Map<String, Object> node = new HashMap<>();
        node.put("id", id);
        node.put("parentid", parentId);
        selectedNodes.add(node);
    }

    void unselect(String id) {
        selectedNodes.removeIf(node -> id != null && id.equals(node.get("id")));
    }
}
