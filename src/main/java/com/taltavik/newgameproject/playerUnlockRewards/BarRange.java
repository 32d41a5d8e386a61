/*
 * Animated progress-bar value: current moves from start toward target as progress climbs from 0 to
 * 1, while isFilled and isTargetReached compare current and target with max.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.math.Interpolation;

public class BarRange {
    public int index;

    public float current;
    public float start;
    public float target;
    public float max;

    public float progress;

    public BarRange(int index, int target, int max) {
        this.index = index;
        this.target = target;
        this.max = max;
    }

    public int getCurrentInt(){
        return (int) current;
    }

    public float getCurrent(){
        return current;

    }
    public int getMaxInt(){
        return (int) max;
    }

    public float getMax(){
        return max;
    }

    public int getIndex(){
        return index;
    }

    public boolean isFilled(){
        return current >= max;
    }

    public boolean isProgressDone(){
        return progress >= 1.0f;
    }

    /**
     * Until this is called, start stays at 0, so animation begins from zero.
     */
    public void setInstant(int value){
        current = start = value;
    }

    /**
     * Forces progress to 1, so the following animate lands current exactly on target.
     */
    public void finish(){
        progress = 1.0f;
        animate();
    }

    public void animate() {
        advance(1.6f);
    }

    /**
     * Each call adds max/target/(time*60) to progress; with max 100, target 50 and time 1.6 the
     * step is 2/96, so about 48 calls reach target. A zero target with a positive max gives an
     * infinite step, which clamps to 1.
     */
    public void advance(float time) {
        // step progress towards 1 and interpolate current between start and target
        progress += (1.0f * max) / target * (1.0f / (time * 60.0f));
        if(progress >= 1.0f) progress = 1.0f;
        current = Interpolation.linear.apply(start, target, progress);
    }

    public boolean isTargetReached(){
        return target >= max;
    }

}
