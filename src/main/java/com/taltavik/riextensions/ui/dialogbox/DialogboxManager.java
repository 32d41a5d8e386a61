/*
 * Sends a message dialog to the native Android dialog when ExtensionManager.activity is set, and
 * to PlatformService otherwise.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * Shows the extension layer's message dialogs: a native dialog when there is an Android activity,
 * otherwise the game's own dialog box. The button listener arguments are passed by no caller and
 * are not used; every button closes the dialog.
 */
public class DialogboxManager {
    public static void showDialog(int id, String title, String message, String[] buttons, Object listener, Object data) {
        if (ExtensionManager.activity != null) {
            AndroidDialogbox.show(ExtensionManager.activity, id, title, message, buttons);
        } else {
            // The same id, title, message and buttons reach both paths; this path is given null
            // where a listener could go.
            PlatformService.showDialog(id, title, message, buttons, null);
        }
    }
}
