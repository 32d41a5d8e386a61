/*
 * Shotgun variant whose fire override returns while firing is set, otherwise clearing firing; its
 * static preload and unload hooks are empty.
 */
package com.taltavik.newgameproject.player.guns;

public class ShotGun5 extends ShotGun{
    public boolean firing;

    public static void unload(){

    }

    public static void preload(){

    }

    @Override
    public void fire() {
        if(firing){
            return;
        }
        firing = false;
    }
}
