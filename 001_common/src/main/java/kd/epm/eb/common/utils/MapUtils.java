/*
 * Static helpers for maps of dimension keys to member sets: ordering by value, merging sets,
 * checking that one map is contained in another, and sizing or building member combinations.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class MapUtils {

	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueAsc(
			 Map<K, V> map) {
		// A LinkedHashMap keeps insertion order, so the result iterates in ascending value order;
		// for example {a=3, b=1, c=2} becomes {b=1, c=2, a=3}.
		Map<K, V> result = new LinkedHashMap<>();
		Stream<Map.Entry<K, V>> st = map.entrySet().stream();
		st.sorted(Comparator.comparing(e -> e.getValue())).forEach(e -> { Comparable c= result.put(e.getKey(), e.getValue());});
		return result;
	}

	/**
     * 合并map,并集
     * 
     * @param srcMap
     * @param tarMap
     */
    public static void mergeMap(Map<String, Set<String>> srcMap,Map<String, Set<String>> tarMap) {
        // Sets from srcMap are added into tarMap, which is changed in place; tarMap must be
        // non-null whenever srcMap has entries.
        if (srcMap == null || srcMap.isEmpty()) {
            return;
        }
        
        srcMap.forEach((k,v) ->{
        	Set<String> sets = tarMap.computeIfAbsent(k, val -> Sets.newHashSetWithExpectedSize(v.size()));
        	sets.addAll(v);
        	
        });
    }

    public static <K, V> boolean contains(Map<K, V> srcMap, Map<K, V> destMap) {
        if (srcMap == null || srcMap.isEmpty()){
            return true;
        }
        if (destMap == null || destMap.isEmpty()) {
            return false;
        }

        // Each source key must map to an equal value in destMap, checked first by identity and
        // then with equals; {a=1} is contained in {a=1, b=2}, and an empty source is contained in
        // anything.
        for (Map.Entry<K, V> entry : srcMap.entrySet()) {
            V value = destMap.get(entry.getKey());
            if (value != entry.getValue()) {
                if (value == null || !value.equals(entry.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

	public static BigInteger calcDescartes(Map<String, Set<String>> memberMap) {
    	// The result is the product of set sizes, so sizes 2, 3 and 4 give 24, an empty map gives
    	// 1 and any empty set gives 0; BigInteger keeps large products from overflowing.
    	BigInteger sum=BigInteger.ONE;
    	for(Set<String> members:memberMap.values()) {
    		 sum =sum.multiply(BigInteger.valueOf(members.size()));
    	}
		return sum;
	}


	public static Map<String, Set<String>> relRowToMap(List<String[]> leftRelRowList, List<String> relDims) {
        Map<String, Set<String>> relMap = Maps.newHashMapWithExpectedSize(relDims.size());
        
        for(String relDim : relDims) {
        	relMap.put(relDim, new HashSet<>(10));
        }

		// Position i in each row goes into the set of relDims.get(i), so duplicate values
		// collapse; a row longer than relDims throws IndexOutOfBoundsException.
		for(String[] row : leftRelRowList) {
			for(int i = 0; i < row.length; i++) {
				relMap.get(relDims.get(i)).add(row[i]);
			}
		}
		return relMap;
	}
}
