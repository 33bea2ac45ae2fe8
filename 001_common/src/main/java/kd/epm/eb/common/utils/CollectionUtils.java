/*
 * Static helpers for null-tolerant emptiness checks, for building lists, sets and maps from arrays
 * and collections, for testing a map against a map of conditions, and for merging maps. The rest
 * of the file turns sets of grid cell indexes into rectangular areas. Each area is an int[4] of
 * {firstRow, lastRow, firstCol, lastCol}. mergeContinuousRegions builds these arrays in that
 * layout, and mergeRowAreas reads columns from positions 2 and 3 of the same layout, so the output
 * of the first can be passed to the second to join areas vertically.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Every member is static and no field exists, so calls share no state.
 */
public final class CollectionUtils {

    /**
     * Checks if a given collection is empty or not
     */
    public static boolean isEmpty(Collection<?> colls) {
        return colls == null || colls.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> colls) {
        return colls == null || colls.isEmpty();
    }

    /**
     * Returns true for a null or zero-length array and also as soon as any single element is null,
     * so {"a", null} counts as empty while {""} does not.
     */
    public static boolean isEmpty(Object... colls) {
        if (colls == null || colls.length == 0) {
            return true;
        }
        for (Object _str : colls) {
            if (_str == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(Collection<?> colls) {
        return !isEmpty(colls);
    }

    public static boolean isNotEmpty(Map<?, ?> colls) {
        return !isEmpty(colls);
    }

    /**
     * Empty or null input gives the immutable Collections.emptyList(), while other input gives a
     * newly collected list, so a caller that adds to the result must handle both cases.
     */
    public static <T> List<T> asList(T ... objects) {
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        return Stream.of(objects).collect(Collectors.toList());
    }

    public static <T> List<T> asList(Collection<T> objects) {
        if (objects == null || objects.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(objects);
    }

    /**
     * Concatenates the collections in array order into one LinkedList; duplicates are kept.
     */
    public static <T> List<T> asList(Collection<T>[] objects) {
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        List<T> tmpList = new LinkedList<>();
        for (Collection<T> entry : objects) {
            tmpList.addAll(entry);
        }
        return tmpList;
    }

    public static <T> List<T> asListByCollection(Collection<List<T>> objects) {
        if (objects == null || objects.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> _tmpLists = Lists.newLinkedList();
        objects.forEach(_tmpLists::addAll);
        return _tmpLists;
    }

    public static <T> Set<T> asSet(T ... objects) {
        if (objects == null || objects.length == 0) {
            return Collections.emptySet();
        }
        return Stream.of(objects).collect(Collectors.toSet());
    }

    /**
     * Returns a mutable HashMap holding just the one entry, even when the key or value is null.
     */
    public static <K, V> Map<K, V> asMap(K key, V value) {
        Map<K, V> map = Maps.newHashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Keys and values are paired by index. Missing values become null, extra values are ignored,
     * and a repeated key keeps its later value; for example keys {a,b,c} with values {1} give
     * {a=1, b=null, c=null}.
     */
    public static <K, V> Map<K, V> asMap(K[] keys, V[] values) {
        if (keys == null || keys.length == 0) {
            return Maps.newHashMap();
        }
        Map<K, V> map = new HashMap<>(keys.length);
        if (values == null) {
            for (K k : keys) {
                map.put(k, null);
            }
        } else {
            int valueSize = values.length;
            int size = keys.length;
            for (int i = 0; i < size; i++) {
                map.put(keys[i], i < valueSize ? values[i] : null);
            }
        }
        return map;
    }

    public static boolean includeByStarts(String str, Collection<String> collection) {
        // A String matches neither the Collection nor the Map overload, so isEmpty(str) resolves
        // to the varargs version and is true only for a null str. An empty prefix in the
        // collection matches any str, because startsWith("") is true.
        if (isEmpty(str) || isEmpty(collection)) {
            return false;
        }
        for (String _str : collection) {
            if (str.startsWith(_str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查distMap中的map值符合includeMap的条件
     * @param includeMap 条件
     * @param distMap 匹配数据集合
     */
    public static boolean include(Map<?, ?> includeMap, Map<?, ?> distMap) {
        if (includeMap == null || distMap == null) {
            return false;
        }
        boolean isInclude = true;
        // All conditions must hold, so an empty includeMap yields true. A key absent from distMap
        // is read as null, and it passes only when the condition is null or is a collection
        // containing null.
        for (Map.Entry<?, ?> entry : includeMap.entrySet()) {
            Object object = distMap.get(entry.getKey());
            // Values are compared with equals first. A Collection condition passes when it
            // contains the actual value; any other value that is not equal fails.
            if (!Objects.equals(object, entry.getValue())) {
                if (entry.getValue() instanceof Collection) {
                    // object is statically typed Object, so this calls the contains overload
                    // rather than the intersection one, even when the actual value is a
                    // collection. For example the condition {type=[1,2]} against {type=2} passes,
                    // but against {type=[2]} it fails.
                    isInclude = include((Collection<?>) entry.getValue(), object);
                } else
                    isInclude = false;
            }
            if (!isInclude) {
                break;
            }
        }
        return isInclude;
    }

    /**
     * 检查distMap中的map值符合includeMap的条件、忽略distMap中不存在的key
     * @param includeMap 条件
     * @param distMap 匹配数据集合
     */
    public static boolean includeByIgn(Map<?, ?> includeMap, Map<?, ?> distMap) {
        if (includeMap == null || distMap == null) {
            return false;
        }
        boolean isInclude = true;
        for (Map.Entry<?, ?> entry : includeMap.entrySet()) {
            if (!distMap.containsKey(entry.getKey())) {
                continue;
            }
            Object object = distMap.get(entry.getKey());
            if (object != entry.getValue()) {
                if (entry.getValue() == null || object == null) {
                    isInclude = false;
                }
                else if (entry.getValue() instanceof Collection) {
                    isInclude = include((Collection<?>) entry.getValue(), object);
                } else if (entry.getValue() instanceof Comparable && object instanceof Comparable) {
                    // compareTo is used in place of equals here, so values that sort as equal but
                    // are not equals() still match; for example BigDecimal 1.0 and 1.00 match.
                    isInclude = ((Comparable<Object>)entry.getValue()).compareTo(object) == 0;
                }
                else {
                    isInclude = entry.getValue().equals(object);
                }
            }
            if (!isInclude) {
                break;
            }
        }
        return isInclude;
    }

    /**
     * 检查includes的collections中是否包含distObject
     */
    public static boolean include(Collection<?> includes, Object distObject) {
        // Relies on the collection's own contains, so a Set uses hashCode/equals and a List scans
        // its elements in order.
        return includes.contains(distObject);
    }

    /**
     * 检查includes的collections和destObjects集合是否存在交集
     */
    public static boolean include(Collection<?> includes, Collection<?> destObjects) {
        if (includes == null || destObjects == null) {
            return false;
        }
        boolean include = false;
        for (Iterator<?> iterator = destObjects.iterator(); !include && iterator.hasNext();) {
            include = includes.contains(iterator.next());
        }
        return include;
    }

    /**
     * 只考虑value为collection类型 合并
     */
    public static <K, V> Map<K, V> merge(Map<K, V> dest, Map<K, V> src) {
        if (dest == null || src == null || src.isEmpty()) {
            return dest;
        }
        for (Map.Entry<K, V> entry : src.entrySet()) {
            Object value = dest.get(entry.getKey());
            if (value == null) {
                dest.put(entry.getKey(), entry.getValue());
                continue;
            }
            if (value instanceof Collection && entry.getValue() instanceof Collection) {
                ((Collection)value).addAll((Collection) entry.getValue());
            }
        }
        return dest;
    }

    /**
     * Builds a new map of the entries whose keys are NOT in dest; for example src {a=1, b=2} with
     * dest [a] gives {b=2}. A null or empty src or dest returns the immutable empty map.
     */
    public static <K, V> Map<K, V> retainAll(Map<K, V> src, Collection<K> dest) {
        if (src == null || src.isEmpty() || dest == null || dest.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<K, V> _filter = Maps.newHashMapWithExpectedSize(src.size());
        for (Map.Entry<K, V> entry : src.entrySet()) {
            if (!dest.contains(entry.getKey())) {
                _filter.put(entry.getKey(), entry.getValue());
            }
        }
        return _filter;
    }

    /**
     * Compares by size and containment only, ignoring order and counts, so [a,a,b] and [a,b,b]
     * compare equal.
     */
    public static boolean equals(Collection value1, Collection value2) {
        if (value1 == value2) {
            return true;
        }
        if (value1 == null || value2 == null) {
            return false;
        }
        return value1.size() == value2.size() && value1.containsAll(value2);
    }

    /**
     * A null map counts as equal to an empty map or to another null map, and two non-null maps use
     * Map.equals.
     */
    public static boolean equals(Map<?, ?> value1, Map<?, ?> value2) {
        if (value1 == null || value2 == null) {
            return isEmpty(value1) && isEmpty(value2);
        }
        return value1.equals(value2);
    }

    public static boolean notEquals(Map<?, ?> value1, Map<?, ?> value2) {
        return !equals(value1, value2);
    }

    /**
     * Unboxes the list into a new array in list order. Null or empty input gives a zero-length
     * array.
     */
    public static int[] getBase(List<Integer> colls) {
        if (colls == null || colls.isEmpty()) {
            return new int[]{};
        }
        int[] _rows = new int[colls.size()];
        for (int i = 0, in = colls.size(); i < in; i++) {
            _rows[i] = colls.get(i);
        }
        return _rows;
    }

    public static <T> boolean checkIntersection(@NotNull Set<T> smallerSet, @NotNull Set<T> largerSet) {
        // smallerSet尽量为小的一个set，提高查找效率
        if (smallerSet.size() > largerSet.size()) {
            Set<T> temp = smallerSet;
            smallerSet = largerSet;
            largerSet = temp;
        }

        for (T element : smallerSet) {
            if (largerSet.contains(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first common element in the iteration order of the smaller set, or null when the
     * sets share none.
     */
    public static <T> T getIntersection(@NotNull Set<T> smallerSet, @NotNull Set<T> largerSet) {
        // smallerSet尽量为小的一个set，提高查找效率
        if (smallerSet.size() > largerSet.size()) {
            Set<T> temp = smallerSet;
            smallerSet = largerSet;
            largerSet = temp;
        }

        for (T element : smallerSet) {
            if (largerSet.contains(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Each key is an outer index and its set holds inner indexes. When dataIsRow is true the key
     * is a row and each run of consecutive columns becomes {key,key,first,last}; for example
     * {2=[5,6,7,9]} gives {2,2,5,7} and {2,2,9,9}. When it is false the key is a column, and runs
     * of two or more rows become {first,last,key,key}. Single cells are collected separately.
     */
    public static List<int[]> mergeContinuousRegions(Map<Integer, Set<Integer>> dataMap, boolean dataIsRow, boolean needMergeCol) {
        List<int[]> result = new ArrayList<>();
        List<int[]> cellResult = new ArrayList<>();

        // 提取并排序最外层的key
        List<Integer> sortedKeys = new ArrayList<>(dataMap.keySet());
        Collections.sort(sortedKeys);

        for (int keyIndex : sortedKeys) {
            Set<Integer> rowOrCol = dataMap.get(keyIndex);
            if (rowOrCol.isEmpty()) {
                continue;
            }
            // 将每个key对应的所有row数据提取并排序
            List<Integer> sortedDataList = new ArrayList<>(rowOrCol);
            Collections.sort(sortedDataList);

            // Both markers are set on the first element of every non-empty set, because empty sets
            // are skipped above.
            int firstData = -1;
            int prevData = -1;

            // 遍历第二层的列表，找到连续的区域
            for (int i = 0; i < sortedDataList.size(); i++) {
                int currData = sortedDataList.get(i);
                if (i == 0) {
                    firstData = currData;
                    prevData = currData;
                } else {
                    if (currData == prevData + 1) {
                        prevData = currData;
                    } else {
                        // 如果当前的row不是连续的，结束前一段的区域块
                        if (dataIsRow) {
                            result.add(new int[]{keyIndex, keyIndex, firstData, prevData});
                        } else {
                            // In column mode a one-row run is held back in cellResult, so that it
                            // can be joined with its horizontal neighbours later.
                            if (firstData != prevData) {
                                result.add(new int[]{firstData, prevData, keyIndex, keyIndex});
                            } else {
                                cellResult.add(new int[]{firstData, prevData, keyIndex, keyIndex});
                            }
                        }
                        // 开始下一段连续区域块的记录
                        firstData = currData;
                        prevData = currData;
                    }
                }
            }
            // 处理最后的数据区域块
            if (firstData != -1 && prevData != -1) {
                if (dataIsRow) {
                    result.add(new int[]{keyIndex, keyIndex, firstData, prevData});
                } else {
                    if (firstData != prevData) {
                        result.add(new int[]{firstData, prevData, keyIndex, keyIndex});
                    } else {
                        cellResult.add(new int[]{firstData, prevData, keyIndex, keyIndex});
                    }
                }
            }
        }

        if (!cellResult.isEmpty()) {
            if (!needMergeCol) {
                result.addAll(cellResult);
            } else {
                // 将独立的单独的单元格按照row进行排序
                cellResult.sort(Comparator.comparingInt(o -> o[0]));

                int firstRow = -1;
                int firstCol = -1;
                int prevCol = -1;
                for (int[] area : cellResult) {
                    int currRow = area[0];
                    int currCol = area[2];
                    // firstRow and firstCol are both -1 only before the first cell, so these two
                    // branches start the first run together.
                    if (firstRow == -1) {
                        firstRow = currRow;
                    }
                    if (firstCol == -1) {
                        firstCol = currCol;
                        prevCol = currCol;
                    } else {
                        // A new row always closes the open run, even when its column is adjacent.
                        if (currRow != firstRow) {
                            result.add(new int[]{firstRow, firstRow, firstCol, prevCol});
                            firstRow = currRow;
                            firstCol = currCol;
                            prevCol = currCol;
                            continue;
                        }
                        if (currCol != prevCol + 1) {
                            // 如果当前的列不是连续的，结束前一段的区域块
                            result.add(new int[]{firstRow, firstRow, firstCol, prevCol});
                            firstCol = currCol;
                        }
                        prevCol = currCol;
                    }
                }
                if (firstRow != -1 && firstCol != -1 && prevCol != -1){
                    result.add(new int[]{firstRow, firstRow, firstCol, prevCol});
                }
            }
        }
        // The sort is by first row only and is stable, so areas that share a row keep the order in
        // which they were added.
        result.sort(Comparator.comparingInt(o -> o[0]));
        return result;
    }

    // 纵向合并：按列范围分组后合并行连续的区域
    public static List<int[]> mergeRowAreas(List<int[]> areas) {
        if (areas == null || areas.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, List<int[]>> rowGroups = Maps.newLinkedHashMap();
        areas.forEach(area -> {
            int firstCol = area[2];
            int lastCol = area[3];
            List<int[]> rows = rowGroups.computeIfAbsent(firstCol + "-" + lastCol, f -> Lists.newLinkedList());
            rows.add(area);
        });

        List<int[]> mergeAreas = Lists.newLinkedList();
        rowGroups.values().forEach(_areas -> {
            mergeAreas.addAll(mergeRowsBySingleArea(_areas));
        });
        return mergeAreas;
    }

    /**
     * Extends the current area while the next one starts on the row just after its lastRow. For
     * example {1,2,0,3},{3,4,0,3},{6,6,0,3} become {1,4,0,3} and {6,6,0,3}.
     */
    private static List<int[]> mergeRowsBySingleArea(List<int[]> regionList) {
        if (isEmpty(regionList)) {
            return Collections.emptyList();
        }
        List<int[]> merges = Lists.newArrayListWithExpectedSize(regionList.size());

        int firstRow = -1;
        int lastRow = -1;
        int firstCol = -1;
        int lastCol = -1;
        boolean initArea = true;
        for (int[] region : regionList) {
            int _firstRow = region[0];
            int _lastRow = region[1];
            int _firstCol = region[2];
            int _lastCol = region[3];
            if (initArea) {
                initArea = false;
                firstRow = _firstRow;
                lastRow = _lastRow;
                firstCol = _firstCol;
                lastCol = _lastCol;
                continue;
            }
            // The column check also closes the current area when the input mixes column spans,
            // though mergeRowAreas passes only one span per group.
            if (firstCol != _firstCol || lastCol != _lastCol) {
                // 列范围不一样 直接作为下一段区域的开始
                merges.add(new int[]{firstRow, lastRow, firstCol, lastCol});
                firstRow = _firstRow;
                lastRow = _lastRow;
                firstCol = _firstCol;
                lastCol = _lastCol;
                continue;
            }
            // firstRow plus the row count equals lastRow + 1. Adding the row count of the new area
            // then sets lastRow to its _lastRow.
            if (_firstRow == firstRow + getRows(firstRow, lastRow)) {
                lastRow += getRows(_firstRow, _lastRow);
                continue;
            }
            merges.add(new int[]{firstRow, lastRow, firstCol, lastCol});
            firstRow = _firstRow;
            lastRow = _lastRow;
            firstCol = _firstCol;
            lastCol = _lastCol;
        }
        // Flushes the area still open after the loop; for non-empty input the first region always
        // set these values.
        if (firstRow != -1 && lastRow != -1 && firstCol != -1 && lastCol != -1){
            merges.add(new int[]{firstRow, lastRow, firstCol, lastCol});
        }
        return merges;
    }

    /**
     * Counts rows inclusively; for example rows 3 to 5 give 3.
     */
    private static int getRows(int firstRow, int lastRow) {
        return lastRow - firstRow + 1;
    }


}
