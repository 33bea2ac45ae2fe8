/*
 * Small helpers that build lists, split a list by a condition, and collect streams into maps that
 * keep insertion order.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Lambda 与流的常用写法
 */
public class LambdaUtils {

    /**
     * 取 supplier 的结果，便于把一段计算写成表达式
     */
    public static <T> T get(Supplier<T> supplier) {
        return supplier.get();
    }

    /**
     * 长度为 size 的列表，第 i 个元素为 function(i)
     */
    public static <T> List<T> getList(int size, Function<Integer, T> function) {
        // A size of 0 gives an empty list; a negative size throws IllegalArgumentException from
        // the ArrayList constructor.
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(function.apply(i));
        }
        return list;
    }

    /**
     * 按条件把列表分为两部分：左为满足条件的，右为不满足的，各保持原顺序
     */
    public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(List<T> list, Predicate<T> predicate) {
        List<T> matched = new ArrayList<>(16);
        List<T> notMatched = new ArrayList<>(16);
        // A null list yields two empty lists rather than an exception.
        if (list != null) {
            for (T item : list) {
                (predicate.test(item) ? matched : notMatched).add(item);
            }
        }
        return Pair.of(matched, notMatched);
    }

    /**
     * 收集为保持顺序的 LinkedHashMap；键重复时后者覆盖前者
     */
    public static <T, K, V> Collector<T, ?, Map<K, V>> toLinkedHashMap(Function<? super T, ? extends K> keyMapper,
                                                                      Function<? super T, ? extends V> valueMapper) {
        // The merge function keeps the later value, and LinkedHashMap::new keeps keys in
        // first-seen order. A null value still throws NullPointerException, as with any
        // Collectors.toMap.
        return Collectors.toMap(keyMapper, valueMapper, (a, b) -> b, LinkedHashMap::new);
    }

    /**
     * 按键分组，组的顺序为键首次出现的顺序
     */
    public static <T, K> Collector<T, ?, Map<K, List<T>>> groupingLinkedHashMapBy(Function<? super T, ? extends K> classifier) {
        // Within each group, elements keep stream order. Example: a, b, a2 grouped by first letter
        // gives a -> [a, a2], b -> [b].
        return Collectors.groupingBy(classifier, LinkedHashMap::new, Collectors.toList());
    }
}
