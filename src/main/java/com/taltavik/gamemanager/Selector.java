/*
 * Holds one global flag for showing keyboard or controller button selection; init sets it to true
 * on every platform except Android.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * Whether keyboard/controller selection of buttons is shown; off on touch devices and while no
 * screen is shown over the gameplay.
 */
public class Selector {
    public static boolean enabled;

    public static void init() {
        enabled = !PlatformService.isAndroid();
    }
}
