/*
 * Supplies the session clock and the data store for analytics uploads: sessionTimeStamp is fixed
 * when the class loads, the store is always empty, removal does nothing, and dataEncoder returns
 * its input unchanged. splitData cuts a payload into pieces for upload.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.util.ArrayList;

/**
 * Stand-in for the RI analytics agent: it keeps no event store, so there is never data to upload.
 */
public class RIAnalyticsAgent {
    public interface DataEncoder {
        String encode(String data);
    }

    public static final long sessionTimeStamp = System.currentTimeMillis();

    public static DataEncoder dataEncoder = new DataEncoder() {
        @Override
        public String encode(String data) {
            return data;
        }
    };

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getSessionTimeStamp() {
        return sessionTimeStamp;
    }

    public static String getStoredData() {
        return "";
    }

    public static void removeUploadedData(String uploadedData, boolean isEncrypted) {
    }

    /**
     * Cuts the data into at most maxChunks pieces of at most maxSize characters each, from the
     * start; what does not fit is left for a later upload.
     */
    public static String[] splitData(String data, int maxSize, int maxChunks) {
        ArrayList<String> chunks = new ArrayList<>();
        int start = 0;
        // A maxChunks of 0 or less is treated as 1. Example: 250 characters, maxSize 100,
        // maxChunks 2 gives characters 0–99 and 100–199, and the last 50 are left over.
        while (start < data.length() && chunks.size() < Math.max(1, maxChunks)) {
            int end = Math.min(data.length(), start + maxSize);
            chunks.add(data.substring(start, end));
            start = end;
        }
        // Empty data gives an array holding one null, never an empty array.
        if (chunks.isEmpty()) chunks.add(null);
        return chunks.toArray(new String[0]);
    }
}
