/*
 * Answers every account query with NO_ACCOUNT, and getProviders and getCloudSyncId with null and
 * 0. The sign-in and sign-out methods report failure to their listener at once, on the calling
 * thread, and never call onStart. handleMessage only remembers the last message in serverResponse.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.debug.Debug;

/**
 * Stand-in for the cloud-save sign-in service (Google, Facebook, Amazon): nobody is ever signed
 * in, every sign-in fails and no account id is known ("---").
 */
public class CloudSyncManager {
    public static final String NO_ACCOUNT = "---";

    public static boolean isSignedIn = false;
    public static String serverResponse = null;

    public static String getGoogleId() {
        return NO_ACCOUNT;
    }

    public static String getFacebookId() {
        return NO_ACCOUNT;
    }

    public static String getAmazonId() {
        return NO_ACCOUNT;
    }

    /**
     * Extra sign-in providers the service offers, comma separated; none.
     */
    public static String getProviders() {
        return null;
    }

    public static int getCloudSyncId() {
        return 0;
    }

    public static void signInGoogle(SignInListener listener) {
        log("Google sign-in unavailable");
        // The listener is called before signInGoogle returns and must not be null; success and
        // existingAccount are both false.
        listener.onComplete(false, false);
    }

    public static void signInFacebook(SignInListener listener) {
        log("Facebook sign-in unavailable");
        listener.onComplete(false, false);
    }

    public static void signOutGoogle(SignOutListener listener) {
        // Sign-out also reports false at once, since no one is ever signed in.
        listener.onComplete(false);
    }

    public static void signOutFacebook(SignOutListener listener) {
        listener.onComplete(false);
    }

    public static void handleMessage(String message) {
        // Each message replaces the previous one, so only the latest is kept.
        serverResponse = message;
        log("message " + message);
    }

    public static void cancelRequest() {
    }

    public static void log(String message) {
        Debug.log("<<CloudSync>> " + message);
    }
}
