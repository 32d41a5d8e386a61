/*
 * Saves a value through Storage under one headless app, exits it, then starts a second app on the
 * same preferences folder and reads the value back. Storage keeps static state, so resetStatic()
 * runs after each app starts, dropping anything kept from the previous one.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class StorageTest {

    static HeadlessApplication start(File prefsDir) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = prefsDir.getAbsolutePath() + "/";
        return new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }

    @Test
    public void aValueSavedAsTheGameDoesIsReadBackAfterANewLoad() throws Exception {
        File prefsDir = Files.createTempDirectory("storage").toFile();
        HeadlessApplication first = start(prefsDir);
        Storage.resetStatic();
        // Saving only marks the store dirty; the write happens in save().
        Storage.saveValue("launchCount", "7");
        // GameGDX.render writes the store once a frame when it is dirty
        if (Storage.dirty) {
            Storage.save();
        }
        first.exit();

        // a new app has its own preferences cache, so the value must come from disk
        HeadlessApplication second = start(prefsDir);
        Storage.resetStatic();
        // The default "0" would come back if the value had not been written to disk.
        assertEquals("7", Storage.getValue("launchCount", "0"));
        second.exit();
    }
}
