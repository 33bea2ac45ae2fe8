/*
 * Works as a one-pass iterator. Members are gathered with addMembers, and the first hasNext call
 * fixes the number of dimensions and decides whether any combination exists. next reads one member
 * per dimension at the current positions, then advances the positions like an odometer until every
 * one has rolled over.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各维度的成员编码列表，按维度加入的顺序逐个给出全部成员组合（笛卡尔积），末个维度变化最快。
 * 例如 A:[a1,a2]、B:[b1] 依次给出 [a1,b1]、[a2,b1]。任一维度没有成员时没有组合。
 */
public class DimMembers implements Iterator<String[]> {

    private final Map<String, List<String>> members = new LinkedHashMap<>();

    /**
     * Null until the first hasNext call. It then holds the current member position for each
     * dimension, in insertion order.
     */
    private int[] index = null;

    private boolean end = false;

    /**
     * 追加维度成员；同一维度多次加入时合并。开始遍历后再加入无效。
     */
    public void addMembers(String dimNumber, List<String> memberNumbers) {
        List<String> list = members.computeIfAbsent(dimNumber, k -> new ArrayList<>());
        if (memberNumbers != null) {
            list.addAll(memberNumbers);
        }
    }

    public List<String> getDimensions() {
        return new ArrayList<>(members.keySet());
    }

    @Override
    public boolean hasNext() {
        if (index == null) {
            index = new int[members.size()];
            // With A:[a1,a2] and an empty B, anyMatch finds B empty, so end is true and next
            // throws NoSuchElementException at once.
            end = members.isEmpty() || members.values().stream().anyMatch(List::isEmpty);
        }
        return !end;
    }

    @Override
    public String[] next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        List<List<String>> lists = new ArrayList<>(members.values());
        String[] result = new String[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            result[i] = lists.get(i).get(index[i]);
        }
        // 进位：末个维度先加一
        int i = lists.size() - 1;
        while (i >= 0) {
            index[i]++;
            if (index[i] < lists.get(i).size()) {
                break;
            }
            index[i] = 0;
            i--;
        }
        // i drops below zero only when every position has rolled back to 0, which happens right
        // after the last combination is returned.
        if (i < 0) {
            end = true;
        }
        return result;
    }
}
