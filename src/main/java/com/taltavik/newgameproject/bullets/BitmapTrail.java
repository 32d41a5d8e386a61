/*
 * Draws a textured ribbon that follows a bullet entity or a Spine bone. initialize takes settings
 * from BulletTrailMetaData and picks either a static bitmap or an animated frame set from
 * BulletTrailPool. update is called each frame and moves a chain of up to maxPts centre points,
 * each with two side points. paint then turns each pair of neighbouring centre points into a
 * textured quad. With fewer than 10 points the chain eases toward the head by lerp; with 10 or
 * more it replays head positions sampled on a timer. All instances share one static vertex buffer,
 * so paint fills and draws one quad at a time.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class BitmapTrail {

    /**
     * When set, the trail head follows this bone's world position instead of the entity's
     * position.
     */
    private Bone boneToAttach;
    private Entity entity;
    public float lerpDecrementFactor;
    public float startingLerp;
    /**
     * Number of chain points in use, taken from the metadata. It must stay within maxPts, because
     * every point array has that length. Below 10 it selects the lerp mode of update; otherwise it
     * selects the history mode.
     */
    private int meshPointCount;
    private final static int maxPts = 16;
    /**
     * Sampled head positions for history mode, newest last, capped at meshPointCount entries. Its
     * Point objects come from pointObjectsBuffer.
     */
    private ArrayList<Point> historyPoints;
    /**
     * Recycled Point objects for history samples. initialize sizes this list to exactly
     * meshPointCount, which makes the slot being overwritten the same object that is evicted from
     * historyPoints.
     */
    private ArrayList<Point> pointObjectsBuffer;
    /**
     * Centre line of the trail, with index 0 at the head.
     */
    private Point[] meshPoints;
    /**
     * Half width of the ribbon: the side points sit this far left and right of each centre point
     * before paint rotates them.
     */
    private int vertSpacing;
    private int alpha;
    /**
     * Side points of each centre point, offset by -vertSpacing and +vertSpacing on x. paint maps
     * vert_0 to texture v 0 and vert_1 to v 1.
     */
    private Point[] meshPointVert_0;
    private Point[] meshPointVert_1;
    /**
     * Static texture of the trail; null means currentTrailAnim supplies the image instead.
     */
    private Bitmap currentTrail;
    private FrameAnimation currentTrailAnim;
    private boolean isPlayerBullet;
    /**
     * Head position. paint builds vertices relative to it and passes it, minus the camera, as the
     * draw position.
     */
    private Point startPoint;
    float prevX;
    float prevY;

    /**
     * Two triangles, 0-1-3 and 3-1-2, that cover the four-vertex quad written into verts.
     */
    private static final short[] traingles = new short[]{0, 1, 3, 3, 1, 2};
    private int currentPointIndex = 0;
    /**
     * Sampling period for history mode; each tick seen by update records one head position.
     */
    private Timer pointRecordInterval = new Timer(0.01f);
    /**
     * Shared by every instance: four vertices of five floats each (x, y, packed color, u, v). Its
     * contents are only meaningful for the quad just written.
     */
    private static final float[] verts = new float[20];

    /**
     * Allocates the fixed point arrays once; initialize reuses their objects, so a pooled trail
     * does not reallocate them.
     */
    public BitmapTrail() {
        vertSpacing = 8;
        lerpDecrementFactor = 0.01f;
        startingLerp = 0.2f;
        meshPointCount = 5;
        alpha = 255;
        startPoint = new Point();

        meshPoints = new Point[maxPts];
        meshPointVert_0 = new Point[maxPts];
        meshPointVert_1 = new Point[maxPts];
        for (int i = 0; i < meshPoints.length; i++) {
            meshPoints[i] = new Point(0f, 0f);
            meshPointVert_0[i] = new Point(0f, 0f);
            meshPointVert_1[i] = new Point(0f, 0f);
        }
        historyPoints = new ArrayList<Point>();
        pointObjectsBuffer = new ArrayList<Point>();
    }

    private void saveOldParameters() {
        prevX = startPoint.x;
        prevY = startPoint.y;
    }

    /**
     * Drops the point arrays, which initialize, update and paint all read, so this instance must
     * not be used afterwards.
     */
    public void deallocate() {
        startPoint = null;
        meshPoints = null;
        meshPointVert_0 = null;
        meshPointVert_1 = null;
    }

    public void initialize(BulletTrailMetaData data, Entity entity) {
        pointRecordInterval.startIfSet();
        this.boneToAttach = data.attachBone;
        this.entity = entity;

        try {
            // A name found in the animation table selects animated mode. Otherwise the name is
            // read as trail plus a 1-based number, so trail3 selects trailImages[2].
            currentTrailAnim = (FrameAnimation) BulletTrailPool.animations.get(data.trailName);
            if (currentTrailAnim == null) {
                currentTrail = BulletTrailPool.trailImages[Integer.parseInt(data.trailName.replace("trail", "")) - 1];
            } else {
                currentTrail = null;
            }
        } catch (Exception e) {
            // Any failure falls back to the first image, such as a name without a number or a
            // number past the image count.
            currentTrail = BulletTrailPool.trailImages[0];
        }


        meshPointCount = data.pointCount;
        // Every slot is collapsed onto the entity, not only the used ones, so a reused trail does
        // not draw a streak from its previous position.
        for (int i = 0; i < meshPoints.length; i++) {
            meshPoints[i].x = entity.position.x;
            meshPoints[i].y = entity.position.y;
            meshPointVert_0[i].x = entity.position.x;
            meshPointVert_0[i].y = entity.position.y;
            meshPointVert_1[i].x = entity.position.x;
            meshPointVert_1[i].y = entity.position.y;
        }

        // A two-point trail eases much more slowly, so its single tail point lags further. 0.04
        // minus the 0.01 step gives 0.03 per update, against 0.19 for the first tail point
        // otherwise.
        if (data.pointCount == 2)
            startingLerp = 0.04f;
        else
            startingLerp = 0.2f;

        alpha = data.alpha;
        vertSpacing = data.spacing;
        // History starts empty; until samples arrive, history mode keeps the collapsed points set
        // above.
        historyPoints.clear();

        // The buffer is rebuilt only when the count changes, which keeps its length equal to the
        // history cap.
        if (pointObjectsBuffer.size() != meshPointCount) {
            pointObjectsBuffer.clear();
            for (int i = 0; i < meshPointCount; i++) {
                pointObjectsBuffer.add(new Point(0f, 0f));
            }
        }
    }

    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPosition) {
        // Vertex color is plain white; tint and alpha come from the drawPolygon arguments.
        float prevColor = Color.WHITE.toFloatBits();

        // Debug overlay: for each segment, draws a line across the rotated side points and a line
        // along the centre.
        if (Debug.topLevelDebug) {
            for (int j = 0; j < meshPointCount - 1; j++) {
                float a = (float) Utility.angleBetweenPoints(meshPoints[j], meshPoints[j + 1]) + 90;

                float x1;
                float y1;
                float x2;
                float y2;

                x1 = Utility.rotateX(meshPoints[j].x, meshPoints[j].y, meshPointVert_0[j].x, meshPointVert_0[j].y, a);
                y1 = Utility.rotateY(meshPoints[j].x, meshPoints[j].y, meshPointVert_0[j].x, meshPointVert_0[j].y, a);
                x2 = Utility.rotateX(meshPoints[j].x, meshPoints[j].y, meshPointVert_1[j].x, meshPointVert_1[j].y, a);
                y2 = Utility.rotateY(meshPoints[j].x, meshPoints[j].y, meshPointVert_1[j].x, meshPointVert_1[j].y, a);

                Bitmap.drawLine(polySpriteBatch, x1 - cameraPosition.x, y1 - cameraPosition.y, x2 - cameraPosition.x, y2 - cameraPosition.y, 5, 0, 255, 0, 255);
                Bitmap.drawLine(polySpriteBatch, meshPoints[j].x - cameraPosition.x, meshPoints[j].y - cameraPosition.y, meshPoints[j + 1].x - cameraPosition.x, meshPoints[j + 1].y - cameraPosition.y, 5, 0, 255, 0, 255);
            }
        }

        // One quad per segment, so n points give n-1 quads.
        for (int j = 0; j < meshPointCount - 1; j++) {
            // The side offsets are horizontal, so rotating them by the segment angle plus 90 turns
            // them across the segment. Both ends of segment j use this same angle.
            float angle = (float) Utility.angleBetweenPoints(meshPoints[j], meshPoints[j + 1]) + 90;

            // Positions are relative to startPoint; drawPolygon receives startPoint minus the
            // camera as the offset.
            verts[0] = Utility.rotateX(meshPoints[j].x, meshPoints[j].y, meshPointVert_0[j].x, meshPointVert_0[j].y, angle) - startPoint.x;
            verts[1] = Utility.rotateY(meshPoints[j].x, meshPoints[j].y, meshPointVert_0[j].x, meshPointVert_0[j].y, angle) - startPoint.y;
            verts[2] = prevColor;
            // u runs linearly from 0 at the head to 1 at the tail across all segments; with 5
            // points, segment 1 spans u 0.25 to 0.5. With meshPointCount of 1 the loop never runs,
            // so this division is never reached.
            verts[3] = 1f / (meshPointCount - 1) * j;
            verts[4] = 0;

            verts[5] = Utility.rotateX(meshPoints[j + 1].x, meshPoints[j + 1].y, meshPointVert_0[j + 1].x, meshPointVert_0[j + 1].y, angle) - startPoint.x;
            verts[6] = Utility.rotateY(meshPoints[j + 1].x, meshPoints[j + 1].y, meshPointVert_0[j + 1].x, meshPointVert_0[j + 1].y, angle) - startPoint.y;
            verts[7] = prevColor;
            verts[8] = 1f / (meshPointCount - 1) * (j + 1);
            verts[9] = 0;

            verts[10] = Utility.rotateX(meshPoints[j + 1].x, meshPoints[j + 1].y, meshPointVert_1[j + 1].x, meshPointVert_1[j + 1].y, angle) - startPoint.x;
            verts[11] = Utility.rotateY(meshPoints[j + 1].x, meshPoints[j + 1].y, meshPointVert_1[j + 1].x, meshPointVert_1[j + 1].y, angle) - startPoint.y;
            verts[12] = prevColor;
            verts[13] = (j + 1) * (1f / (meshPointCount - 1));
            verts[14] = 1;

            verts[15] = Utility.rotateX(meshPoints[j].x, meshPoints[j].y, meshPointVert_1[j].x, meshPointVert_1[j].y, angle) - startPoint.x;
            verts[16] = Utility.rotateY(meshPoints[j].x, meshPoints[j].y, meshPointVert_1[j].x, meshPointVert_1[j].y, angle) - startPoint.y;
            verts[17] = prevColor;
            verts[18] = j * (1f / (meshPointCount - 1));
            verts[19] = 1;


            // Uses the static bitmap, or the animation's current frame when no bitmap was chosen.
            if (currentTrail != null) {
                Bitmap.drawPolygon(polySpriteBatch,
                        verts, startPoint.x - cameraPosition.x,
                        startPoint.y - cameraPosition.y,
                        0,
                        0,
                        1,
                        1,
                        traingles,
                        currentTrail,
                        255,
                        255,
                        255,
                        alpha
                );
            } else {
                Bitmap.drawPolygon(polySpriteBatch,
                        verts,
                        startPoint.x - cameraPosition.x,
                        startPoint.y - cameraPosition.y,
                        0,
                        0,
                        1,
                        1,
                        traingles,
                        currentTrailAnim.frames[currentTrailAnim.currentRow][currentTrailAnim.currentColumn].bitmap,
                        255,
                        255,
                        255,
                        alpha
                );
            }

        }
    }

    /**
     * Must run before paint each frame: it advances the trail animation and rebuilds the points
     * that paint reads.
     */
    public void update() {
        if (currentTrailAnim != null) {
            currentTrailAnim.update();
        }

        if (meshPointCount < 10) {
            float decrementingValue = startingLerp;
            boolean teleported = false;
            // The head follows the bone. For the one entity ID tested here, a move of more than
            // 100 units on either axis since oldX/oldY counts as a teleport.
            if (boneToAttach != null) {
                if (entity.ID == 432)
                if (Math.abs(entity.position.x - entity.oldX) > 100 || Math.abs(entity.position.y - entity.oldY) > 100){
                    teleported = true;
                }
                startPoint.x = boneToAttach.getWorldX();
                startPoint.y = boneToAttach.getWorldY();
                saveOldParameters();
            } else {
                startPoint.x = entity.position.x;
                startPoint.y = entity.position.y;
            }
            meshPoints[0].x = startPoint.x;
            meshPoints[0].y = startPoint.y;

            meshPointVert_0[0].x = startPoint.x - vertSpacing;
            meshPointVert_0[0].y = startPoint.y;
            meshPointVert_1[0].x = startPoint.x + vertSpacing;
            meshPointVert_1[0].y = startPoint.y;

            // Points update from head to tail, so each eases toward a predecessor already moved
            // this frame. The factor drops by lerpDecrementFactor per step: with 0.2 and 0.01,
            // points 1 to 4 use 0.19, 0.18, 0.17 and 0.16, so farther points follow more slowly.
            for (int i = 1; i < meshPointCount; i++) {
                decrementingValue -= lerpDecrementFactor;
                // a jump of the host entity snaps the whole trail instead of easing it
                if (teleported)
                    decrementingValue = 1;
                meshPoints[i].x = Utility.lerp(meshPoints[i].x, meshPoints[i - 1].x, decrementingValue);
                meshPoints[i].y = Utility.lerp(meshPoints[i].y, meshPoints[i - 1].y, decrementingValue);

                // Side points are rebuilt from the eased centre so the ribbon keeps its width.
                meshPointVert_0[i].x = meshPoints[i].x - vertSpacing;
                meshPointVert_0[i].y = meshPoints[i].y;
                meshPointVert_1[i].x = meshPoints[i].x + vertSpacing;
                meshPointVert_1[i].y = meshPoints[i].y;
            }

        } else {
            if (boneToAttach != null) {
                startPoint.x = boneToAttach.getWorldX();
                startPoint.y = boneToAttach.getWorldY();
            } else {
                startPoint.x = entity.position.x;
                startPoint.y = entity.position.y;
            }

            // The buffer holds exactly meshPointCount Points, so once it is full the reused slot
            // is the oldest one in history. With 3 slots, the fourth sample overwrites slot 0 and
            // is appended, making the list 4 long; remove(0) then drops that same object from the
            // front, leaving it only at the end.
            if (pointRecordInterval.tick()) {
                Point p = pointObjectsBuffer.get(currentPointIndex % pointObjectsBuffer.size());
                p.x = startPoint.x;
                p.y = startPoint.y;
                historyPoints.add(p);
                currentPointIndex++;
                if (historyPoints.size() > meshPointCount) {
                    historyPoints.remove(0);
                }
                // Wraps the index so it stays in step with the modulo used above.
                if (currentPointIndex >= pointObjectsBuffer.size()) {
                    currentPointIndex = 0;
                }
            }

            // The head snaps to the newest sample, not to the live position, so it moves only on
            // sampling ticks.
            if (historyPoints.count() > 0) {
                startPoint.x = historyPoints.get(historyPoints.count() - 1).x;
                startPoint.y = historyPoints.get(historyPoints.count() - 1).y;

                meshPoints[0].x = startPoint.x;
                meshPoints[0].y = startPoint.y;

                meshPointVert_0[0].x = startPoint.x - vertSpacing;
                meshPointVert_0[0].y = startPoint.y;
                meshPointVert_1[0].x = startPoint.x + vertSpacing;
                meshPointVert_1[0].y = startPoint.y;

            }

            // Fills points 1 onward from the second-newest sample back to the oldest, so samples
            // h0, h1, h2 give points h2, h1, h0. Points past the history length keep their earlier
            // values.
            int trailCounter = 1;
            for (int historyCounter = historyPoints.count() - 2; historyCounter >= 0; historyCounter--) {
                meshPoints[trailCounter].x = historyPoints.get(historyCounter).x;
                meshPoints[trailCounter].y = historyPoints.get(historyCounter).y;

                meshPointVert_0[trailCounter].x = meshPoints[trailCounter].x - vertSpacing;
                meshPointVert_0[trailCounter].y = meshPoints[trailCounter].y;
                meshPointVert_1[trailCounter].x = meshPoints[trailCounter].x + vertSpacing;
                meshPointVert_1[trailCounter].y = meshPoints[trailCounter].y;

                trailCounter++;
            }

        }
    }

}
