/*
 * Thin subclass: the constructor hands both values to the parent, and the getters read its p1 and
 * p2 fields directly.
 */
package kd.epm.eb.common.model;

/**
 * 键值对：与 kd.epm.eb.common.Pair 相同的二元组，以 key（p1）、value（p2）读取。
 */
public class Pair<K, V> extends kd.epm.eb.common.Pair<K, V> {

    private static final long serialVersionUID = 1L;

    public Pair(K key, V value) {
        super(key, value);
    }

    public K getKey() {
        return p1;
    }

    public V getValue() {
        return p2;
    }
}
