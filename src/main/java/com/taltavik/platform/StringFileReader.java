/*
 * Opens a bundled asset as UTF-8 text and sets it as the inherited reader, so FileReader's reading
 * works on asset files; a leading slash is dropped first.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class StringFileReader extends FileReader {

    public StringFileReader(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        reader = new BufferedReader(new InputStreamReader(AssetsBundleManager.resolveFileHandle(path).read(), StandardCharsets.UTF_8));
    }
}
