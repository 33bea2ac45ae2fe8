package kd.epm.eb.common.bgmddatalock.v2;

/**
 * A cached lock checker with the shared version it was built under; a different shared version
 * means the checker is stale.
 */
public class DataLockCacheContext {

    /**
     * Shared version the checker was built under. Compare it with the current shared version
     * before reusing the checker.
     */
    private String versionId;

    private IDataLockChecker dataLockChecker;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public IDataLockChecker getDataLockChecker() {
        return dataLockChecker;
    }

    public void setDataLockChecker(IDataLockChecker dataLockChecker) {
        this.dataLockChecker = dataLockChecker;
    }
}
