package com.norrolio.testamcatlib.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap whose entries can also be read by their insertion position.
 */
public class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Key at the given position, or null when the position is out of range.
     */
    public K getKey(int position) {
        Map.Entry<K, V> entry = getEntry(position);
        return entry == null ? null : entry.getKey();
    }

    /**
     * Value at the given position, or null when the position is out of range.
     */
    public V getValue(int position) {
        Map.Entry<K, V> entry = getEntry(position);
        return entry == null ? null : entry.getValue();
    }

    private Map.Entry<K, V> getEntry(int position) {
        if (position < 0 || position >= size()) {
            return null;
        }
        Iterator<Map.Entry<K, V>> iterator = entrySet().iterator();
        for (int i = 0; i < position; i++) {
            iterator.next();
        }
        return iterator.next();
    }
}
