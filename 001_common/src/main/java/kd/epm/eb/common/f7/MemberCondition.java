package kd.epm.eb.common.f7;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 成员选择（F7）返回的成员条件：同公式的成员条件，另可按 Long 取视图id。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberCondition extends kd.epm.eb.common.dao.formula.MemberCondition {

    private static final long serialVersionUID = 1L;

    public MemberCondition() {
    }

    /**
     * The view id as a Long; null when no view is set.
     */
    @JsonIgnore
    public Long getViewIdLong() {
        String viewId = getViewId();
        // Blank text also gives null; spaces are trimmed, and non-numeric text throws
        // NumberFormatException.
        return viewId == null || viewId.trim().isEmpty() ? null : Long.valueOf(viewId.trim());
    }
}
