/*
 * Collects virtual member codes grouped by dimension code, with one set per dimension so
 * duplicates drop out. toString prints the model id and the grouped codes.
 */
package kd.epm.eb.common.eventbus.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 虚拟成员（编码以 "._inv" 结尾的不可见成员）新增事件：模型，以及各维度新增的成员编码。
 */
public class VirtualMemberAddEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;

    private Map<String, Set<String>> virtualMemberMap = new HashMap<>();

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public void putVirtualMemberMap(String dimensionNumber, String memberNumber) {
        // The first code for a dimension creates its set. Adding ("Entity", "E1._inv") twice
        // stores the code only once.
        virtualMemberMap.computeIfAbsent(dimensionNumber, k -> new HashSet<>()).add(memberNumber);
    }

    @Override
    public String toString() {
        return "VirtualMemberAddEvent{modelId=" + modelId + ", members=" + virtualMemberMap + "}";
    }
}
