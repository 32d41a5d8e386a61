/*
 * Callback that refreshAndNotify invokes on every registered camera listener.
 */
package com.taltavik.gamemanager.camera;

public interface CameraEventListerner {
    void onCameraEvent();
}
