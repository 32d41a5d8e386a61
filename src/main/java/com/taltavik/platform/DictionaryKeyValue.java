/*
 * Wraps one raw HashMap behind a generic facade: values go in as Object and come back cast to V
 * unchecked, so a wrong type only shows up where the caller uses the result. Every method
 * delegates straight to the public map field, so code that touches map directly sees the same
 * entries. keys() and values() follow HashMap iteration order, not insertion order.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.Utility;
import java.util.HashMap;
import java.util.Iterator;

public class DictionaryKeyValue<K, V> {
    public HashMap map;
    public boolean ordered = true;

    public DictionaryKeyValue() {
        this.map = new HashMap();
    }


    public void put(Object key, Object value) {
        if(!map.containsKey(key)) {}

        map.put(key, value);

    }

    public V get(Object key) {
        return (V) this.map.get(key);

    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    /**
     * Copies the values into an array sized to the map's current size, in HashMap iteration order;
     * an empty map gives a zero-length array.
     */
    public Object[] values() {
        Iterator<Object> iter = map.values().iterator();
        Object[] objArr = new Object[map.size()];

        int i = 0;
        while (iter.hasNext()) {
            if (i >= objArr.length) {
                objArr = Utility.growObjectArray(objArr, 1);
            }
            objArr[i++] = iter.next();
        }
        return objArr;
    }

    public void clear() {
        this.map.clear();

    }

    public com.taltavik.platform.Iterator keyIterator() {
        return new com.taltavik.platform.Iterator<>(this.map.keySet().iterator());
    }

    /**
     * Tests containsKey rather than null, so a key stored with a null value returns null, not
     * defaultValue.
     */
    public V getOrDefault(Object key, V defaultValue) {
        if (!map.containsKey(key)) return defaultValue;
        return (V) map.get(key);
    }

    public V remove(Object key) {
        return (V) map.remove(key);
    }

    public boolean contains(Object value) {
        return map.containsValue(value);
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; otherwise returns the
     * value's toString().
     */
    public String getString(Object key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public com.taltavik.platform.Iterator valueIterator() {
        return new com.taltavik.platform.Iterator<>(this.map.values().iterator());
    }

    public void deallocate() {
        map.clear();
    }

}
