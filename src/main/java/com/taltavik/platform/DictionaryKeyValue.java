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

    public Object get(Object key) {
        return this.map.get(key);

    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    public Object[] values() {
        Iterator<Object> iter = map.values().iterator();
        Object[] objArr = new Object[map.size()];

        int i = 0;
        while (iter.hasNext()) {
            if (i >= objArr.length) {
                objArr = Utility.expandArray(objArr, 1);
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


}
