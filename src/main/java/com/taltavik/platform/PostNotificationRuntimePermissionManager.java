/*
 * Shows the notification permission prompt at most once, recorded in Storage.
 * requestPermissionIfNeeded gets the level just cleared and checks, in order, the platform and SDK
 * level, the level threshold, the stored flag and the current grant before asking. Every failure
 * is logged and swallowed.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Asks for Android 13's notification permission once, after the player clears the level the
 * remote config names. The answer comes back through GameManager.onActivityResult with
 * requestCode.
 */
public class PostNotificationRuntimePermissionManager {
    public static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";
    public static int requestCode = 7301;
    /**
     * The level number after which to ask; null asks after the first level.
     */
    public static String permissionCondition;

    public static void setPermissionCondition(String condition) {
        permissionCondition = condition;
    }

    public static void requestPermissionIfNeeded(int clearedLevel) {
        try {
            if (!PlatformService.isAndroid() || android.os.Build.VERSION.SDK_INT < 33) return;
            // Example: condition "3" makes clearing level 2 return and clearing level 3 go on;
            // text that is not an integer throws, and the catch logs it without asking.
            int askLevel = permissionCondition == null || permissionCondition.trim().equals("") ? 1 : Integer.parseInt(permissionCondition.trim());
            if (clearedLevel < askLevel) return;
            if (Storage.getValue("postNotificationAsked", "false").equals("true")) return;
            android.app.Activity activity = (android.app.Activity) ExtensionManager.activity;
            if (activity.checkSelfPermission(PERMISSION) == android.content.pm.PackageManager.PERMISSION_GRANTED) return;
            // The flag is stored before asking, so a dismissed prompt is never shown again; a
            // permission already granted returns earlier and leaves the flag unset.
            Storage.save("postNotificationAsked", "true");
            activity.requestPermissions(new String[]{PERMISSION}, requestCode);
        } catch (Exception e) {
            Debug.logException("PostNotificationRuntimePermissionManager", e);
        }
    }
}
