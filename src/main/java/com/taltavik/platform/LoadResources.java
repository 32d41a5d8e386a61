/*
 * Reads text assets and parses "key;value" files into dictionaries. Paths may begin with "/",
 * which is stripped before they are resolved through AssetsBundleManager. loadKeyValueFile reads
 * its text through readFileText, which in turn reads the stream through readChunk, and then splits
 * it into lines and fields. The preload methods write to local files instead of reading.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;

import java.io.IOException;
import java.io.InputStream;

public class LoadResources {
    public static DictionaryKeyValue cache = null;

    /**
     * Writes resourceName as the whole content of the local file named className, replacing
     * anything already in it.
     */
    public static void preloadAsset(String className, String resourceName) {
        FileHandle file = Gdx.files.local(className);
        file.writeString(resourceName, false);
    }

    /**
     * The flag is passed as writeString's append argument, so true adds resourceName to the end of
     * the file and false replaces the file.
     */
    public static void preloadAssetWithFlag(String className, String resourceName, boolean displayGraphics) {
        FileHandle file = Gdx.files.local(className);
        file.writeString(resourceName, displayGraphics);
    }

    public static boolean existsInBundle(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        return AssetsBundleManager.resolveFileHandle(path).exists();
    }

    /**
     * Returns a cached dictionary when cache holds one for filePath; this method only reads cache
     * and never stores the result it builds.
     */
    public static DictionaryKeyValue loadKeyValueFile(String filePath) {
        String string_buffer;
        if (cache != null && cache.get(filePath) != null)
            return (DictionaryKeyValue) cache.get(filePath);

        DictionaryKeyValue kv = new DictionaryKeyValue();

        try {
            // An IOException is logged and treated as empty text, so parsing goes on with no
            // lines.
            string_buffer = readFileText(filePath);
        } catch (IOException e1) {
            Debug.logInfo("Crash on searching for " + filePath);
            e1.printStackTrace();
            string_buffer = "";
        }
        string_buffer = string_buffer.replace("\r", "").trim();

        String[] lines = Utility.splitToArray(string_buffer, "\n");


        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            // Lines starting with "//" are skipped; a line needs at least one ";" to count, and
            // fields after the second are ignored.
            if (!line.startsWith("//")) {
                String[] words = Utility.splitString(line, ";");

                if (words.length > 1) {
                    String key = words[0].trim();
                    String val = words[1].trim();

                    // A trailing "//" comment is cut from the value; for example "speed; 12 //
                    // fast" gives key "speed" and value "12".
                    if (val.contains("//")) {

                        val = Utility.splitString(val, "//")[0].trim();
                    }
                    kv.put(key, val);
                }
            }
        }

        return kv;
    }

    /**
     * Returns null without reading when AssetsBundleManager reports the asset as unavailable.
     */
    public static String readFileText(String fileName) throws IOException {

        if (fileName.startsWith("/")) fileName = fileName.substring(1);

        if (AssetsBundleManager.isAssetUnavailable(fileName)) return null;

        FileHandle file = AssetsBundleManager.resolveFileHandle(fileName);


        short ss = 64;
        Debug.log("Loading..." + fileName, ss);
        InputStream is = file.read();

        String content = "";
        byte[] chunk = null;
        // Each chunk of up to 1000 bytes is turned into a String separately with the platform
        // default charset and appended in order.
        while ((chunk = readChunk(is)) != null) {
            content += new String(chunk);
        }
        return content;
    }

    /**
     * Reads a whole text file, given by an absolute path or by an asset path.
     */
    public static String readText(String path) {
        // Absolute paths are read straight from the file system; any other path is resolved
        // through the asset bundles, and the text is read as UTF-8.
        FileHandle file = new java.io.File(path).isAbsolute() ? Gdx.files.absolute(path) : AssetsBundleManager.resolveFileHandle(path);
        return file.readString("UTF-8");
    }

    /**
     * Reads up to 1000 bytes and returns them in an array of the exact length read; a read of 0 or
     * -1 bytes returns null, which ends the loop in readFileText.
     */
    public static byte[] readChunk(InputStream is) throws IOException {
        byte[] buffer = new byte[1000];
        int bytesRead = 0;
        bytesRead = is.read(buffer, 0, 1000);

        if (bytesRead == 0 || bytesRead == -1)
            return null;

        byte[] chunk = new byte[bytesRead];
        System.arraycopy(buffer, 0, chunk, 0, bytesRead);

        return chunk;
    }
}
