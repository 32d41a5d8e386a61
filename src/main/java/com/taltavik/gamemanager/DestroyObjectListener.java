/*
 * Callback contract for being notified when a GameObject is destroyed.
 */
package com.taltavik.gamemanager;

public interface DestroyObjectListener {
    void onObjectDestroyed(GameObject gameObject);
}
