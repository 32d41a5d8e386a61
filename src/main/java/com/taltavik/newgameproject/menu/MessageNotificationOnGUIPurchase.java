/*
 * Holds one shared purchase message as static state. A purchase that completes off the GUI thread
 * calls request. The view later checks pendingShow and calls show to open a platform OK dialog
 * with the shared title and the latest text.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.PlatformService;

/**
 * The "purchase done" message of the menus. A purchase finished off the GUI thread sets
 * pendingShow, and the view shows the message on its next update.
 */
public class MessageNotificationOnGUIPurchase {
    public static boolean pendingShow;
    public static String title = "Purchase Successful";
    public static String message = "Your item has been added.";

    /**
     * Overwrites any earlier text. If two purchases land before the view checks, only the second
     * text is shown.
     */
    public static void request(String text) {
        message = text;
        pendingShow = true;
    }

    /**
     * Leaves pendingShow as it is, so clearing the flag is up to the caller.
     */
    public static void show() {
        PlatformService.showOkDialog(title, message);
    }
}
