/*
 * Mutable holder for a single removeDim string, set through the one-argument constructor or the
 * setter; the no-argument constructor leaves it null.
 */
package kd.epm.eb.common.cache.impl.perm;

/**
 * 特定数据处理后，需要返回给ui的信息
 *
 */
public class PermCheckCallBackInfo {
    
    private String removeDim;
    
    public String getRemoveDim() {
        return removeDim;
    }

    public void setRemoveDim(String removeDim) {
        this.removeDim = removeDim;
    }

    public PermCheckCallBackInfo() {
      
    }
    
    public PermCheckCallBackInfo(String removeDim) {
        this.removeDim = removeDim;
    }
}
