/*
 * SMG variant adding its own firing guard around Smg's already guarded fire.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg2 extends Smg{
    public boolean firing;

    @Override
    public void fire(){
        if(firing){
            return;
        }
        firing = true;
        super.fire();
        firing = false;
    }

}
