/*
 * Keeps an entity's frame table and steps through it one frame per update call, counting loops and
 * telling the owner entity when the last loop of a state ends. setFrames, loadFrames and
 * addSpriteFrames fill the rows in order, and the row index is the state chosen through setState
 * or setAnimation. Sizes come from the current frame when a row exists and from the
 * left/right/top/bottom bounds otherwise. updateAnimation also hands the Spine skeleton's slots to
 * CustomBulletManager when the owner is the bullet registered under the current animation id.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SkeletonMeshRenderer;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base of the animations an entity owns: frame animations, TimelineFX effects and Spine
 * skeletons. Frames are kept per state in frames[state][frame].
 */
public class Animation {
    public Entity entity;
    public Entity owner;
    public GameObject listener;
    public TimelineFXAnimation animation;
    public SpineSkeleton spineSkeleton;
    // the same skeleton under the other names callers use
    public SpineSkeleton spine;
    public SpineSkeleton skeleton;

    public SpriteFrame[][] frames;
    public int state;
    public int frameIndex;
    public int currentFrame;
    public int currentRow;
    public int currentColumn;
    /**
     * A value of -1 means no animation has been chosen yet; setFrames and setAnimation set it.
     */
    public int currentAnimation = -1;
    public int currentAnimId = -1;
    /**
     * loopCount is -1 for endless looping. loopsLeft counts down in update, and once it reaches 0
     * the animation stops advancing.
     */
    public int loopCount = -1;
    public int loopsLeft = -1;

    public float left;
    public float right;
    public float top;
    public float bottom;

    public Animation() {
    }

    /**
     * Replaces the frames of the first state, each frame shown for an equal part of the duration.
     */
    public void setFrames(SpriteFrame[] images, int duration) {
        // The table is replaced by one empty row, so the following addSpriteFrames fills row 0
        // instead of appending after earlier rows.
        frames = new SpriteFrame[1][];
        addSpriteFrames(images, duration);
        state = currentAnimation = 0;
        frameIndex = currentFrame = 0;
    }

    public void loadFrames(SpriteFrame[] images, int duration) {
        addSpriteFrames(images, duration);
    }

    /**
     * Appends images as the next state's row. A null table becomes a one-row table, a filled last
     * row makes the table grow, and an empty last row is filled in place. Example: three calls
     * starting from null give rows 0, 1 and 2, which can be used as states 0 to 2.
     */
    public void addSpriteFrames(SpriteFrame[] images, int duration) {
        if (frames == null) {
            frames = new SpriteFrame[][]{images};
            return;
        }
        // The images are then written into the last row of the table that Utility returns.
        if (frames[frames.length - 1] != null)
            frames = Utility.growSpriteFrameTable(frames, 1);
        frames[frames.length - 1] = images;
    }

    /**
     * The frame position and loop count are reset only when the state changes or a reset is
     * forced. Entering the same state again without a reset keeps the current frame and leaves
     * loopsLeft as it was.
     */
    public void setState(int state, boolean resetFrameToStart, int loops) {
        if (this.state != state || resetFrameToStart) {
            frameIndex = 0;
            currentFrame = 0;
            loopsLeft = loops;
        }
        this.state = state;
    }

    /**
     * With loop true the loop count is -1, which update never counts down to 0, so the animation
     * repeats forever; otherwise it plays loops passes. The state is always restarted, even if
     * animId is already playing.
     */
    public void setAnimation(int animId, boolean loop, int loops) {
        currentAnimation = animId;
        currentAnimId = animId;
        loopCount = loop ? -1 : loops;
        setState(animId, true, loopCount);
    }

    public void playAnimation(int animId, boolean loop, int loops) {
        setAnimation(animId, loop, loops);
    }

    /**
     * frame must be below the current row's length, because getWidth and getHeight index the row
     * with it.
     */
    public void setFrame(int frame) {
        frameIndex = frame;
        currentFrame = frame;
    }

    public void setLoops(int loops) {
        loopsLeft = loops;
    }

    /**
     * Elapsed time does not pace the animation: this method and both tick overloads step exactly
     * one frame per call.
     */
    public void update(int deltaTime) {
        tick(deltaTime);
    }

    public void tick(int deltaTime) {
        update();
    }

    public void tick(boolean withSound) {
        update();
    }

    /**
     * Steps one frame; a finished loop tells the owner the state completed.
     */
    public void update() {
        // Nothing advances while there is no row for the current state, or once loopsLeft has
        // reached 0.
        if (frames == null || state >= frames.length || frames[state] == null || loopsLeft == 0) return;
        frameIndex++;
        // Example with 4 frames and loopsLeft 1: the first three calls move the index to 1, 2 and
        // 3. The fourth wraps it to 0, sets loopsLeft to 0 and sends animationStateComplete to the
        // owner. Later calls return at the guard with frame 0 showing.
        if (frameIndex >= frames[state].length) {
            frameIndex = 0;
            // A negative count, meaning endless looping, is never decremented, so it never reaches
            // 0.
            if (loopsLeft > 0) loopsLeft--;
            if (loopsLeft == 0 && owner != null) owner.animationStateComplete(state);
        }
        currentFrame = frameIndex;
    }

    public int getWidth() {
        // Without a frame row the size falls back to the stored bounds.
        if (frames == null || state >= frames.length || frames[state] == null) return (int) (right - left);
        return frames[state][frameIndex].width;
    }

    public int getHeight() {
        if (frames == null || state >= frames.length || frames[state] == null) return (int) (bottom - top);
        return frames[state][frameIndex].height;
    }

    public int getFrameWidth() {
        return getWidth();
    }

    public int getFrameHeight() {
        return getHeight();
    }

    public void refresh() {
    }

    /**
     * Length of the current animation in frames.
     */
    public float getDuration() {
        // Counted in frames, so with one update per game frame a 12-frame row lasts 12 game
        // frames.
        if (frames == null || state >= frames.length || frames[state] == null) return 0;
        return frames[state].length;
    }

    /**
     * Steps the animation; with skipTimelines only the pose is refreshed.
     */
    public void updateAnimation(boolean skipTimelines) {
        // With skipTimelines the frame is not advanced; only refresh runs, and it does nothing in
        // this class.
        if (skipTimelines) refresh();
        else update();
        // The bullet that poses the animation for all its bullets this frame leaves the pose with
        // the bullet manager, which draws the others from it.
        CustomBulletManager manager = CustomBulletManager.getInstance();
        // bulletsByUid is looked up with currentAnimation, so only the bullet registered under
        // that id caches the pose. The three dictionaries for that id are created together the
        // first time.
        if (owner instanceof CustomBullet && manager.bulletsByUid.get(currentAnimation) == owner) {
            if (!manager.bulletsByType.containsKey(currentAnimation)) {
                manager.bulletsByType.put(currentAnimation, new DictionaryKeyValue());
                manager.bulletsByTag.put(currentAnimation, new DictionaryKeyValue());
                manager.bulletsByGroup.put(currentAnimation, new DictionaryKeyValue());
            }
            // The skeleton is read from spine, not spineSkeleton, so spine must be set for bullet
            // animations that reach this line.
            SkeletonMeshRenderer.cacheSlots(spine.skeleton, manager.bulletsByType.get(currentAnimation), manager.bulletsByTag.get(currentAnimation), manager.bulletsByGroup.get(currentAnimation));
        }
    }

    /**
     * Only the frame table is dropped; owner, entity and listener stay set, unlike deallocate.
     */
    public void releaseFrames() {
        frames = null;
    }

    public void deallocate() {
        frames = null;
        owner = null;
        entity = null;
        listener = null;
    }
}
