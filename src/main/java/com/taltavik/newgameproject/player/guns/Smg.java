/*
 * Abstract SMG base: fire wraps Gun.fire in a smgFiring guard that drops reentrant calls, reset
 * restores currentValue to defaultValue, and the equip hooks do nothing.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class Smg extends Gun{
    public boolean smgFiring;

    @Override
    public void fire(){
        if(smgFiring){
            return;
        }

        smgFiring = true;
        super.fire();
        smgFiring = false;
    }

    @Override
    public void reset(){
        currentValue = defaultValue;
    }

    @Override
    public void onEquip(Gun weapon){

    }

    @Override
    public void onUnequip(Gun weapon) {

    }
}
