/*
 * Draws a health bar on a parent game object, in small or boss style, whose fill eases toward the
 * parent's current HP instead of jumping to it. Each update first moves displayedHP toward
 * parent.currentHP. Then, when fading is on, it sets alpha from HP changes. Last, it snaps the bar
 * to its parent bone if it has one; bars without a bone are moved through updateFromParent
 * instead. Flags come from per-entity map properties, falling back to a CSV config shared by all
 * bars. paint stacks backing, fill, outline and an optional boss icon, all drawn with the same
 * alpha.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class SmallHealthBar extends GameObject {

    /**
     * Shared by every instance and loaded only once by loadConstantsFromConfig; it supplies the
     * defaults that getConfigString falls back to.
     */
    public static ConfigrationAttributes configAttributes;

    //HP BAR
    public float displayedHP;
    public boolean needsRefresh = false;

    /**
     * The constructor sets this to 255 and in this class only updateFade changes it afterwards, so
     * without fadeOutBar the bar stays fully opaque.
     */
    public int alpha = 255;

    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public boolean rotateWithParent;

    public boolean bossBar;
    public boolean fadeOutBar;
    /**
     * Restarted whenever the parent's HP changes; once advance reports it has finished, the bar
     * starts fading out.
     */
    public Timer fadeTimer;
    public int targetAlpha;
    /**
     * HP seen on the previous updateFade call; it starts at 0, so the first frame with a non-zero
     * parent HP counts as a change and shows the bar.
     */
    public float lastHP;

    /**
     * The config and the bar bitmaps are loaded before the flags are read, because readConfigFlags
     * needs configAttributes for its defaults.
     */
    public SmallHealthBar(EntityMapInfo entityMapInfo) {
        super(357, entityMapInfo);
        loadConstantsFromConfig();
        BitmapCacher.loadSmallHealthBar();

        readConfigFlags();

        fadeTimer = new Timer(1f);

        alpha = 255;
    }
    /**
     * A key missing from both the map and the config yields null, which parseBoolean turns into
     * false. So by default the bar rotates with its bone and parent, takes the bone's scale, and
     * stays hidden unless visible is true.
     */
    private void readConfigFlags()
    {
        rotateWithParentBone =!Boolean.parseBoolean(getConfigString("dontRotateWithParentBone"));
        ignoreParentBoneScale = Boolean.parseBoolean(getConfigString("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(getConfigString("dontRotateWithParent"));
        this.hide = !Boolean.parseBoolean(getConfigString("visible"));
        bossBar = Boolean.parseBoolean(getConfigString("bossBar"));
        fadeOutBar = Boolean.parseBoolean(getConfigString("fadeOutBar"));
    }

    // Map attribute value, falling back to the config default
    private String getConfigString(String key) {
        // The map property wins: a map value of true for bossBar overrides whatever the CSV holds,
        // and a key absent from both returns null.
        return entityMapInfo.properties.getOrDefault(key, (String) configAttributes.attributeMap.get(key));
    }

    public static void loadConstantsFromConfig() {
        // The guard loads the CSV once per run, however many bars are built.
        if(configAttributes !=null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/SmallHealthBar.csv");
    }

    /**
     * Puts the bar at the bone's world position each frame, copying rotation and scale only as the
     * flags allow, so a bar with ignoreParentBoneScale keeps its own scale.
     */
    public final void followParentBone() {
        this.position.x = parentBone.getWorldX();
        this.position.y = parentBone.getWorldY();

        if(rotateWithParentBone)
            rotation =parentBone.getRotation();

        if(!ignoreParentBoneScale)
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
    }
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String name, String action)
    {
        // Any action other than true, in any letter case, hides the bar; switches with other names
        // are ignored.
        if(name.equalsIgnoreCase("visible"))
            this.hide = !action.equalsIgnoreCase("true");
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect rect)
    {
        // Culling for drawing defers to the parent, so the bar counts as on screen exactly when
        // its owner does; parent must be set.
        return parent.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {

    }

    @Override
    public void updateFromParent(float dx, float dy, float drotation, float scalex, float scaleY) {
        // A change in scale alone does not move the bar: with zero translation and zero rotation
        // it returns before anything else.
        if (drotation == 0 && dy == 0 && dx == 0) //if none of the params had been changed.
            return;
        // Bars on a bone are placed by followParentBone in update, so parent movement is applied
        // here only when there is no bone.
        if (parentBone == null) {
            saveOldParameters();
            float x1, x2, y1, y2;

            position.x += dx;
            position.y += dy;

            // Only when following the parent's rotation is the position recomputed around the
            // parent's position through blendX and blendY, which receive the scale arguments. The
            // final assignments leave the position equal to x1 and y1.
            if (rotateWithParent) {
                //calculate new coordinates of child
                x1 = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, scalex, scaleY);
                y1 = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, scalex, scaleY);

                //incremented by value from parent.
                x2 = position.x;
                y2 = position.y;
                this.rotation += drotation;

                //added to adjust the new x,y coordinates after the rotation
                //of parent.
                position.x = (x2 + x1 - x2);
                position.y = (y2 + y1 - y2);
            }

            // The spatial grid is updated only when a map instance exists and gameObject is set.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.updateEntityCells(this);
            }

            // Passes the movement on to this bar's own children.
            updateChildren();
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed box reaching 100 units each way from the centre, whatever the bar's scale; a bar
        // at (500, 300) spans 400 to 600 across and 200 to 400 down.
        left = position.x - 100f;
        right = position.x + 100f;
        top = position.y - 100f;
        bottom = position.y + 100f;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Update culling also follows the parent.
        return parent.shouldUpdateObject(rect);
    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    @Override
    public void onExternalEvent(int event_code, Entity entity) {

    }

    @Override
    public void update() {
        // Bone following runs after the HP and fade steps, so paint draws the bar at this frame's
        // bone position.
        updateDisplayedHP();
        if(fadeOutBar)
            updateFade();
        if (parentBone != null)
            followParentBone();
    }

    public final void updateFade()
    {
        // Any HP change, damage or healing, makes the bar fully opaque at once and sets the target
        // back to 255.
        if(lastHP != parent.currentHP) {
            fadeTimer.startIfSet();
            alpha = 255;
            targetAlpha = 255;
        }

        // Alpha moves toward targetAlpha by lerp with factor 0.1 on each call, not scaled by
        // deltaTime, and the int cast drops the fraction.
        alpha = (int)Utility.lerp(alpha, targetAlpha, 0.1f);
        // When the timer reports it is done, the target drops to 0, and later calls ease alpha
        // down until the next HP change.
        if(fadeTimer.advance(deltaTime))
        {
            targetAlpha = 0;
        }

        lastHP = parent.currentHP;
    }

    public final void updateDisplayedHP()
    {
        float targetHP = parent.currentHP;
        float lerpSpeed;

        // A dead parent drains the bar at twice the normal rate, 0.1 against 0.05. Both rates are
        // multiplied by deltaTime, so the easing follows elapsed time.
        if(targetHP <= 0f)
            lerpSpeed = 0.1f;
        else
            lerpSpeed = 0.05f;

        displayedHP = Utility.lerp(displayedHP, targetHP, deltaTime * lerpSpeed);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackID, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackID) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraFocus) {
        // Nothing is drawn without a visible parent or when the bar itself is hidden. It also
        // stops once the parent is dead and the eased HP is 0.1 or less, so the bar empties
        // visibly before it vanishes.
        if (this.parent==null || this.parent.hide || this.hide || (displayedHP <= 0.1f && parent.currentHP <= 0f)) return;

        // Converts world position to screen space by subtracting the camera focus.
        final float entityScreenX = position.x - cameraFocus.x;
        final float entityScreenY = position.y - cameraFocus.y;
        final float rotation = this.rotation;
        final float scaleX = getScaleX();
        final float scaleY = getScaleY();

        // The share of the fill to show: with displayedHP 30 and maxHP 120 it is 0.25, so a
        // quarter of the fill bitmap's width is drawn.
        float hpFraction = displayedHP / parent.maxHP;

        //Draw BackingBar;

        Bitmap bitmapBar = bossBar ? BitmapCacher.bossBarBitmap : BitmapCacher.smallBarBitmap;

        // Each layer is centred on the bar position and rotated and scaled about its own centre.
        // Later layers draw over earlier ones, so the outline sits on top of the fill.
        Bitmap.drawRegion(polygonSpriteBatch,
                bitmapBar,
                entityScreenX                               - bitmapBar.getWidth()/2,
                entityScreenY                               - bitmapBar.getHeight()/2,
                -1,-1,-1,-1,
                255,255,255,alpha,
                bitmapBar.getWidth()/2,bitmapBar.getHeight()/2,
                rotation,
                scaleX,
                scaleY);


        //Draw Filling;
        Bitmap fillBitmap  = bossBar ? BitmapCacher.bossBarFillBitmap : BitmapCacher.smallFillBitmap;

        // The source region starts at the left edge and is cut to the HP fraction, while the draw
        // position matches the full-width bitmap, so the fill shrinks toward the left.
        Bitmap.drawRegion(polygonSpriteBatch,
                fillBitmap,
                entityScreenX                               - fillBitmap.getWidth()/2,
                entityScreenY                               - fillBitmap.getHeight()/2,
                0,0,
                fillBitmap.getWidth()*hpFraction,fillBitmap.getHeight(),
                255,255,255,alpha,
                fillBitmap.getWidth()/2,fillBitmap.getHeight()/2,
                rotation,
                scaleX,
                scaleY);

        //Draw Outline;
        Bitmap outlineBitmap = bossBar ? BitmapCacher.bossBarOutlineBitmap : BitmapCacher.smallBarOutlineBitmap;

        Bitmap.drawRegion(polygonSpriteBatch,
                outlineBitmap,
                entityScreenX                               - outlineBitmap.getWidth()/2,
                entityScreenY                               - outlineBitmap.getHeight()/2,
                -1,-1,-1,-1,
                255,255,255,alpha,
                outlineBitmap.getWidth()/2,outlineBitmap.getHeight()/2,
                rotation,
                scaleX,
                scaleY);

        if(bossBar)
        {
            Bitmap cBitmap = BitmapCacher.bossBarIconBitmap;

            // Places the icon's centre just left of the outline. For an outline 200 wide, an icon
            // 40 wide and scale 1, toLeftX is x minus 100 minus 20, so the icon spans x-140 to
            // x-100 and meets the bar's left edge.
            float toLeftX = (entityScreenX - (BitmapCacher.bossBarOutlineBitmap.getWidth() * scaleX * 0.5f)) - (cBitmap.getWidth() * scaleX * 0.5f);

            Bitmap.drawRegion(polygonSpriteBatch,
                    cBitmap,
                    toLeftX                                              - cBitmap.getWidth()/2,
                    entityScreenY                                        - cBitmap.getHeight()/2,
                    -1,-1,-1,-1,
                    255,255,255,alpha,
                    cBitmap.getWidth()/2,cBitmap.getHeight()/2,
                    rotation,
                    scaleX,
                    scaleY);
        }


        // Passes the world position together with the camera focus, unlike paintDebug, which
        // converts to screen coordinates itself.
        if (Debug.topLevelDebug) {
            Bitmap.drawPointMarkerRgbaOffset(polygonSpriteBatch, position.x, position.y, cameraFocus, ColorRGBA.debugColor);
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraFocus) {
        // Draws the base debug output first, then a marker at the bar's screen position.
        super.paintDebug(polygonSpriteBatch,cameraFocus);
        float x = position.x - cameraFocus.x;
        float y = position.y - cameraFocus.y;

        Bitmap.drawPointMarkerRgba(polygonSpriteBatch, x, y, ColorRGBA.debugColor);
    }

    @Override
    public void deallocate() {

    }
}
