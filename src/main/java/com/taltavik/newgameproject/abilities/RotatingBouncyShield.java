/*
 * Shield ability that switches between active and inactive phases on a timed cycle. When the on or
 * off animation completes, the matching looping idle plays and onTimer or offTimer starts; when
 * that timer expires, the opposite transition plays. Both timers and instance are static, so they
 * are shared by every instance of this class. Locked input forces an active shield off, and
 * collisions have no effect.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingBouncyShield extends RotatingAbility {

    public static Timer onTimer = new Timer(5);
    public static Timer offTimer = new Timer(5);
    public static  final int animOn = PlatformService.hashString("rotatingBouncyShield_on");
    public static final int animOff = PlatformService.hashString("rotatingBouncyShield_off");
    public static final int animOnIdle = PlatformService.hashString("rotatingBouncyShield_onIdle");
    public static final int animOffIdle = PlatformService.hashString("rotatingBouncyShield_offIdle");
    public static RotatingBouncyShield instance;
    public boolean shieldActive;

    /**
     * Passes object ID 0; instance is not assigned here, only cleared by clearInstance.
     */
    protected RotatingBouncyShield() {
        super(0);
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

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void initAbility() {
        // Runs from the RotatingAbility constructor, so the scale of 2 set here becomes baseScale.
        onTimer.startIfSet();
        animation.setAnimation(animOn, false, 1);
        collision.setLayer("playerLayer");
        setScale(2);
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
        int objectID = gameObject.ID;
        return false;
    }

    @Override
    public void update() {
        super.update();

        // An expiry only starts the opposite animation; the next timer starts when that animation
        // completes.
        if(onTimer.tick()) deactivate();
        if(offTimer.tick()) activate();

        // While input stays locked, each reactivation from offTimer is undone in the same update.
        if(ViewGameplay.inputLocked && shieldActive){
            deactivate();
        }
    }
}
