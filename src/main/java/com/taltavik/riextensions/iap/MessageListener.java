/*
 * A single callback that receives a title and a message text.
 */
package com.taltavik.riextensions.iap;

/**
 * Shows the store's messages (purchase results) to the player.
 */
public interface MessageListener {
    void onMessage(String title, String message);
}
