/*
 * Compresses and decompresses whole byte arrays in memory, using GZIP streams that read from and
 * write to byte-array buffers. Each method catches its own failures, prints the stack trace and
 * reports the failure through its return value instead of throwing.
 */
package com.taltavik.RIRecorder.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This utility class can be used to compress and decompress data using GZIP.
 *
 */
public class GzipUtils {

    // decompress the given array of bytes
    public static byte[] gunzip(byte[] data) {
        // Reads the decompressed bytes in 256-byte chunks and appends each chunk to the output
        // buffer until read returns -1. Input that is not valid GZIP causes an IOException, so the
        // method then returns null instead of an array.
        try {
            ByteArrayOutputStream bos;
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            InputStream gzipis = new GZIPInputStream(bis);

            byte[] buffer = new byte[256];
            int n;
            bos = new ByteArrayOutputStream();
            while ((n = gzipis.read(buffer)) >= 0) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // compress the array of bytes
    public static byte[] gzip(byte[] inputData) {
        byte[] compressedData;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            OutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

            gzipOutputStream.write(inputData);
            // Closing the GZIP stream finishes it and writes the remaining compressed data and the
            // trailer. It must happen before toByteArray, or the result would be an incomplete
            // GZIP stream.
            gzipOutputStream.close();
            byteArrayOutputStream.close();
            compressedData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null inputData that write rejects, gives an empty array.
            // gunzip gives null on failure instead.
            compressedData = new byte[0];
        }
        return compressedData;
    }

}
