/*
 * Wraps one Spine Skeleton and its AnimationState so owners can pick animations by hashed int id,
 * count plays, queue a follow-up animation and hear completions and keyed events. Every
 * constructor ends in init, which builds the skeleton and state and registers this object as the
 * state's listener, so complete and event drive the loop counting and the queue. Each frame an
 * owner calls update or one of its aliases, which advances by the fixed deltaTime, applies the
 * pose and computes world transforms. The static render methods draw any Skeleton through one
 * shared SkeletonRenderer and put back the blend function, vertex effect or slot blend modes they
 * change.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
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
    /**
     * Shared by every draw; getRenderer fills it on first use and deallocateStatics clears it, so
     * the next draw chooses a renderer again.
     */
    public static SkeletonRenderer renderer;
    /**
     * One instance reused by every offset draw: render overwrites its x and y before installing it
     * and removes it again afterwards.
     */
    public static OffsetEffect offsetEffect = new OffsetEffect();

    /**
     * Receives the interrupt, complete and event callbacks; null silences them, and dispose sets
     * it to null.
     */
    public AnimationEventListener listener;
    /**
     * Stays null when the skeleton is built from an atlas and SkeletonData directly, as do
     * skeletonPath and name.
     */
    public SkeletonResources resources;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData animationStateData;
    /**
     * The same map object is handed to every skeleton of the same SkeletonData through
     * animationsByData, so a change to it shows in all of them.
     */
    public DictionaryKeyValue<Integer, Animation> animations;
    public String skeletonPath;
    public String name;

    /**
     * -1 means no animation has been set yet; setAnimation and queueAnimation treat it as nothing
     * playing.
     */
    public int currentAnimation = -1;
    /**
     * The id that was current before the last successful setAnimation, or -1 if there was none.
     */
    public int previousAnimation = -1;
    /**
     * Plays left of the current animation; -1 loops forever.
     */
    public int loopsLeft;
    public boolean loop;
    /**
     * Set only by complete, when a once-played or counted animation ends its last play; an endless
     * loop never sets it, so a repeated setAnimation with the same id keeps being ignored and a
     * queued animation does not start from it.
     */
    public boolean completed;
    public boolean repeat;
    public boolean hidden;
    public boolean disposed;
    public boolean hasError;
    public boolean playbackMode;
    /**
     * Seconds added per update whatever the real frame time is; at the default, 60 updates move
     * the animation one second at time scale 1.
     */
    public float deltaTime = 1 / 60f;
    /**
     * An animation queued to start when the current one completes, or -1.
     */
    public int queuedAnimation = -1;
    /**
     * Loop count passed to play when queuedAnimation starts.
     */
    public int queuedLoops;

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
        this.name = resources.name;
        AnimationStateData stateData = resources.stateData;
        // Without sharing, the copy keeps the same default and per-pair mixes, so setMix on this
        // skeleton leaves the resources' data and other skeletons alone; with sharing, setMix
        // changes every skeleton using that data. A null stateData is always replaced by a fresh
        // one with no mixes.
        if (stateData == null || !shareStateData) {
            stateData = copyStateData(resources.skeletonData, stateData);
        }
        init(listener, resources.skeletonData, stateData);
    }

    /**
     * Only mixes that differ from the source's default are set, because the copy already answers
     * the default for every other pair; every ordered pair is visited, so 5 animations mean 25
     * getMix lookups.
     */
    private static AnimationStateData copyStateData(SkeletonData data, AnimationStateData source) {
        AnimationStateData copy = new AnimationStateData(data);
        if (source == null) return copy;
        copy.setDefaultMix(source.getDefaultMix());
        for (int i = 0; i < data.getAnimations().size; i++) {
            for (int j = 0; j < data.getAnimations().size; j++) {
                Animation from = data.getAnimations().get(i);
                Animation to = data.getAnimations().get(j);
                float mix = source.getMix(from, to);
                if (mix != source.getDefaultMix()) copy.setMix(from, to, mix);
            }
        }
        return copy;
    }

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        // A fresh state data has no mixes until setMix is called on this skeleton.
        init(listener, skeletonData, new AnimationStateData(skeletonData));
    }

    public final void init(AnimationEventListener listener, SkeletonData skeletonData, AnimationStateData stateData) {
        this.listener = listener;
        this.skeletonData = skeletonData;
        skeleton = new Skeleton(skeletonData);
        animationStateData = stateData;
        animationState = new AnimationState(animationStateData);
        // Registering here is what routes Spine's complete and event callbacks into the loop
        // counting and listener calls below.
        animationState.addListener(this);
        animations = getAnimations(skeletonData);
        // Gives the bones world positions for the setup pose, so the skeleton can be drawn before
        // its first update.
        skeleton.updateWorldTransform();
    }

    /**
     * Hashing every name also lets PlatformService.getCachedValue turn the id back into it.
     */
    public static DictionaryKeyValue<Integer, Animation> getAnimations(SkeletonData data) {
        // Keyed by the SkeletonData instance: the first skeleton of that data builds the map and
        // every later one gets the same map back.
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
        // Drops every cached map; skeletons made afterwards build new ones, while existing
        // skeletons keep the maps they already hold.
        animationsByData = new DictionaryKeyValue<>();
        renderer = null;
    }

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    /**
     * loop false plays once; loop true with loops above 0 plays that many times and then holds the
     * last frame; loop true with loops of 0 or less loops forever. Asking again for the animation
     * that is playing and not completed keeps it going (owners ask for it every frame).
     */
    public void setAnimation(int id, boolean loop, int loops) {
        // The loop flag and count of a repeated call are ignored while the animation runs; after
        // it completes, the same id starts again from the beginning.
        if (id == currentAnimation && !completed) return;
        Animation animation = animations.get(id);
        // An unknown id leaves the current animation and all counters unchanged.
        if (animation == null) {
            Debug.log("SpineSkeleton: no animation " + PlatformService.getCachedValue(id) + " (" + id + ") in " + skeletonData.getName());
            return;
        }
        // Reported only when a still-running animation is replaced, not when the old one had
        // already completed.
        if (currentAnimation != -1 && !completed && listener != null) {
            listener.animationInterruptedOfSkeleton(currentAnimation, id);
        }
        previousAnimation = currentAnimation;
        currentAnimation = id;
        completed = false;
        this.loop = loop;
        // Examples: loop true with loops 3 gives 3; loop true with loops 0 gives -1; loop false
        // gives 1 whatever loops is.
        loopsLeft = loop ? (loops > 0 ? loops : -1) : 1;
        // Only track 0 is used; Spine mixes from the old entry when a mix is set for the pair.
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
        // Any count above 1 loops with a count, so 3 plays three times and then holds the last
        // frame.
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
        // Spine scales this step by the state's time scale, so setTimeScale(2) makes each update
        // move two steps.
        animationState.update(deltaTime);
        animationState.apply(skeleton);
    }

    public float getAnimationDuration() {
        Animation animation = animations.get(currentAnimation);
        // Gives 0 whenever currentAnimation has no entry in the map.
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

    public void setAnimation(int id, int loops) {
        play(id, loops);
    }

    public void playAnimation(int id, boolean loop) {
        setAnimation(id, loop, -1);
    }

    public void playAnimation(int id, int loops) {
        play(id, loops);
    }

    public void playAnimation(String name, boolean loop) {
        setAnimation(PlatformService.hashString(name), loop, -1);
    }

    public void setAnimationByName(String name, boolean loop) {
        setAnimation(PlatformService.hashString(name), loop, -1);
    }

    public void setAnimationByName(String name, int loops) {
        play(PlatformService.hashString(name), loops);
    }

    public void setAnimationWithLoops(String name, int loops) {
        play(PlatformService.hashString(name), loops);
    }

    /**
     * Plays id after the current animation completes; at once when nothing plays or the current
     * one has completed.
     */
    public void queueAnimation(int id, int loops) {
        // queuedAnimation is used only in complete, after a counted or once-played animation
        // finishes; a second call before then replaces the earlier queued id and count.
        if (currentAnimation == -1 || completed) {
            play(id, loops);
        } else {
            queuedAnimation = id;
            queuedLoops = loops;
        }
    }

    public void setMix(String from, String to, float duration) {
        animationStateData.setMix(from, to, duration);
    }

    /**
     * Unknown ids are ignored here, whereas the String overload leaves the lookup to Spine, which
     * throws for a name it cannot find.
     */
    public void setMix(int from, int to, float duration) {
        Animation a = animations.get(from);
        Animation b = animations.get(to);
        if (a != null && b != null) animationStateData.setMix(a, b, duration);
    }

    public void setAnimationMix(Animation from, Animation to, float duration) {
        animationStateData.setMix(from, to, duration);
    }

    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
    }

    public void updateFrame() {
        update();
    }

    /**
     * Unlike update, steps by the given seconds instead of deltaTime.
     */
    public void advance(float time) {
        animationState.update(time);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    /**
     * One frame step, as update: the owners that step their skeleton each frame by refresh (the
     * event cards, the streak panel) rely on it to play their animations to the end.
     */
    public void refresh() {
        update();
    }

    /**
     * Puts the current animation at time seconds and poses the skeleton there.
     */
    public void setAnimationTime(float time) {
        // No entry means nothing is set on track 0, so there is nothing to seek.
        AnimationState.TrackEntry entry = animationState.getCurrent(0);
        if (entry == null) return;
        entry.setTrackTime(time);
        // refresh also advances by deltaTime, so the pose lands one step past time: time 1 at the
        // default step and time scale 1 ends at about 1.0167 seconds of track time.
        refresh();
    }

    /**
     * The frame step of a screen's skeleton (the warning, the red effect): advances and poses it.
     */
    public void clear() {
        update();
    }

    public float getAlpha() {
        return skeleton.getColor().a;
    }

    public String getAnimationName() {
        return getCurrentAnimationName();
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }

    /**
     * A second call returns at once through disposed; only the state is detached, and the atlas,
     * SkeletonData and state data are left untouched.
     */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        // Listeners go first, so clearing the tracks does not call back into this object.
        animationState.clearListeners();
        animationState.clearTracks();
        listener = null;
    }

    // Spine callbacks of track 0, handed to the owner with animation ids.

    @Override
    public void start(AnimationState.TrackEntry entry) {
    }

    /**
     * Track switches are reported from setAnimation through animationInterruptedOfSkeleton, so
     * Spine's start, interrupt, end and dispose callbacks do nothing.
     */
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
        // Completes of an entry that is mixing out, and repeats after the final play, are ignored.
        if (entry != animationState.getCurrent(0) || completed) return;
        int id = currentAnimation;
        // Trace for 3 plays: loopsLeft goes 3, 2 (return), 1 (return), 0, then completed is set
        // and the owner hears once. A once-played animation starts at 1 and completes on its first
        // end; an endless one at -1 skips this block, so the owner hears every loop.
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
        // The id check skips the queue when the listener has already started another animation
        // from inside its callback.
        if (completed && queuedAnimation != -1 && currentAnimation == id) {
            int next = queuedAnimation;
            queuedAnimation = -1;
            play(next, queuedLoops);
        }
    }

    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {
        if (listener != null) {
            // The owners tell events apart by the event's int value (a gun fires at 100, a death
            // explosion starts at 60), as keyed in the skeleton.
            listener.animationEventOfSkeleton(event.getInt(), entry.getAnimationTime(), event.getData().getName());
        }
    }

    public static SkeletonRenderer getRenderer() {
        if (renderer == null) {
            // Prefers the game's own renderer when GameGDX has one, so its settings apply here
            // too; otherwise a plain SkeletonRenderer is made.
            renderer = GameGDX.instance != null && GameGDX.instance.skeletonRenderer != null ? GameGDX.instance.skeletonRenderer : new SkeletonRenderer();
        }
        return renderer;
    }

    /**
     * Draws the skeleton as posed. The batch's blend function is put back afterwards, as the
     * renderer leaves the one of the last slot drawn.
     */
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton) {
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        getRenderer().draw(batch, skeleton);
        if (batch.getBlendSrcFunc() != src || batch.getBlendDstFunc() != dst) {
            batch.setBlendFunction(src, dst);
        }
    }

    /**
     * Draws the skeleton moved by -offset, as entities are drawn relative to the camera; the bones
     * keep their world positions.
     */
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        // A null or zero offset takes the plain path and never touches the vertex effect.
        if (offset == null || (offset.x == 0 && offset.y == 0)) {
            render(batch, skeleton);
            return;
        }
        SkeletonRenderer r = getRenderer();
        // Whatever effect was installed is put back in finally, so an exception during the draw
        // does not leave the offset on later draws.
        SkeletonRenderer.VertexEffect previous = r.getVertexEffect();
        // Negated: an offset of (100, 40) moves every vertex by (-100, -40).
        offsetEffect.x = -offset.x;
        offsetEffect.y = -offset.y;
        r.setVertexEffect(offsetEffect);
        try {
            render(batch, skeleton);
        } finally {
            r.setVertexEffect(previous);
        }
    }

    /**
     * refreshPose poses the bones from the skeleton's position first, for skeletons moved since
     * their last update.
     */
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Point offset, boolean refreshPose) {
        if (refreshPose) skeleton.updateWorldTransform();
        render(batch, skeleton, offset);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        render(batch, skeleton, offset);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        render(batch, skeleton, offset);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        render(batch, skeleton, offset);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, boolean refreshPose) {
        render(batch, skeleton, null, refreshPose);
    }

    public static void renderSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton);
    }

    public static void renderSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        render(batch, skeleton, offset);
    }

    /**
     * With additive set, every slot is drawn with additive blending, whatever its own mode.
     */
    public static void paintAdditive(PolygonSpriteBatch batch, Skeleton skeleton, boolean additive) {
        if (!additive) {
            render(batch, skeleton);
            return;
        }
        // SlotData belongs to the SkeletonData, so the switch shows on every skeleton of that data
        // until finally restores each slot's own mode.
        BlendMode[] modes = new BlendMode[skeleton.getSlots().size];
        for (int i = 0; i < modes.length; i++) {
            Slot slot = skeleton.getSlots().get(i);
            modes[i] = slot.getData().getBlendMode();
            slot.getData().setBlendMode(BlendMode.additive);
        }
        try {
            render(batch, skeleton);
        } finally {
            for (int i = 0; i < modes.length; i++) {
                skeleton.getSlots().get(i).getData().setBlendMode(modes[i]);
            }
        }
    }

    /**
     * Moves every drawn vertex by x, y.
     */
    public static class OffsetEffect implements SkeletonRenderer.VertexEffect {
        /**
         * Set by render before each offset draw; begin and end need no work.
         */
        public float x;
        public float y;

        @Override
        public void begin(Skeleton skeleton) {
        }

        @Override
        public void transform(Vector2 position, Vector2 uv, Color light, Color dark) {
            position.x += x;
            position.y += y;
        }

        @Override
        public void end() {
        }
    }
}
