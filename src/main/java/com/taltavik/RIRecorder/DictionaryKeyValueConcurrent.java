/*
 * Wraps a ConcurrentHashMap in a generic dictionary whose methods hand calls straight to the map
 * and cast results back to V. The snapshot methods copy keys or values into new arrays.
 */
package com.taltavik.RIRecorder;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent<K, V> {
    public ConcurrentHashMap map = new ConcurrentHashMap();

    public DictionaryKeyValueConcurrent() {
    }

    public void clear() {
        this.map.clear();
    }

    public V get(K k) {
        return (V) this.map.get(k);
    }

    public Object[] getSortedKeys() {
        // The TreeMap copy sorts keys by natural ordering, so keys must be mutually Comparable or
        // this throws ClassCastException.
        Iterator it = new TreeMap(this.map).keySet().iterator();
        Object[] objArr = new Object[this.map.size()];
        int i2 = 0;
        while (it.hasNext()) {
            objArr[i2] = it.next();
            i2++;
        }
        return objArr;
    }

    public void put(K k, V v) {
        // ConcurrentHashMap allows neither null keys nor null values, so passing either throws
        // NullPointerException.
        this.map.put(k, v);
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    public boolean containsKey(K k) {
        return this.map.containsKey(k);
    }

    public V getOrDefault(K k, V defaultValue) {
        // Stored values are never null, so defaultValue comes back only when the key is absent.
        return (V) this.map.getOrDefault(k, defaultValue);
    }

    public V remove(K k) {
        return (V) this.map.remove(k);
    }

    // Keys and values come in the map's iteration order, so the two match while the map is unchanged.
    public Object[] keys() {
        return snapshot(true);
    }

    public Object[] values() {
        return snapshot(false);
    }

    private Object[] snapshot(boolean keys) {
        java.util.ArrayList<Object> out = new java.util.ArrayList<>();
        // The entry-set iterator is weakly consistent: concurrent changes may or may not appear,
        // and it never throws ConcurrentModificationException.
        for (Object e : this.map.entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) e;
            out.add(keys ? entry.getKey() : entry.getValue());
        }
        return out.toArray();
    }
}
