/*
 * Test view that makes a Spine skeleton's bones follow the pointer trail. Each press or drag
 * pushes the touch point onto the front of a per-armature history in points. updateBones then
 * turns bone 1 toward the touch and places and rotates every pointInterval-th bone along that
 * history, relative to bone 0. skeleton, points, bones and pointInterval are not set in this class
 * and must be filled in before input or update; input here only uses armature 0.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class testView extends GameView implements AnimationEventListener{
    public SpineSkeleton skeleton;
    public int frameCount;
    /**
     * Index 0 holds the newest point, and each row's length fixes the trail length.
     */
    public Point[][] points;
    public Bone[][] bones;
    /**
     * Every pointInterval-th trail point drives one bone. It is used as a divisor, so it must not
     * be zero.
     */
    public int pointInterval;

    public final Bone getBone(int armature,int index){
        return bones[armature][index];
    }

    public final void addPoint(int armature,float x, float y){
        // The first point seeds the whole row with the same coordinates, so updateBones never
        // finds an empty slot at i-1 or i-2.
        if(points[armature][0] == null){
            for(int i =0 ;i < points[armature].length;i++){
                points[armature][i] = new Point(x,y);
            }
        }

        // Shifts right by one, dropping the oldest point. For example, [A,B,C] plus D becomes
        // [D,A,B].
        if (points[armature].length - 1 >= 0)
            System.arraycopy(points[armature], 0, points[armature], 1, points[armature].length - 1);
        points[armature][0] = new Point(x,y);
    }

    public final void updateBones(int armature ,float touchX , float touchY){
        // 57.295776F converts radians to degrees
        float angle = MathUtils.atan2(points[armature][1].y - touchY,points[armature][1].x - touchX) * -57.295776F;
        getBone(armature,1).setRotation(angle);

        // Runs i from 1 to length, so i-1 covers every stored point. Positions are measured from
        // bone 0's world position with y flipped.
        for(int i = 1 ; i <= points[armature].length; i++){
            float x = points[armature][i-1].x - getBone(armature,0).getWorldX();
            float y = -(points[armature][i-1].y - getBone(armature,0).getWorldY());

            // With pointInterval 4 and length 12, i = 4, 8 and 12 place bones 1, 2 and 3 at points
            // 3, 7 and 11. bones[armature] therefore needs at least length/pointInterval + 1
            // entries.
            if(i%pointInterval==0)
                getBone(armature,i/pointInterval).setPosition(x,y);

            // When pointInterval is 2 or more, this replaces bone 1's rotation from above once i
            // reaches pointInterval. With pointInterval 1, bone 1 keeps the touch-facing angle.
            if (i - 2 >= 0) {
                angle = MathUtils.atan2(points[armature][i-1].y - points[armature][i-2].y,points[armature][i-1].x - points[armature][i-2].x) * 57.295776F;

                if(i%pointInterval==0)
                    getBone(armature,i/pointInterval).setRotation(-angle);
            }
        }

    }

    @Override
    public void pointerReleased(int gestureType, int x, int y) {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void update() {

        // Advances the skeleton once per frame before it is painted.
        skeleton.update();
        frameCount++;
    }

    @Override
    public void handleAction(int pointerId, String actionType) {

    }

    @Override
    public void handleStateEvent(int gameState, int loadingStatus, String[] dynamicTextPayload) {

    }

    @Override
    public void keyReleased(int keyEventType, int keyCode) {

    }

    @Override
    public void keyPressed(int keyEventType, int keyCode) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

        SpineSkeleton.render(polygonSpriteBatch,skeleton.skeleton);
    }

    @Override
    public void paintModels(ModelBatch modelBatch) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pointerPressed(int pointerId, int touchX, int touchY) {
        // Press and drag are handled the same way; pointerId is ignored and armature 0 is always
        // used.
        addPoint(0,touchX,touchY);
        updateBones(0,touchX,touchY);
    }

    @Override
    public void pointerDragged(int pointerId, int touchX, int touchY) {
        addPoint(0,touchX,touchY);
        updateBones(0,touchX,touchY);
    }

    @Override
    public void keyRepeated(int pointerId, int keyCode) {

    }

    @Override
    public void exitView() {

    }

    @Override
    public void animationEventOfSkeleton(int p, float time, String label) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int p, int totalFrames) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int p) {

    }
}
