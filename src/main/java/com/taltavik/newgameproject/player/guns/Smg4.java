/*
 * SMG variant adding its own firing guard around Smg's already guarded fire; its static preload
 * and unload hooks are empty.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg4 extends Smg{
    public static void preload(){

    }

    public static void unload(){

    }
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
