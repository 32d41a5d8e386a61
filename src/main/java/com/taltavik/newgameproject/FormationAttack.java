/*
 * Holds, as shared static state, the enemies now attacking out of a formation and the cap on how
 * many may do so. _initStatic replaces the list, while resetStatic empties the existing one.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;

/**
 * The enemies currently diving at the player out of a formation; one attack at a time per slot.
 */
public class FormationAttack {
    public static ArrayList attackers = new ArrayList();
    public static int maxAttackers = 2;

    public static void _initStatic() {
        attackers = new ArrayList();
        maxAttackers = 2;
    }

    public static void resetStatic() {
        attackers.clear();
    }
}
