/*
 * Forwards a dialog request to DialogboxManager.showDialog and passes null for its last two
 * arguments.
 */
package com.taltavik.riextensions.platformUtilities;

import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;

/**
 * Platform calls the web views make.
 */
public class PlatformUtilities {
    public static void showDialog(int id, String title, String message, String[] buttons) {
        DialogboxManager.showDialog(id, title, message, buttons, null, null);
    }
}
