package kd.epm.eb.common.olapdao;

/**
 * Flags for an OLAP write. By default values replace what is stored and data locks apply; a write
 * into a locked range is always refused with an error rather than skipped.
 */
public class OlapWriteOption {
    /**
     * 增量写入：写入值与已有值相加
     */
    private boolean increment;
    /**
     * 忽略数据锁定
     */
    private boolean ignoreDataLock;
    /**
     * 写入锁定数据时报错，而不是跳过锁定范围内的单元格
     */
    private boolean dataLockThrowErr = true;

    public boolean isIncrement() {
        return increment;
    }

    /**
     * The setters return this so calls chain, e.g. new
     * OlapWriteOption().setIncrement(true).setIgnoreDataLock(true).
     */
    public OlapWriteOption setIncrement(boolean increment) {
        this.increment = increment;
        return this;
    }

    public boolean isIgnoreDataLock() {
        return ignoreDataLock;
    }

    public OlapWriteOption setIgnoreDataLock(boolean ignoreDataLock) {
        this.ignoreDataLock = ignoreDataLock;
        return this;
    }

    /**
     * There is no setter, so this is always true.
     */
    public boolean isDataLockThrowErr() {
        return dataLockThrowErr;
    }
}
