/*
 * Gun whose fire drops reentrant calls through the firing flag set around Gun.fire; reset restores
 * currentValue to defaultValue, and the equip hooks do nothing.
 */
package com.taltavik.newgameproject.player.guns;

public class SuperWideGun extends Gun{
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

    @Override
    public void reset(){
        currentValue = defaultValue;

    }

    @Override
    public void onEquip(Gun weapon) {

    }

    @Override
    public void onUnequip(Gun weapon) {

    }
}
