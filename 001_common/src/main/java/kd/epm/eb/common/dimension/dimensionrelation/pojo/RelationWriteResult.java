/*
 * Mutable result holder: count stays 0 until it is set, and the error list starts empty and is
 * returned as is, so callers add errors to it directly.
 */
package kd.epm.eb.common.dimension.dimensionrelation.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度关联关系写入的结果：写入的行数与错误列表。有错误时不写入任何行，count 为 -1。
 */
public class RelationWriteResult {

    private int count;

    private List<ErrorMark> errorMarkList = new ArrayList<>(16);

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ErrorMark> getErrorMarkList() {
        return errorMarkList;
    }
}
