/*
 * Shared state only: a single static string, reset to null by deallocateStatics.
 */
package com.taltavik.newgameproject;

/**
 * The in-level quick shop: which item it offered last.
 */
public class QuickShop {
    public static String lastOfferedItem;

    public static void deallocateStatics() {
        lastOfferedItem = null;
    }
}
