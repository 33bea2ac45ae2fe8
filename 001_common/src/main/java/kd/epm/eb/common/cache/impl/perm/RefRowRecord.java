/*
 * An immutable record linking two intersecting permission rows by their positions in their owners'
 * record lists, plus whether the source row holds the queried permission type.
 */
package kd.epm.eb.common.cache.impl.perm;

/**
 * 两条相交的权限行：来源行与目标行在各自用户(组)记录列表中的下标，以及来源行是否拥有所查权限类型（目标行的标志不保留）
 */
public class RefRowRecord {

    private final int sourceIndex;

    private final int targetIndex;

    private final boolean sourceHasPerm;

    /**
     * The indexes are stored as given, with no bounds check against the lists they point into.
     */
    public RefRowRecord(int sourceIndex, int targetIndex, boolean sourceHasPerm, boolean targetHasPerm) {
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
        this.sourceHasPerm = sourceHasPerm;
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
}
