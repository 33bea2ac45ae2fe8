package kd.epm.eb.common.cache.impl.perm;

/**
 * 两条相交的权限行：来源行与目标行在各自用户(组)记录列表中的下标，以及两行是否拥有所查权限类型
 */
public class RefRowRecord {

    private final int sourceIndex;

    private final int targetIndex;

    private final boolean sourceHasPerm;

    private final boolean targetHasPerm;

    public RefRowRecord(int sourceIndex, int targetIndex, boolean sourceHasPerm, boolean targetHasPerm) {
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
        this.sourceHasPerm = sourceHasPerm;
        this.targetHasPerm = targetHasPerm;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public boolean isSourceHasPerm() {
        return sourceHasPerm;
    }

    public boolean isTargetHasPerm() {
        return targetHasPerm;
    }
}
