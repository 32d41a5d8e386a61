/*
 * Name table shared by the data containers. Each new resource name takes the next free slot in
 * metaData, and cachedIndex maps the name back to that slot. Containers store slot plus 1 per
 * frame and read the name back with getMetaData. maxInstances keeps the highest count given to
 * setOccurrence for each slot, and once the fixed capacity is full, new names are not registered.
 */
package com.taltavik.RIRecorder.dataContainers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class MetaDataContainer implements Serializable {
    private static final long serialVersionUID = 7029685098267757690L;
    protected HashMap<String, Integer> cachedIndex;
    public int currentIndex;
    public String[] metaData;
    public short[] maxInstances;
    public String name;


    public MetaDataContainer(int capacity, String containerUUID) {
        this.name = containerUUID;
        metaData = new String[capacity];
        maxInstances = new short[capacity];
        cachedIndex = new HashMap<>();
    }

    /**
     * Resets names and lookup, but maxInstances keeps its values.
     */
    public void clear() {
        Arrays.fill(metaData, null);
        cachedIndex.clear();
        currentIndex = 0;
    }

    /**
     * Returns -1 when the name was never registered, including when the table was full.
     */
    public int getCachedIndex(String resourcePath) {
        return cachedIndex.containsKey(resourcePath) ? cachedIndex.get(resourcePath) : -1;
    }

    public String getMetaData(int resourceIndex) {
        return metaData[resourceIndex];
    }

    public void recordMetaData(String resource) {
        if (currentIndex < metaData.length) {
            metaData[currentIndex] = resource;
            cachedIndex.put(resource, currentIndex);
            currentIndex++;
        }
    }

    /**
     * Returns null if writing fails.
     */
    public byte[] serialize() {
        byte[] data = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException ignored) {
            }
        }
        return data;
    }

    public void serializeLinear(ObjectOutputStream objectOutputStream) {
        try {
            objectOutputStream.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The name must be registered: an unknown name gives index -1 and an out-of-bounds access.
     * Only the largest value is kept, so 3 then 2 leaves 3.
     */
    public void setOccurrence(String resourceName, int val) {
        int index = getCachedIndex(resourceName);
        if (maxInstances[index] < val) {
            maxInstances[index] = (short) val;
        }
    }
}
