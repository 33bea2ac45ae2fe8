/*
 * Serializable holder for a group of floating rows. It is keyed by number and seq, and carries the
 * floating dimensions, the FloatRow entries and a header format per column. Equality and hashing
 * use only number and seq, so two groups with the same keys but different rows count as equal in
 * sets and maps. FloatRow entries in the same way compare only by their colItems list.
 */
package kd.epm.eb.common.olapdao;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;

public class FloatRows implements Serializable {

    private String number;
    private int seq;
    /**
     * Dimension numbers that float in this group; the constructor and setter store the caller's
     * list itself.
     */
    private List<String> floatDims;
    private List<FloatRow> floatRows;
    //每列的表头格式
    private List<FixReportTotalTitleFormatDto> formatDtos;


    /**
     * Defaults to 0 and is left out of equals, hashCode and toString.
     */
    private int rangeType;


    public FloatRows() {
    }

    public FloatRows(String number, int seq, List<String> floatDims) {
        this.number = number;
        this.seq = seq;
        this.floatDims = floatDims;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<String> getFloatDims() {
        return floatDims;
    }

    public void setFloatDims(List<String> floatDims) {
        this.floatDims = floatDims;
    }

    public List<FloatRow> getFloatRows() {
        return floatRows;
    }

    public void setFloatRows(List<FloatRow> floatRows) {
        this.floatRows = floatRows;
    }

    public List<FixReportTotalTitleFormatDto> getFormatDtos() {
        return formatDtos;
    }

    public void setFormatDtos(List<FixReportTotalTitleFormatDto> formatDtos) {
        this.formatDtos = formatDtos;
    }

    /**
     * Two groups are equal when seq matches and number matches, both null counting as a match;
     * dims, rows and formats are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FloatRows floatRows = (FloatRows) o;
        return seq == floatRows.seq && Objects.equals(number, floatRows.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, seq);
    }

    @Override
    public String toString() {
        return "FloatRows{" +
                "number='" + number + '\'' +
                ", seq=" + seq +
                ", floatDims=" + floatDims +
                ", floatRows=" + floatRows +
                '}';
    }

    /**
     * One floating row; its identity is its colItems list alone, so rows with the same column
     * members are equal whatever their level, seq or position.
     */
    public static class FloatRow implements Serializable {
        private int level;

        private int seq;

        /**
         * Position of the row inside its area, kept apart from seq and not used by equals.
         */
        private int indexInArea;

        /**
         * Member entries for each column; sortSeq is sized from this list.
         */
        private List<String> colItems;

        /**
         * String kept for the caller; not used by equals, hashCode or toString.
         */
        private String hisColItemString;

        //监听行维对象是否新增或者修改
        private Boolean isAdd = false;// 默认是修改

        private List<String> colItemNames;

        //每一列维度成员的顺序
        private int[] sortSeq;

        public List<String> getColItems() {
            return colItems;
        }

        /**
         * Replacing the columns also replaces sortSeq with a zero-filled array of the same length,
         * dropping any order set before; colItems must not be null, and setSortSeq has to come
         * after this call to survive.
         */
        public void setColItems(List<String> colItems) {
            this.colItems = colItems;
            this.sortSeq = new int[colItems.size()];
        }

        public Boolean getAdd() {
            return isAdd;
        }

        public void setAdd(Boolean add) {
            isAdd = add;
        }

        public String getHisColItemString() {
            return hisColItemString;
        }

        public void setHisColItemString(String hisColItemString) {
            this.hisColItemString = hisColItemString;
        }

        public List<String> getColItemNames() {
            return colItemNames;
        }

        public void setColItemNames(List<String> colItemNames) {
            this.colItemNames = colItemNames;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FloatRow floatRow = (FloatRow) o;
            return Objects.equals(colItems, floatRow.colItems);
        }

        /**
         * Hash follows equals and uses colItems only, so a row's columns must not be swapped while
         * it is a key in a hash set or map.
         */
        @Override
        public int hashCode() {
            return Objects.hash(colItems);
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int[] getSortSeq() {
            return sortSeq;
        }

        /**
         * Stores the caller's array as given; nothing checks that its length matches colItems.
         */
        public void setSortSeq(int[] sortSeq) {
            this.sortSeq = sortSeq;
        }

        public int getIndexInArea() {
            return indexInArea;
        }

        public void setIndexInArea(int indexInArea) {
            this.indexInArea = indexInArea;
        }

        @Override
        public String toString() {
            return "FloatRow{" +
                    "level=" + level +
                    ", seq=" + seq +
                    ", indexInArea=" + indexInArea +
                    ", colItems=" + colItems +
                    ", colItemNames=" + colItemNames +
                    ", sortSeq=" + Arrays.toString(sortSeq) +
                    '}';
        }
    }
}
