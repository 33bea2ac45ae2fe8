/*
 * Snapshot of the row being parsed, built once with all four values and only read afterwards; the
 * map is kept by reference, not copied.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.perm.RefRowRecord;

/**
 * 正在解析的权限行：与其相交的行（key=用户(组)id）、所属用户(组)、在该用户(组)列表中的下标、行的权限值
 */
public class PermRowParseInfo {

    private final Map<Long, List<RefRowRecord>> allRefRowRecords;

    private final Long currentUid;

    private final int currRowIndex;

    /**
     * A single byte of permission bits, the same width as one entry in DimMembPermTreeNode's perms
     * array.
     */
    private final byte currentRowPermVal;

    public PermRowParseInfo(Map<Long, List<RefRowRecord>> allRefRowRecords, Long currentUid, int currRowIndex, byte currentRowPermVal) {
        this.allRefRowRecords = allRefRowRecords;
        this.currentUid = currentUid;
        this.currRowIndex = currRowIndex;
        this.currentRowPermVal = currentRowPermVal;
    }

    public Map<Long, List<RefRowRecord>> getAllRefRowRecords() {
        return allRefRowRecords;
    }

    public Long getCurrentUid() {
        return currentUid;
    }

    public int getCurrRowIndex() {
        return currRowIndex;
    }

    public byte getCurrentRowPermVal() {
        return currentRowPermVal;
    }
}
