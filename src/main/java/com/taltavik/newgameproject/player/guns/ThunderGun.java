/*
 * Gun that guards Gun.fire against reentrant calls with the firing flag and restores currentValue
 * to defaultValue on reset. Unequipping deactivates the laser when one is set; equipping does
 * nothing, and the static load hooks are empty.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;

public class ThunderGun extends Gun {
    public Laser laser;

    public static void preload() {

    }

    public static void unload() {

    }

    public boolean firing;

    @Override
    public void fire() {
        if (firing) {
            return;
        }

        firing = true;

        super.fire();

        firing = false;
    }

    @Override
    public void reset() {
        currentValue = defaultValue;
    }

    @Override
    public void onEquip(Gun weapon) {

    }

    @Override
    public void onUnequip(Gun weapon) {
        if (laser != null) laser.deactivate();
    }
}
