/*
 * Desktop version of the game's platform hooks. Saved objects live only in memory, sound lengths
 * come from a shipped CSV at init, and store, purchase, spinner and upload requests get no-ops or
 * log lines. Connectivity is tested with a short HTTP request. initPlatform runs as one of the
 * game's init stages: it bumps GameGDX.instance.initStage and defers the backend config fetch by
 * reposting a runnable each frame until that counter passes 4. getAppName and getVersionCode read
 * DesktopStub.appInfo and fall back to fixed values while it is null.
 */
package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.taltavik.DesktopStub;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;

import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;

/**
 * The desktop side of the platform hooks. Each does what its callers need on the desktop (see
 * PlatformUtilitiesAndroid for the Android side).
 */
public class PlatformUtilitiesDesktop implements PlatformUtilities {
    /**
     * Held in memory only, so saveObject/loadObject pairs last for one run; a later save under the
     * same key replaces the earlier one.
     */
    public HashMap<String, Object> savedObjects = new HashMap<>();
    /**
     * Sound path to length in milliseconds, filled once by initPlatform and read by
     * getSoundDurationMillis.
     */
    public HashMap<String, Integer> audioDurations = new HashMap<>();

    @Override
    public void restartGame() {
        // The debug wipe restarts the game; on the desktop it quits and is started again by hand.
        exitGame();
    }

    @Override
    public byte[] decodeBase64(String text) {
        return Base64.getDecoder().decode(text);
    }

    @Override
    public void clearPreferences() {
    }

    @Override
    public void initPlatform() {
        // The desktop extension init: app info from the Android manifest, then the backend config.
        ExtensionManager.startSession();
        DesktopStub.readAppInfo();
        // the sound lengths, each line "path;duration in ms"
        for (String line : Gdx.files.internal("audioDurationMapping.csv").readString().split("\n")) {
            String[] split = line.trim().split(";");
            // A line that does not split into exactly two fields, such as a blank one, is skipped;
            // a non-numeric duration throws NumberFormatException out of initPlatform. For example
            // "sfx/hit.ogg;420" maps sfx/hit.ogg to 420.
            if (split.length == 2) audioDurations.put(split[0], Integer.parseInt(split[1]));
        }
        // The config request reads the extension platform and the bundle manager, which the game
        // sets up in its next init stage, so it starts once that stage is done.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Each run before the stage is done posts itself again for the next frame, so the
                // fetch happens on the first frame where initStage exceeds 4.
                if (GameGDX.instance.initStage <= 4) Gdx.app.postRunnable(this);
                else DesktopStub.fetchBackendConfig();
            }
        });
        // Runs at once, before the posted runnable ever does, so the game's init moves on to its
        // next stage first.
        GameGDX.instance.initStage++;
    }

    @Override
    public void openStorePage() {
        Debug.log("store page is not available on the desktop");
    }

    @Override
    public float getTotalRamGb() {
        // total RAM in GB, as on Android
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / (1024f * 1024f * 1024f);
    }

    @Override
    public void hideProgressSpinner() {
    }

    @Override
    public String getAppName() {
        return DesktopStub.appInfo != null ? DesktopStub.appInfo.appName : "";
    }

    @Override
    public void saveObject(Object object, String key) {
        savedObjects.put(key, object);
    }

    @Override
    public boolean listPngFiles(String folder, ArrayList fileHandles, boolean recursive) {
        FileHandle local = Gdx.files.local("assets_bundles_extracted/" + folder);
        // Bundle contents extracted to local storage win over the internal assets of the same
        // folder; subfolders are always walked whatever recursive says, and the result is always
        // false.
        collectPngFiles(local.exists() ? local : Gdx.files.internal(folder), fileHandles);
        return false;
    }

    public void collectPngFiles(FileHandle folder, ArrayList fileHandles) {
        for (FileHandle file : folder.list()) {
            if (file.isDirectory()) {
                collectPngFiles(file, fileHandles);
            } else if (file.extension().contains("png")) {
                fileHandles.add(file);
            }
        }
    }

    @Override
    public String getDeviceId() {
        // The OS name, so every machine on the same OS reports the same id.
        return System.getProperty("os.name");
    }

    @Override
    public void logError(String title, Throwable t) {
        // Debug.logException takes an Exception, so an Error or other Throwable is wrapped as the
        // cause of a new one.
        Debug.logException(title, t instanceof Exception ? (Exception) t : new Exception(t));
    }

    @Override
    public void scheduleRecordingUpload(int delaySeconds, String url, String requestParams, long maxUploadBytes) {
        Debug.log("background recording upload is not scheduled on the desktop");
    }

    @Override
    public String getVersionCode() {
        return DesktopStub.appInfo != null ? DesktopStub.appInfo.versionCode : "0";
    }

    @Override
    public Object loadObject(String key) {
        return savedObjects.get(key);
    }

    @Override
    public void setGameView(Object gameView) {
    }

    @Override
    public Array getPurchases() {
        return new Array();
    }

    @Override
    public void cancelRecordingUploads() {
    }

    @Override
    public void requestTextInput(int messageId, String title) {
        // no text field on the desktop: the request is answered with an empty text
        GameGDX.instance.dispatchMessage(messageId, "");
    }

    @Override
    public void invalidateGameView() {
    }

    @Override
    public void restorePurchases() {
    }

    @Override
    public boolean isConnected() {
        // connected when the game's server (the serverUrl setting) answers
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("serverUrl")).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            // Any HTTP status, error codes included, counts as connected; only a failure to
            // connect or read within 2 seconds each, or an unset serverUrl property, gives false.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    @Override
    public void showProgressSpinner(int x, int y) {
    }

    @Override
    public int getSoundDurationMillis(String fileName) {
        // a sound's length in ms, from the lengths the project ships (as on Android); -1 for one it
        // doesn't list
        Integer duration = audioDurations.get(fileName.replace('\\', '/').replaceAll("^/|/$", ""));
        return duration == null ? -1 : duration;
    }

    @Override
    public void exitGame() {
        Gdx.app.exit();
    }
}
