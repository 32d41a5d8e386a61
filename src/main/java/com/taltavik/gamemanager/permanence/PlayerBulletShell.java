/*
 * Static list of shell marks, kept apart from the pool. deallocateList flags every listed shell
 * for removal and empties the list.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.platform.ArrayList;

/**
 * Shells ejected by the player's guns, kept as permanent marks.
 */
public class PlayerBulletShell extends PermanenceParticle {
    public static ArrayList<PlayerBulletShell> shells = new ArrayList<PlayerBulletShell>();

    public static void deallocateList() {
        for (int i = 0; i < shells.size(); i++) shells.get(i).setRemove(true);
        shells.clear();
    }
}
