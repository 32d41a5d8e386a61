/*
 * cloudSyncUrl stays null unless other code assigns it.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Stand-in for the cloud-save service settings: no server is configured.
 */
public class CloudSyncUtils {
    public static String cloudSyncUrl = null;
}
