/*
 * Contract between shared game code and each platform backend. It covers app lifecycle, base64,
 * preference and object storage, purchases, text input, recording uploads, the progress spinner
 * and device info.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

/**
 * Platform hooks each backend implements; PlatformService calls logError, getDeviceId and
 * showProgressSpinner on them.
 */
public interface PlatformUtilities {
    void restartGame();

    byte[] decodeBase64(String text);

    void clearPreferences();

    void initPlatform();

    void openStorePage();

    float getTotalRamGb();

    void hideProgressSpinner();

    String getAppName();

    void saveObject(Object object, String key);

    boolean listPngFiles(String folder, ArrayList fileHandles, boolean recursive);


    /**
     * Its result fills the device field of queued error reports.
     */
    String getDeviceId();


    /**
     * Reached through PlatformService.logException, which prints anything thrown here instead of
     * passing it on.
     */
    void logError(String title, Throwable t);

    void scheduleRecordingUpload(int delaySeconds, String url, String requestParams, long maxUploadBytes);

    String getVersionCode();

    Object loadObject(String key);


    void setGameView(Object gameView);

    Array getPurchases();

    void cancelRecordingUploads();

    void requestTextInput(int messageId, String title);


    void invalidateGameView();

    void restorePurchases();

    boolean isConnected();


    String encodeBase64(byte[] data);

    /**
     * setNativeSetting passes its width and height as x and y.
     */
    void showProgressSpinner(int x, int y);

    int getSoundDurationMillis(final String path);

    // Quits the application.
    void exitGame();




}
