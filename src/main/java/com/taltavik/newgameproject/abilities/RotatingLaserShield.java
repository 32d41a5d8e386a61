/*
 * Damaging variant of the rotating shield. It runs the same timed on/off cycle through the static
 * onTimer and offTimer and the on/off animations, but while active it deals 999 damage to objects
 * with ID 610 that it touches. The constructor stores the newest instance in the static instance
 * field read by getInstance and hasInstance until clearInstance clears it. Unlike RotatingShield,
 * it updates the animation right after every animation change so the change applies in the same
 * frame, and it resets rotation when initialised.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingLaserShield extends RotatingAbility {

    public static Timer onTimer = new Timer(5);
    public static Timer offTimer = new Timer(5);
    public static  final int animOn = PlatformService.hashString("rotatingLaserShield_on");
    public static final int animOff = PlatformService.hashString("rotatingLaserShield_off");
    public static final int animOnIdle = PlatformService.hashString("rotatingLaserShield_onIdle");
    public static final int animOffIdle = PlatformService.hashString("rotatingLaserShield_offIdle");
    /**
     * Starts true to match the on animation played by initAbility; this initializer runs after the
     * superclass constructor has already called initAbility.
     */
    public boolean shieldActive = true;
    public static RotatingLaserShield instance;

    public RotatingLaserShield() {
        super(Constants.ObjectID.ROTATING_LASER_SHIELD);
        // The most recently constructed shield replaces any earlier one here.
        instance = this;
    }

    private void activate(){
        shieldActive = true;
        offTimer.stop();
        animation.setAnimation(animOn, false, 1);
        animation.update();
    }

    private void deactivate(){
        shieldActive = false;
        onTimer.stop();
        animation.setAnimation(animOff, false, 1);
        animation.update();
    }

    public static RotatingLaserShield getInstance() {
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
        animation.update();
        collision.setLayer("playerLayer");
        setScale(2);
        rotation = 0;
    }

    /**
     * The timers are static, so durations set here apply to every laser shield and remain after
     * clearInstance.
     */
    public void setOffDuration(float seconds) {
        offTimer.setDuration(seconds);
    }

    public void setOnDuration(float seconds) {
        onTimer.setDuration(seconds);
    }


    /**
     * Completing the on animation starts the active countdown, and completing the off animation
     * starts the inactive one; update handles the expiry of each.
     */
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
            // Deals damage only while active, 999 per collision call, and the method always
            // returns false.
            case 610:{
                if(shieldActive) gameObject.takeDamage(this , 999);
            }break;
        }
        return false;
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);

        // Logs an empty info message whenever removal is requested.
        if(remove) Debug.logInfo("");
    }

    @Override
    public void update() {
        super.update();

        if(onTimer.tick()) deactivate();
        if(offTimer.tick()) activate();
        // While input stays locked, a reactivation from offTimer is switched off again in the same
        // update.
        if(ViewGameplay.inputLocked && shieldActive){
            deactivate();
        }
    }
}
