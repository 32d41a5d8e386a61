/*
 * Rotating shield ability that switches between active and inactive phases and, while active,
 * deals 999 damage to objects with ID 610 that it touches. When the on animation completes, its
 * idle loops and the static onTimer starts; that timer's expiry plays the off animation, whose
 * completion loops the off idle and starts offTimer, whose expiry plays the on animation again.
 * Locked input forces an active shield off, and the newest instance stays in the static instance
 * field until clearInstance.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingShield extends RotatingAbility {

    public static Timer onTimer = new Timer(5);
    public static Timer offTimer = new Timer(5);
    public static  final int animOn = PlatformService.hashString("rotatingShield_on");
    public static final int animOff = PlatformService.hashString("rotatingShield_off");
    public static final int animOnIdle = PlatformService.hashString("rotatingShield_onIdle");
    public static final int animOffIdle = PlatformService.hashString("rotatingShield_offIdle");
    /**
     * Starts true to match the on animation played by initAbility, which has already run by the
     * time this initializer executes.
     */
    public boolean shieldActive = true;
    public static RotatingShield instance;

    public RotatingShield() {
        super(Constants.ObjectID.ROTATING_SHIELD);
        // Each new shield replaces the previously registered one.
        instance = this;
    }

    private void activate(){
        shieldActive = true;
        offTimer.stop();
        animation.setAnimation(animOn, false, 1);
    }

    private void deactivate(){
        shieldActive = false;
        onTimer.stop();
        animation.setAnimation(animOff, false, 1);
    }

    public static RotatingShield getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void initAbility() {
        onTimer.startIfSet();
        animation.setAnimation(animOn, false, 1);
        collision.setLayer("playerLayer");
        setScale(2);
    }

    /**
     * Sets the shared static timer, so the duration applies to every RotatingShield.
     */
    public void setOffDuration(float duration) {
        offTimer.setDuration(duration);
    }

    public void setOnDuration(float duration) {
        onTimer.setDuration(duration);
    }


    @Override
    public void animationStateComplete(int trackIndex) {
        if(trackIndex == animOn){
            onTimer.startIfSet();
            animation.setAnimation(animOnIdle, false, -1);
        }
        else if(trackIndex == animOff){
            offTimer.startIfSet();
            animation.setAnimation(animOffIdle, false, -1);
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        switch (gameObject.ID){
            case 610:{
                // Damage applies only while active, 999 per collision call, and the collision is
                // never blocked.
                if(shieldActive) gameObject.takeDamage(this , 999);
            }break;
        }
        return false;
    }

    @Override
    public void update() {
        super.update();

        if(onTimer.tick()) deactivate();
        if(offTimer.tick()) activate();
        // If input is still locked when offTimer reactivates the shield, it is switched off again
        // in the same update.
        if(ViewGameplay.inputLocked && shieldActive){
            deactivate();
        }
    }
}
