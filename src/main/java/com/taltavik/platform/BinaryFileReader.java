/*
 * Reads a binary map through the FileReader interface, one writeUTF record per readLine.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the binary form of a map: the lines of the text form, each written with
 * DataOutputStream.writeUTF.
 */
public class BinaryFileReader extends FileReader {
    public DataInputStream input;

    public BinaryFileReader(String path) {
        // Asset paths are resolved without a leading slash, so "/maps/a.bin" and "maps/a.bin" open
        // the same file.
        if (path.startsWith("/")) path = path.substring(1);
        input = new DataInputStream(new BufferedInputStream(AssetsBundleManager.resolveFileHandle(path).read()));
    }

    @Override
    public String readLine() throws IOException {
        try {
            return input.readUTF();
        } catch (EOFException e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
