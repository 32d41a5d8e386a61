/*
 * Shotgun variant whose fire override returns while firing is set, otherwise clearing firing.
 */
package com.taltavik.newgameproject.player.guns;

public class ShotGun1 extends ShotGun{
    public boolean firing;

    @Override
    public void fire() {
        if(firing){
            return;
        }
        firing = false;
    }
}
