package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

/**
 * Platform hooks each backend implements; PlatformService calls logError, getDeviceId and
 * setScreenSize on them.
 */
public interface PlatformUtilities {
    void initialize();

    byte[] readAssetBytes(String filename);

    void onResume();

    void onPause();

    void onDestroy();

    float getVolume();

    void hideKeyboard();

    String getAppName();

    /**
     * Stored under key so loadObject with the same key can return it.
     */
    void saveObject(Object cgdata, String key);

    boolean sendRequest(String url, ArrayList headers, boolean parallelRequest);


    String getDeviceId();


    void logError(String title, Throwable t);

    void recordEvent(int eventId, String label, String value, long count);

    String getLocale();

    Object loadObject(String key);


    void releaseObject(Object object);

    Array getPurchases();

    void requestReview();

    void setProperty(int targetView, String value);


    void openStore();

    void restorePurchases();

    boolean isConnected();


    String encodeBase64(byte[] data);

    void setScreenSize(int width, int height);

    int getResourceId(final String file_name);

    // Quits the application.
    void exitGame();




}
