package kd.epm.eb.common.bgmddatalock;

import java.util.Map;
import java.util.Set;

/**
 * The data locks of one business model, asked about a range of cells.
 */
public interface IBgmdDataLockCache {

    /**
     * True when some cell of the range is locked. The range gives the member numbers per lock
     * dimension (Entity, BudgetPeriod, Version, DataType, AuditTrail); its cells are every
     * combination of them.
     */
    boolean isDataLockScope(Map<String, Set<String>> scope);
}
