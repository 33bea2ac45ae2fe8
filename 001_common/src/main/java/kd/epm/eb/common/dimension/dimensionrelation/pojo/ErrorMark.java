/*
 * Pairs a row index with a message; both fields are set only in the constructor and read through
 * getters.
 */
package kd.epm.eb.common.dimension.dimensionrelation.pojo;

/**
 * 维度关联关系写入的一条错误：数据行号（从 1 起；0 表示不属于某一行的错误）与错误信息。
 */
public class ErrorMark {

    private int index;

    private String message;

    public ErrorMark(int index, String message) {
        this.index = index;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }
}
