/*
 * Drives a wave banner skeleton. When the enter animation completes, it switches to looping idle
 * and calls startIfSet on waveTimer; when exit completes, visible becomes false.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDWaveText implements AnimationEventListener {

    public static final int enterAnimId = PlatformService.hashString("enter");
    public static final int exitAnimId = PlatformService.hashString("exit");
    public static final int idleAnimId = PlatformService.hashString("idle");
    public boolean visible;
    public Timer waveTimer;
    public SpineSkeleton waveSkeleton;

    /**
     * waveSkeleton and waveTimer must be set before enter completes, as both are used without null
     * checks. Other completions are ignored.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if (i == enterAnimId) {
            waveSkeleton.setAnimation(idleAnimId, true);
            waveTimer.startIfSet();
        } else if (i == exitAnimId) {
            visible = false;
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float f, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    public void deallocate() {
    }
}
