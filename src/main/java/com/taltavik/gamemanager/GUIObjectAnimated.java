/*
 * Wraps a Spine skeleton as a touchable GUI element whose hit area is a CollisionSpine built on
 * the same skeleton. The factories set the skeleton and update it once, register this object as
 * the skeleton's animation listener, hash up to four animation names into ids and start state 0,
 * then set the position. Each update advances the skeleton and the hit shape unless a delay is
 * still counting down. Skeleton completion events then drive a small state machine: idle leads to
 * a looping open animation, a touch plays shoot and returns to open, and kill only reports to the
 * GUI listener.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 *
 *         GUIObject implementation for animated components using Spine skeleton animation.
 */

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    /**
     * Owned by this object once set by a factory; disposeImages disposes it and nulls the
     * reference.
     */
    public SpineSkeleton skeleton;
    public float delayTimer = 0; /*milliseconds left before the object updates and draws again*/
    public String image;
    public boolean isActive;
    public boolean disposed = false;
    public CollisionSpine collisionSpine;

    /**
     * Bit 4 copies the followed bone's scale, bit 8 its rotation and bit 16 its skeleton's colour.
     * Other bits have no effect.
     */
    public short boneFlags = 0;

    /**
     * Source bone for the copies selected by boneFlags; ignored while it is null or boneFlags is
     * 0.
     */
    public Bone followBone;

    /**
     * Id last passed to setAnimation; -999 means no animation, the skeleton sits in its setup pose
     * and onTouched stops advancing it.
     */
    public int currentAnimation;

    /**
     * Hashed ids indexed by state: 0 idle, 1 open, 2 shoot, 3 kill, with -999 for a missing name.
     */
    public int[] animationIds;
    public int animationState;

    /**
     * Looked up by name when the object is built; it stays null when the skeleton has no such
     * bone, and then no number is drawn.
     */
    public Bone levelNumberBone;
    /**
     * Receives the animation completion events of the skeleton
     */
    public AnimationEventListener eventListener;
    /**
     * Checked by drawWithLevelNumber before drawing the number over levelNumberBone.
     */
    public int levelNumber;

    public GUIObjectAnimated(int id) {
        super(id);
    }

    /**
     * Gives the object a new SpineSkeleton over the shared skeleton resources; the float position
     * is truncated to int before placement.
     */
    public static GUIObjectAnimated createAnimated(int id, SkeletonResources skeleton, float x, float y,
                                                   String[] animationNames, GUIObjectEventListener listener) {
        GUIObjectAnimated guiObjectAnimated = new GUIObjectAnimated(id);
        SpineSkeleton objectSkeleton = new SpineSkeleton(null, skeleton);
        initAnimated(objectSkeleton, (int) x, (int) y, animationNames, listener, guiObjectAnimated);
        return guiObjectAnimated;
    }


    /**
     * The collision shape must exist before setPosition, which reads its bounds. The closing
     * onTouched call advances one frame, or uses up one step of the delay.
     */
    public static void initAnimated(SpineSkeleton spineSkeleton, int x, int y,
                                    String[] animationNames, GUIObjectEventListener listener, GUIObjectAnimated animatedObject) {
        animatedObject.skeleton = spineSkeleton;
        // The hit shape is built from the same Spine skeleton, so it follows the skeleton's
        // animation.
        animatedObject.collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        animatedObject.skeleton.updateFrame();
        animatedObject.collisionSpine.update();
        animatedObject.visible = true;

        spineSkeleton.setListener(animatedObject);

        //for each skeleton parse the respective animation types
        animatedObject.parseAnimationIds(animationNames);
        // State 0 plays the idle animation once; its completion event moves the object to the
        // looping open state.
        animatedObject.setAnimationState(0);
        //register listener
        animatedObject.listener = listener;

        //finally set position
        animatedObject.setPosition(x, y);
        animatedObject.onTouched();

        // Spine's findBone returns null when no bone has this name.
        animatedObject.levelNumberBone = spineSkeleton.skeleton.findBone("levelNumber");
    }

    /**
     * Runs the same steps as initAnimated on a skeleton that already exists, then returns the new
     * object.
     */
    public static GUIObjectAnimated createWithSkeleton(int id, SpineSkeleton skeleton, float x, float y,
                                                       String[] animationNames, GUIObjectEventListener listener) {
        GUIObjectAnimated guiObjectAnimated = new GUIObjectAnimated(id);
        guiObjectAnimated.skeleton = skeleton;
        guiObjectAnimated.collisionSpine = new CollisionSpine(skeleton.skeleton);

        guiObjectAnimated.skeleton.updateFrame();
        guiObjectAnimated.collisionSpine.update();

        skeleton.setListener(guiObjectAnimated);

        //for each skeleton parse the respective animation types
        guiObjectAnimated.parseAnimationIds(animationNames);
        guiObjectAnimated.setAnimationState(0);
        //register listener
        guiObjectAnimated.listener = listener;

        //finally set position
        guiObjectAnimated.setPosition((int) x, (int) y);
        guiObjectAnimated.onTouched();

        guiObjectAnimated.levelNumberBone = skeleton.skeleton.findBone("levelNumber");

        return guiObjectAnimated;
    }

    //________________________ANIMATED CORE METHODS_____________________________//
    //set current animation and loop param
    private void setAnimation(int animationNumber, boolean loop) {

        // -999 is the id parseAnimationIds gives to a missing name, so the bones go back to the
        // setup pose instead of starting an animation.
        if (animationNumber == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimation(animationNumber, loop);
        }
        currentAnimation = animationNumber;

    }

    /*
     * @see com.taltavik.gamemanager.GUIObject#getCenterX()
     */
    @Override
    public float getCenterX() {
        return centerX;
    }

    /*
     * @see com.taltavik.gamemanager.GUIObject#getCenterY()
     */
    @Override
    public float getCenterY() {
        return centerY;
    }

    /*
     * @see
     * com.taltavik.gamemanager.GUIObject#draw(com.badlogic.gdx.graphics
     * .g2d.PolygonSpriteBatch)
     */
    @Override
    public void draw(PolygonSpriteBatch polyBatch) {
        // A pending delay hides the object completely, including the hit-shape paint and the text
        // label.
        if (delayTimer > 0)
            return;

        SpineSkeleton.render(polyBatch, skeleton.skeleton);

        collisionSpine.paint(polyBatch, Point.ZERO);
        if (image != null)
            Bitmap.drawString(polyBatch, image, left, getCenterY());
    }

    /*
     * @see
     * com.taltavik.gamemanager.GUIObject#setPosition(float, float)
     */
    @Override
    public void setPosition(float x, float y) {
        // The bounds are read from the collision shape after moving the skeleton; float edges are
        // truncated to int, so 12.9 becomes 12.
        this.centerX = x;
        this.centerY = y;
        skeleton.skeleton.setPosition(x, y);

        collisionSpine.update();

        left = (int) collisionSpine.getLeft();
        right = (int) collisionSpine.getRight();
        top = (int) collisionSpine.getTop();
        bottom = (int) collisionSpine.getBottom();
    }

    /*
     * @see com.taltavik.gamemanager.GUIObject#nextFrame()
     */
    @Override
    public void nextFrame() {
    }

    /*
     * @see com.taltavik.gamemanager.GUIObject#onTouched()
     */
    @Override
    public void onTouched() {
        // delayTimer is in milliseconds, so each call uses up about a sixtieth of a second.
        // Example: 50 needs three calls before the skeleton moves again.
        if (delayTimer > 0) {
            delayTimer -= 16.6666f;
            return;
        }
        // copy the parts of the followed bone's transform selected by boneFlags
        if (boneFlags != 0 && followBone != null) {
            if ((boneFlags & 4) != 0) {
                skeleton.skeleton.getRootBone().setScale(followBone.getScaleX(), followBone.getScaleY());
            }
            if ((boneFlags & 8) != 0) {
                skeleton.skeleton.getRootBone().setRotation(followBone.getRotation());
            }
            if ((boneFlags & 16) != 0) {
                skeleton.skeleton.setColor(followBone.getSkeleton().getColor());
            }
        }
        // With no animation set, the skeleton stays frozen in its setup pose.
        if (currentAnimation != -999) {
            skeleton.updateFrame();
            collisionSpine.update();
        }
    }

    /**
     * Per-frame update: the press feedback, then the skeleton (see onTouched).
     */
    @Override
    public void update() {
        // The base update runs first, then the skeleton advances by one frame.
        super.update();
        onTouched();
    }

    /**
     * Left empty; called after a shoot animation completes.
     */
    public void onAnimationEnd() {

    }

    /**
     * Same drawing as draw, plus the level number centred on levelNumberBone at scale 1.3. The
     * number is left out when the bone is missing, when the level is above the highest unlockable
     * one, or when it is a multiple of 5. Example: level 7 is labelled, level 10 is not.
     */
    public void drawWithLevelNumber(PolygonSpriteBatch polyBatch, GameFont levelNumberLabel) {
        if (delayTimer > 0)
            return;

        SpineSkeleton.render(polyBatch, skeleton.skeleton);

        collisionSpine.paint(polyBatch, Point.ZERO);
        if (image != null)
            Bitmap.drawString(polyBatch, image, left, getCenterY());

        //TO DRAW THE LEVEL NUMBER LABEL
        if (levelNumberBone == null || levelNumber > LevelInfo.getMaxUnlockableLevel() || levelNumber % 5 == 0)
            return;
        levelNumberLabel.drawCenteredScaled(polyBatch, levelNumber + "", levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), 1.3f);
    }

    //leverage the 4 animation types
    // idle, open, shoot, kill(for caption)

    //Animation Ids
    public int[] parseAnimationIds(String[] animationNames) {
        // Expects at least four entries; a null entry keeps -999, so that state resets to the
        // setup pose instead of animating.
        int idle = -999, open = -999, shoot = -999, kill = -999;

        //populate the animations only if present
        if (animationNames[0] != null)
            idle = PlatformService.hashString(animationNames[0]);

        if (animationNames[1] != null)
            open = PlatformService.hashString(animationNames[1]);

        if (animationNames[2] != null)
            shoot = PlatformService.hashString(animationNames[2]);

        if (animationNames[3] != null)
            kill = PlatformService.hashString(animationNames[3]);
        // Replaces any previous ids; the completion handler compares skeleton tracks against these
        // values.
        animationIds = new int[]{idle, open, shoot, kill};
        return animationIds;
    }

    public void setEventListener(AnimationEventListener listener) {
        eventListener = listener;
    }

    /**
     * Only open loops; idle, shoot and kill play once so that their completion events can drive
     * the next state.
     */
    public void setAnimationState(int newState) {

        //update the state before that
        animationState = newState;

        switch (newState) {
            case 0: // idle
                setAnimation(animationIds[0], false);
                break;
            case 1: // open
                setAnimation(animationIds[1], true);
                break;
            case 2: // shoot
                setAnimation(animationIds[2], false);
                break;
            case 3: // kill
                setAnimation(animationIds[3], false);
                break;
            // Values outside 0 to 3 are stored in animationState but leave the animation
            // unchanged.
            default:
                break;
        }

    }

    @Override
    public void animationEventOfSkeleton(int track, float time, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int track) {
        // The external listener is told first, before any state change this handler makes.
        if (eventListener != null) {
            eventListener.animationStateCompleteOfSkeleton(track);
        }

        // Branches are tested in order, so when two ids are equal (for example two missing names,
        // both -999), the first matching state wins.
        if (track == animationIds[0]) {
            setAnimationState(1);
        } else if (track == animationIds[1]) {
            //the open animation keeps looping
        } else if (track == animationIds[2]) {
            if (listener != null) {
                listener.onShootAnimationComplete(this);
            }

            // After a shoot the object returns to the looping open animation, and onAnimationEnd
            // runs last.
            setAnimationState(1);
            onAnimationEnd();
        } else if (track == animationIds[3]) {
            // Kill does not change state; the object keeps its last pose until someone acts on the
            // listener call.
            if (listener != null) {
                listener.onKillAnimationComplete(this);
            }
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int type) {
    }

    /**
     * Drops references without disposing them, unlike disposeImages.
     */
    @Override
    public void deallocate() {

        eventListener = null;
        collisionSpine = null;
        skeleton = null;

    }

    //________________________DEALLOCATE METHODS_____________________________//
    @Override
    public void disposeImages() {
        // The flag stays true during the teardown below, so a nested call made while disposing
        // returns at once.
        if (disposed)
            return;
        eventListener = null;
        disposed = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (collisionSpine != null) {
            collisionSpine.deallocate();
        }
        collisionSpine = null;
        followBone = null;
        animationIds = null;
        super.disposeImages();
        disposed = false;
    }

    /**
     * A hit starts the shoot animation and plays the splash sound; use isInsideBounds for a hit
     * test without side effects.
     */
    @Override
    public boolean isInside(int x, int y) {

        boolean isInside = collisionSpine.contains(x, y);

        if (isInside) {
            setAnimationState(2);
            Game.playSplashSound();
        }

        return isInside;
    }


    /**
     * Pure hit test against the animated collision shape.
     */
    @Override
    public boolean isInsideBounds(int x, int y) {
        return collisionSpine.contains(x, y);
    }

    @Override
    public int getId() {
        return id;
    }

}
