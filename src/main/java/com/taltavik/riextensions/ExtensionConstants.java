/*
 * Both constants are plain key strings; code should look values up through these fields rather
 * than retyping the text.
 */
package com.taltavik.riextensions;

/**
 * Remote config keys shared by the SDK and the game.
 */
public class ExtensionConstants {
    public static final String offlineLevelWalletKey = "offlineLevelWallet";
    public static final String IAP_CONFIG_KEY = "iapConfig";
}
