/*
 * Wraps an ordered array of member numbers as a value key. equals and hashCode compare the arrays
 * element by element. The array is copied on the way in and out, so later changes by a caller
 * cannot alter a key already stored in a map.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 一个单元格的维度成员组合，按维度顺序排列，可作集合或映射的键。
 */
public class MembersKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] members;

    public MembersKey(String... members) {
        // A null argument becomes an empty key of size 0.
        this.members = members == null ? new String[0] : members.clone();
    }

    public String[] getMembers() {
        return members.clone();
    }

    public String getMember(int index) {
        // Reads the array directly; an index outside 0 to size() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return members[index];
    }

    public int size() {
        return members.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MembersKey && Arrays.equals(members, ((MembersKey) o).members);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(members);
    }

    /**
     * 成员编码以 '!' 连接，例如 "a1!b1"。
     */
    @Override
    public String toString() {
        return String.join("!", members);
    }
}
