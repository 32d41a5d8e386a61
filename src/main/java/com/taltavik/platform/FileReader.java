/*
 * Reads text map lines from reader, which its creator must set; BinaryFileReader overrides both
 * methods with its own stream.
 */
package com.taltavik.platform;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a map file line by line; readLine gives null at the end.
 */
public class FileReader {
    public BufferedReader reader;

    public String readLine() throws IOException {
        return reader.readLine();
    }

    public void close() throws IOException {
        reader.close();
    }
}
