package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * One Spine skeleton with its animation state. Animations are chosen by int id, the
 * PlatformService.hashString of the animation name, and the Spine events of track 0 are handed to
 * the owner's AnimationEventListener callbacks with those ids.
 */
public class SpineSkeleton implements AnimationState.AnimationStateListener {

    /**
     * Animation id to Spine Animation, built once per SkeletonData.
     */
    public static DictionaryKeyValue<SkeletonData, DictionaryKeyValue<Integer, Animation>> animationsByData = new DictionaryKeyValue<>();
    public static SkeletonRenderer renderer;

    public AnimationEventListener listener;
    public SkeletonResources resources;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData animationStateData;
    public DictionaryKeyValue<Integer, Animation> animations;
    public String skeletonPath;

    public int currentAnimation = -1;
    public int previousAnimation = -1;
    /**
     * Plays left of the current animation; -1 loops forever.
     */
    public int loopsLeft;
    public boolean loop;
    public boolean completed;
    public boolean repeat;
    public boolean hidden;
    public boolean disposed;
    public boolean hasError;
    public boolean playbackMode;
    public float deltaTime = 1 / 60f;

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources, false);
    }

    /**
     * shareStateData keeps the mixes of the resources' AnimationStateData; otherwise this skeleton
     * gets its own copy, so mixes set on it stay local.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean shareStateData) {
        this.resources = resources;
        this.atlas = resources.atlas;
        this.skeletonPath = resources.path;
        AnimationStateData stateData = resources.stateData;
        if (stateData == null || !shareStateData) {
            stateData = new AnimationStateData(resources.skeletonData);
        }
        init(listener, resources.skeletonData, stateData);
    }

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        init(listener, skeletonData, new AnimationStateData(skeletonData));
    }

    public final void init(AnimationEventListener listener, SkeletonData skeletonData, AnimationStateData stateData) {
        this.listener = listener;
        this.skeletonData = skeletonData;
        skeleton = new Skeleton(skeletonData);
        animationStateData = stateData;
        animationState = new AnimationState(animationStateData);
        animationState.addListener(this);
        animations = getAnimations(skeletonData);
        skeleton.updateWorldTransform();
    }

    /**
     * Hashing every name also lets PlatformService.getCachedValue turn the id back into it.
     */
    public static DictionaryKeyValue<Integer, Animation> getAnimations(SkeletonData data) {
        DictionaryKeyValue<Integer, Animation> map = animationsByData.get(data);
        if (map == null) {
            map = new DictionaryKeyValue<>();
            for (int i = 0; i < data.getAnimations().size; i++) {
                Animation animation = data.getAnimations().get(i);
                map.put(PlatformService.hashString(animation.getName()), animation);
            }
            animationsByData.put(data, map);
        }
        return map;
    }

    public static void deallocateStatics() {
        animationsByData = new DictionaryKeyValue<>();
        renderer = null;
    }

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    /**
     * loop false plays once; loop true with loops above 0 plays that many times and then holds the
     * last frame; loop true with loops of 0 or less loops forever.
     */
    public void setAnimation(int id, boolean loop, int loops) {
        Animation animation = animations.get(id);
        if (animation == null) {
            Debug.log("SpineSkeleton: no animation " + PlatformService.getCachedValue(id) + " (" + id + ") in " + skeletonData.getName());
            return;
        }
        if (currentAnimation != -1 && !completed && listener != null) {
            listener.animationInterruptedOfSkeleton(currentAnimation, id);
        }
        previousAnimation = currentAnimation;
        currentAnimation = id;
        completed = false;
        this.loop = loop;
        loopsLeft = loop ? (loops > 0 ? loops : -1) : 1;
        animationState.setAnimation(0, animation, loop);
    }

    public void setAnimation(int id, boolean loop) {
        setAnimation(id, loop, -1);
    }

    public void setAnimation(String name, boolean loop) {
        setAnimation(PlatformService.hashString(name), loop, -1);
    }

    /**
     * loops of 1 plays once; -1 or 0 loops forever.
     */
    public void play(int id, int loops) {
        setAnimation(id, loops != 1, loops);
    }

    public void update() {
        updateState();
        skeleton.updateWorldTransform();
    }

    /**
     * Advances the animation by one frame and poses the bones, without the world transform.
     */
    public void updateState() {
        animationState.update(deltaTime);
        animationState.apply(skeleton);
    }

    public float getAnimationDuration() {
        Animation animation = animations.get(currentAnimation);
        return animation == null ? 0 : animation.getDuration();
    }

    public String getCurrentAnimationName() {
        return PlatformService.getCachedValue(currentAnimation);
    }

    public int getCurrentAnimation() {
        return currentAnimation;
    }

    public void setTimeScale(float scale) {
        animationState.setTimeScale(scale);
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        animationState.clearListeners();
        animationState.clearTracks();
        listener = null;
    }

    // Spine callbacks of track 0, handed to the owner with animation ids.

    @Override
    public void start(AnimationState.TrackEntry entry) {
    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {
    }

    @Override
    public void end(AnimationState.TrackEntry entry) {
    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {
    }

    /**
     * Spine reports every loop end; the owner hears each loop of an endless animation, but a
     * counted animation only once, after its last play.
     */
    @Override
    public void complete(AnimationState.TrackEntry entry) {
        if (entry != animationState.getCurrent(0) || completed) return;
        int id = currentAnimation;
        if (loopsLeft > 0) {
            loopsLeft--;
            if (loopsLeft > 0) return;
            completed = true;
            // holds the last frame
            entry.setLoop(false);
        }
        if (listener != null) {
            listener.animationStateCompleteOfSkeleton(id);
        }
    }

    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {
        if (listener != null) {
            listener.animationEventOfSkeleton(currentAnimation, entry.getAnimationTime(), event.getData().getName());
        }
    }

    public static SkeletonRenderer getRenderer() {
        if (renderer == null) {
            renderer = GameGDX.instance != null && GameGDX.instance.skeletonRenderer != null ? GameGDX.instance.skeletonRenderer : new SkeletonRenderer();
        }
        return renderer;
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton) {
        getRenderer().draw(batch, skeleton);
    }

    /**
     * Draws the skeleton moved by -offset, as entities are drawn relative to the camera.
     */
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        float x = skeleton.getX();
        float y = skeleton.getY();
        skeleton.setPosition(x - offset.x, y - offset.y);
        skeleton.updateWorldTransform();
        getRenderer().draw(batch, skeleton);
        skeleton.setPosition(x, y);
        skeleton.updateWorldTransform();
    }
}
