package kd.epm.eb.common.bgmddatalock.v2;

/**
 * Answers whether a cell is data-locked, by the members of its lock dimensions.
 */
public interface IDataLockChecker {

    /**
     * True when some lock case of the business model covers the budget period, version, data type,
     * audit trail and entity together.
     */
    boolean isDataLock(String period, String version, String dataType, String auditTrail, String entity);
}
