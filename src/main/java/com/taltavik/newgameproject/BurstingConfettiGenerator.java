/*
 * Runs six confetti slots at fixed screen positions, each waiting on its own random timer before
 * playing one of three confetti frame sets. getInstance lazily builds the single shared generator,
 * and setRunning(true) starts the timers. update2 activates a slot when its timer ticks and
 * advances the active animations; paint2 draws the active slots. Each slot's animation listener
 * clears that slot's active flag when the animation completes, so a slot only draws between its
 * timer tick and the animation's end. releaseInstance drops the arrays and the instance, so the
 * next getInstance starts over.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BurstingConfettiGenerator {

    /**
     * Instance of the generator.
     */
    public static BurstingConfettiGenerator instance;
    public Point[] positions;
    public float[] angles;
    public float[] speeds;
    public FrameAnimation[] animations;
    public GameObject[] gameObjects;
    /**
     * Per-slot flag set by update2 on a timer tick and cleared by the slot's animation listener;
     * paint2 skips slots that are false, and update2 does not advance their animations.
     */
    public boolean[] activeFlags;
    public boolean running;
    public float[] rotations;
    public Timer[] timers;
    public static boolean[] getActiveFlags(BurstingConfettiGenerator obj) {
        // Static accessor used by the listener objects built in createConfettiListeners to reach
        // this generator's flags.
        return obj.activeFlags;
    }

    public static void releaseInstance(){
        if (instance != null){
            instance.release();
        }
        // Cleared even after release, so getInstance builds a fresh generator instead of returning
        // one with null arrays.
        instance = null;
    }

    public static BurstingConfettiGenerator getInstance(){
        if (instance == null){
            instance = new BurstingConfettiGenerator();
        }
        return instance;
    }
    public BurstingConfettiGenerator(){
        // initConfetti must run first, because createConfettiListeners loops over the animations
        // array it allocates.
        initConfetti();
        createConfettiListeners();
    }

    public void release(){
        if (positions != null){
            for (int i = 0 ; i < positions.length ; i++ ){
                positions[i] = null;
            }
        }
        positions = null;
        if (angles != null){
            angles = null;
        }
        if (speeds != null){
            speeds = null;
        }
        if (rotations != null){
            rotations = null;
        }
        if (animations != null){
            for (int i = 0 ; i < animations.length ; i++ ){
                animations[i] = null;
            }
        }
        animations = null;
        if (gameObjects != null){
            gameObjects = null;
        }
        // activeFlags and timers are left in place; with running false, update2 and paint2 return
        // before reading the released arrays.
        running = false;
    }

    public final void playRandomAnimation(int index){
        // Values 0 and 1 pick the first two frame sets; any other value picks the third.
        int random = PlatformService.randomIntBelow(3);
        if (random == 0){
            animations[index].loadFrames(BitmapCacher.confettiFrames1,1500);
        } else if (random == 1){
            animations[index].loadFrames(BitmapCacher.confettiFrames2,1500);

        } else {
            animations[index].loadFrames(BitmapCacher.confettiFrames3,1500);

        }
    }

    public final void createConfettiListeners(){

        for (int i = 0 ; i< animations.length ; i++){
            final int slot = i;
            GameObject gameObject = new GameObject(-1) {


                // Copies the loop index so each listener clears only its own slot.
                public int index = slot;


                @Override
                public void animationEvent(int trackIndex, float time, String eventName) {

                }

                @Override
                public void animationStateComplete(int trackIndex) {

                    // Marks the slot inactive when its animation finishes, so paint2 stops drawing
                    // it until its timer ticks again.
                    BurstingConfettiGenerator.getActiveFlags(BurstingConfettiGenerator.this)[index] = false;

                }

                @Override
                public void resetGameObject() {

                }

                @Override
                public void update() {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public boolean onCollision(GameObject obj) {
                    return false;
                }

                @Override
                public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

                }
            };
            animations[i].listener = gameObject;
        }

    }

    public final void initConfetti(){
        positions = new Point[6];
        speeds = new float[6];
        angles = new float[6];
        rotations = new float[6];
        animations = new FrameAnimation[6];
        activeFlags = new boolean[6];
        timers = new Timer[6];
        for (int i = 0 ; i < 6  ; i++){
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            // Each slot gets its own delay drawn between 1 and 5, so the slots start at different
            // times.
            timers[i] = new Timer(PlatformService.randomFloatRange(1.0f,5.0f));
            playRandomAnimation(i);
        }

        // Slots 0 to 2 sit in the left half and slots 3 to 5 in the right half. On a 1280-wide
        // screen, x runs 20 to 640 and 640 to 1260, and y stays between 20 and a quarter of the
        // screen height.
        for (int i = 0 ; i < 3  ; i++){
            positions[i].x = PlatformService.randomIntRange(20,GameManager.screenWidth/2);
            positions[i].y = PlatformService.randomIntRange(20,(int)(GameManager.screenHeight*0.25f));
        }
        for (int i = 3 ; i < 6  ; i++){
            positions[i].x = PlatformService.randomIntRange(GameManager.screenWidth/2, GameManager.screenWidth-20);
            positions[i].y = PlatformService.randomIntRange(20,(int)(GameManager.screenHeight*0.25f));
        }

    }


    public void paint2(PolygonSpriteBatch polygonSpriteBatch) {
        if (!running ){
            return;
        }
        for (int i = 0 ; i< 6 ; i++){

            if (activeFlags[i] == false){
                continue;
            }

            // Subtracts half the frame size so the frame is centred on the slot position; the same
            // half sizes are passed as the rotation origin, with a scale of 1.5 on both axes.
            float posX = positions[i].x - animations[i].getFrameWidth()/2;
            float posY = positions[i].y - animations[i].getFrameHeight()/2;
            Bitmap.drawFrameRotated(polygonSpriteBatch,animations[i].frames[animations[i].currentAnimation][animations[i].currentFrame] , posX,posY,animations[i].getFrameWidth()/2,animations[i].getFrameHeight()/2, 1.5f,1.5f,0,255,255,255,255);
        }
    }


    public void setRunning(boolean running) {
        this.running = running;
        if(running){
            for (int i = 0; i < 6; i++) {
                // Timers are only started when switching on; setting running to false leaves them
                // as they are.
                timers[i].startIfSet();
            }
        }
    }

    public void onFrame(int millis) {

    }

    public void update2() {

        if (!running) {
            return;
        }
        for (int i = 0; i < 6; i++) {

            // A tick activates the slot and plays animation 0; the animation is then advanced on
            // every update2 while the flag holds.
            if (timers[i].tick()) {
                activeFlags[i] = true;
                animations[i].playAnimation(0, true,1);
            }
            if (activeFlags[i]) {
                animations[i].update();
            }
        }
    }
}
