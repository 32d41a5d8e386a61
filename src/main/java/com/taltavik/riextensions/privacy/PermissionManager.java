/*
 * showPrivacySettings ignores its fromSettings argument and only writes one debug log line.
 */
package com.taltavik.riextensions.privacy;

import com.taltavik.debug.Debug;

/**
 * Stand-in for the consent (privacy settings) SDK: there is no consent form to show.
 */
public class PermissionManager {
    public static void showPrivacySettings(boolean fromSettings) {
        Debug.log("<<PermissionManager>> no consent form available");
    }
}
