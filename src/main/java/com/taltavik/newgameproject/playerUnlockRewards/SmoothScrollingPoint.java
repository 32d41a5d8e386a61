/*
 * Turns single-pointer touch along one axis (x when flipped, otherwise y) into a scroll position
 * with fling, friction and spring-back past the bounds. The touch callbacks only record
 * coordinates. update() runs once per frame: it turns each change into a velocity over the fixed
 * timeStep and moves position. Release is deferred: onTouchUp sets resetPending, and the next
 * update() samples the final coordinate before reset() turns the smoothed drag velocity into a
 * fling.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

public class SmoothScrollingPoint {

    public boolean animating;
    public boolean touchActive;
    public boolean resetPending;
    public boolean flipped;
    public boolean unclamped;
    public boolean started;

    public float upperBound;
    public float lowerBound;
    public float extent;

    public float position = 0f;
    public float previousPosition;
    public float frameDelta;

    public int previousIndex;
    public int targetIndex;
    public float velocity;
    public float smoothedVelocity;
    public float smoothedState;
    public float totalDistance;

    public final float bounceFactor = 1.5f;
    public final float springForce = 2000f;
    public float friction = 100f;
    public float speedScale = 1f;
    public final float edgeRange = 200f;
    public float smoothingFactor = 0.5f;

    public float timeStep = 1f / 15f;

    /**
     * Velocity assumes one call per timeStep: a 4-unit drag gives 4 / (1/15) = 60 units per
     * second. totalDistance sums absolute steps, so back-and-forth drags still accumulate.
     */
    public final void updateVelocity() {
        float delta = targetIndex - previousIndex;
        velocity = delta / timeStep;
        previousIndex = targetIndex;
        totalDistance += Math.abs(delta);
    }

    /**
     * Inside the bounds the fling starts from smoothedVelocity times speedScale. At or beyond a
     * bound it starts from zero, so update() handles the return instead.
     */
    public final void reset() {
        touchActive = false;
        totalDistance = 0f;
        previousIndex = -999;

        if (position >= upperBound || position + extent < lowerBound) {
            velocity = 0f;
            return;
        }

        velocity = smoothedVelocity * speedScale;
    }

    /**
     * Moving previousPosition as well keeps this jump out of the next frameDelta.
     */
    public void moveBy(float amount) {
        position += amount;
        previousPosition = position;
    }

    public float getFrameDelta() { return frameDelta; }

    public float getPosition() { return position; }

    public float getTotalDistance() { return totalDistance; }

    public void onDrag(int pointer, int x, int y) {
        if (pointer != 0) return;
        if (!touchActive) return;

        if (flipped) targetIndex = x;
        else targetIndex = y;
    }

    /**
     * Seeding previous and target with the same coordinate makes updateVelocity() yield zero, so a
     * touch halts any fling in progress.
     */
    public void onTouchDown(int pointer, int x, int y) {
        if (pointer != 0) return;

        touchActive = true;
        animating = true;
        resetPending = false;
        smoothedState = 0f;
        totalDistance = 0f;

        if (flipped) {
            previousIndex = x;
            targetIndex = x;
        } else {
            previousIndex = y;
            targetIndex = y;
        }

        updateVelocity();
    }

    /**
     * touchActive stays true here, so the next update() still takes this final sample before
     * reset().
     */
    public void onTouchUp(int pointer, int x, int y) {
        if (pointer != 0) return;
        if (!touchActive) return;

        if (flipped) targetIndex = x;
        else targetIndex = y;

        resetPending = true;
    }

    /**
     * Keeps position within lowerBound - extent to upperBound.
     */
    public final void clampPosition() {
        if (position >= upperBound) position = upperBound;
        else if (position + extent < lowerBound) position = lowerBound - extent;
    }

    /**
     * previousPosition matches the starting position, so the first frameDelta is zero.
     */
    public void start(float upper, float lower, float length, boolean invert, boolean cont) {
        setBounds(upper, lower, length);
        flipped = invert;
        position = upperBound;
        unclamped = cont;
        started = true;
        previousPosition = getPosition();
    }

    public void setBounds(float upper, float lower, float length) {
        upperBound = upper;
        lowerBound = lower;
        extent = length;
    }

    public void setSmoothingFactor(float s) {
        smoothingFactor = s;
    }

    public void update() {

        float current = getPosition();
        frameDelta = current - previousPosition;
        previousPosition = current;
        if (!animating) return;

        if (touchActive) {
            updateVelocity();

            // dampen the drag velocity while pulled past a bound
            if (position > upperBound && velocity > 0f) {
                // Drag speed falls linearly with overshoot: 100 units past the bound, with
                // edgeRange 200, halves it.
                velocity = (float) (velocity * (1.0 - Math.abs(position - upperBound) / edgeRange));
            }
            else if (position + extent < lowerBound && velocity < 0f) {
                velocity = (float) (velocity * (1.0 - Math.abs(lowerBound - (position + extent)) / edgeRange));
            }
            else {
                // Exponential smoothing: with factor 0.5 and a steady drag of 60 from rest, the
                // state goes 30, 45, 52.5. Samples taken while overshooting are left out.
                smoothedState = (1f - smoothingFactor) * smoothedState + smoothingFactor * velocity;
                smoothedVelocity = smoothedState;
            }
        }
        else {

            if (position > upperBound) {
                // If not moving outward, velocity is set to pull back in proportion to the
                // overshoot: 40 units past gives -60, that is 4 units per step. If still moving
                // outward, it is braked by 2000/15 ≈ 133 per update.
                if (velocity <= 0f)
                    velocity = -bounceFactor * Math.abs(position - upperBound);
                else
                    velocity -= springForce * timeStep;
            }
            else if (position + extent < lowerBound) {
                if (velocity >= 0f)
                    velocity = bounceFactor * Math.abs(lowerBound - (position + extent));
                else
                    velocity += springForce * timeStep;
            }
            else {
                // Friction removes 100/15 ≈ 6.7 per update. Once the speed is below that,
                // scrolling stops rather than reversing.
                float step = friction * timeStep;
                if (step > Math.abs(velocity)) {
                    animating = false;
                    velocity = 0f;
                } else {
                    velocity -= step * (velocity > 0 ? 1 : -1);
                }
            }
        }

        position += velocity * timeStep;

        if (!unclamped) clampPosition();
        // reset() comes after this frame's move and clamp, so the fling starts from the settled
        // position.
        if (resetPending) {
            reset();
            resetPending = false;
        }
    }
}
