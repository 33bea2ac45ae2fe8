/*
 * Splits a list into fixed-size batches, each copied into its own ArrayList.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据对象集合工具。
 */
public class DynamicObjectUtils {

    /**
     * 按每批 batchSize 个把列表依次切成若干批，例如 5 个、每批 2 个得 [a,b]、[c,d]、[e]。空列表得 0 批。
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T>[] getBatchObjects(List<T> objects, int batchSize) {
        if (objects == null || objects.isEmpty()) {
            return new List[0];
        }
        // A batchSize of zero or less yields a single batch holding every element.
        int size = batchSize <= 0 ? objects.size() : batchSize;
        // Ceiling division: 5 elements with size 2 give (5 + 2 - 1) / 2 = 3 batches.
        int count = (objects.size() + size - 1) / size;
        List<T>[] batches = new List[count];
        for (int i = 0; i < count; i++) {
            batches[i] = new ArrayList<>(objects.subList(i * size, Math.min(objects.size(), (i + 1) * size)));
        }
        return batches;
    }
}
