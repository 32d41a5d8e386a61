/*
 * A map-placed game object whose own bounds act as a camera target. While manual control is on,
 * each update pulls the camera controller's rect toward those bounds and grows black letterbox
 * bars; once control ends, the bars fade out. Switch or cinematic events naming manualControlOn or
 * manualControlOff lock or unlock the controller rect and the player's controls, and set
 * ViewGameplay.cameraObject. The bounds come from the map entry's bounds offsets, or from a full
 * screen around the parent bone's position when a bone is set. During cinematics update returns
 * early, and updateAfterCinematicTimeLineUpdate does the camera step after the timeline has moved
 * the object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CameraObject extends GameObject
{
    /**
     * Target letterbox sizes as fractions of the screen width or height, read from attributes;
     * defaults are 0 for left and right and 0.07 for top and bottom.
     */
    public float letterBoxLeft;
    public float letterBoxRight;
    public float letterBoxTop;
    public float letterBoxBottom;
    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean deallocating =false;
    public float letterBoxLerpSpeed;
    public Rect cameraBounds;
    public boolean manualControlActive;
    /**
     * Scratch rect that receives the controller's current camera rect each frame before easing.
     */
    public Rect controllerBounds = new Rect();
    /**
     * Camera rect captured when manual control begins and restored when it ends.
     */
    public Rect savedBounds = new Rect();
    public Rect outputBounds = new Rect();
    public float letterBoxAlpha =0;
    /**
     * Current letterbox sizes, eased toward the targets or toward 0 each frame and used by
     * paintOnGUI; on a 720-high screen, a top amount of 0.07 gives a bar about 50 pixels tall.
     */
    public float letterBoxLeftAmount;
    public float letterBoxRightAmount;
    public float letterBoxTopAmount;
    public float letterBoxBottomAmount;
    /**
     * Fraction used to ease each camera edge toward this object's bounds; lerp events change it,
     * and "default" restores defaultLerpFactor.
     */
    public float lerpFactor = 0.1f;
    public float defaultLerpFactor = 0.1f;





    public CameraObject(EntityMapInfo entityMapInfo)
    {
        super(9000, entityMapInfo);

        //set scale as required.
        setScale(1, 1);
        updateBounds(this.entityMapInfo);
        // The rect is built from left, top, width and height; left 100, top 50, right 1380 and
        // bottom 770 give width 1280 and height 720.
        cameraBounds = new Rect(this.left, this.top, this.right - this.left, this.bottom - this.top);

        DictionaryKeyValue dictionaryKeyValue = this.entityMapInfo.attributes;
        // Attribute values are parsed as floats, so a non-numeric string throws
        // NumberFormatException during construction.
        letterBoxLeft = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("letterBoxLeft","0.00"));
        letterBoxRight = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("letterBoxRight","0.00"));
        letterBoxTop = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("letterBoxTop","0.07"));
        letterBoxBottom = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("letterBoxBottom","0.07"));
        letterBoxLerpSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("letterBoxLerpSpeed","0.05"));



    }

    @Override
    public void onCreatedAllObjects()
    {
        //set scale as required.
        setScale(1, 1);
        // Bounds are recomputed after all map objects exist, once scale and parent links may have
        // been set.
        updateBounds(entityMapInfo);
    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Clearing the bone makes updateBounds fall back to the map-defined offsets.
        this.parentBone = null;
    }

    /**
     * Keeps this object updated while it is the active camera object.
     */
    @Override
    public boolean shouldUpdateObject(Rect camBounds) {
        if(ViewGameplay.cameraObject!=null && ViewGameplay.cameraObject.UID==this.UID)
            return true;
        return super.shouldUpdateObject(camBounds);
    }

    @Override
    public void update()
    {
        // During cinematics the camera step is done in updateAfterCinematicTimeLineUpdate instead.
        if(isCinematicPlaying)
        {
            return;
        }

        //if this object is parented to something, update our position
        if (this.parentBone != null){
            // Copies the bone's world position, scale and rotation, which updateBounds then uses
            // to place a screen-sized rect around it.
            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();
            this.setScale(parentBone.getScaleX(),parentBone.getScaleY());
            this.rotation = parentBone.getRotation();
        }
        updateBounds(entityMapInfo);

        // Needs both the controller rect lock and this object's own control flag, so a lock taken
        // elsewhere does not let this object drive the camera.
        if(CameraController.isRectLocked() && manualControlActive)
        {
            // The camera is turned by the negative of this object's rotation.
            GameManager.camera.setRotation(-rotation);
            CameraController.copyCameraRect(controllerBounds);

            //do lerping here
            float ll = controllerBounds.left;
            float lr = controllerBounds.right;
            float lt = controllerBounds.top;
            float lb = controllerBounds.bottom;

            // Each edge eases separately from the controller's current edge toward this object's
            // matching edge, so size and position change together.
            ll = Utility.lerp(ll, this.left, this.lerpFactor);
            lr = Utility.lerp(lr, this.right, this.lerpFactor);
            lt = Utility.lerp(lt, this.top, this.lerpFactor);
            lb = Utility.lerp(lb, this.bottom, this.lerpFactor);

            this.cameraBounds.setX(ll);
            this.cameraBounds.setY(lt);
            // Width and height come from the eased edges, which keeps the rect consistent with
            // them.
            this.cameraBounds.setWidth(lr - ll);
            this.cameraBounds.setHeight(lb - lt);

            // The result is pushed back to the controller, so the next frame's copyCameraRect
            // starts from it and the easing continues from there.
            CameraController.snapToRect(cameraBounds);
            outputBounds.copyFrom(cameraBounds);
            applyLetterBox();

        }else
        {
            // Without manual control the bars shrink instead; this path is also where the object
            // gives up being the active camera object.
            fadeOutLetterBox();
        }

    }

    public final void fadeOutLetterBox()
    {
        letterBoxLeftAmount = Utility.lerp(letterBoxLeftAmount, 0, letterBoxLerpSpeed);
        letterBoxRightAmount = Utility.lerp(letterBoxRightAmount, 0, letterBoxLerpSpeed);
        letterBoxTopAmount = Utility.lerp(letterBoxTopAmount, 0, letterBoxLerpSpeed);
        letterBoxBottomAmount = Utility.lerp(letterBoxBottomAmount, 0, letterBoxLerpSpeed);
        // Alpha eases at 1.5 times the letterbox speed, which is 0.075 for the default 0.05.
        float alphaLerpSpeed = letterBoxLerpSpeed * 1.5f;
        letterBoxAlpha = Utility.lerp(letterBoxAlpha,0,alphaLerpSpeed);
        // Once every bar is at most 0.01, the object stops being ViewGameplay.cameraObject, which
        // ends the forced updates from shouldUpdateObject.
        if(letterBoxLeftAmount<=0.01f && letterBoxRightAmount<=0.01f && letterBoxTopAmount<=0.01f && letterBoxBottomAmount<=0.01f)
        {
            if(ViewGameplay.cameraObject!= null && ViewGameplay.cameraObject.getUID() == this.UID)
                ViewGameplay.cameraObject = null;
        }
    }

    public final void applyLetterBox()
    {
        letterBoxLeftAmount = Utility.lerp(letterBoxLeftAmount,letterBoxLeft, letterBoxLerpSpeed);
        letterBoxRightAmount = Utility.lerp(letterBoxRightAmount,letterBoxRight, letterBoxLerpSpeed);
        letterBoxBottomAmount = Utility.lerp(letterBoxBottomAmount,letterBoxBottom, letterBoxLerpSpeed);
        letterBoxTopAmount = Utility.lerp(letterBoxTopAmount, letterBoxTop, letterBoxLerpSpeed);
        float alphaLerpSpeed = letterBoxLerpSpeed * 1.5f;
        // Alpha eases toward full opacity, 255, while the bars grow.
        letterBoxAlpha =  Utility.lerp(letterBoxAlpha,255,alphaLerpSpeed);
    }



    @Override
    public void animationStateComplete(int trackIndex)
    {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName)
    {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition)
    {

    }

    /**
     * Draws the object's bounds and the current camera rect.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition)
    {
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPosition.x, bottom - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - cameraPosition.x, bottom - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 255, 0, 255);
        cameraBounds.drawDebug(polygonSpriteBatch, "CameraObject ", cameraPosition, 255, 0, 0, 255, 6.0f);
    }

    @Override
    public void updateObjectBounds()
    {
        updateBounds(entityMapInfo);
    }

    private void updateBounds(EntityMapInfo edi)
    {
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // when attached to a bone the bounds cover one full screen around the position
        if(parentBone != null){
            // With a 1280 by 720 screen, scale 1 and position (500, 300), this gives left -140,
            // right 1140, top -60 and bottom 660.
            left = this.position.x - GameManager.screenWidth/2*scaleX;
            right = this.position.x +GameManager.screenWidth/2*scaleX;
            top = this.position.y - GameManager.screenHeight/2*scaleY;
            bottom = this.position.y + GameManager.screenHeight/2*scaleY;
        }else {
            // bounds holds offsets from the position in the order left, top, right, bottom, each
            // scaled; position x 100 with bounds[0] -640 and scale 1 gives left -540.
            left = this.position.x + edi.bounds[0] * scaleX;
            right = this.position.x + edi.bounds[2] * scaleX;
            top = this.position.y + edi.bounds[1] * scaleY;
            bottom = this.position.y + edi.bounds[3] * scaleY;
        }
    }

    @Override
    public boolean removeWithParent(){
        return false;
    }


    public final void beginManualControl()
    {
        // Player input is locked first; endManualControl unlocks it last.
        disableGameplayInput();
        // The rect is saved before locking, so savedBounds holds the camera as it was before
        // control began.
        CameraController.copyCameraRect(savedBounds);
        CameraController.setRectLocked(true);
        // Becoming ViewGameplay.cameraObject makes shouldUpdateObject return true for this object
        // regardless of camBounds.
        ViewGameplay.cameraObject = this;
        manualControlActive = true;
    }

    public final void endManualControl()
    {
        manualControlActive = false;
        // The camera snaps back to the saved rect at once instead of easing;
        // ViewGameplay.cameraObject stays set until the letterbox has faded.
        CameraController.snapToRect(savedBounds);
        CameraController.setRectLocked(false);
        GameManager.clearInterrupted();
        enableGameplayInput();
    }

    private void enableGameplayInput()
    {
        ViewGameplay.playerQuery.unlockControls();
    }

    public final void disableGameplayInput()
    {
        ViewGameplay.playerQuery.lockControls();
    }

    @Override
    public void updateFromParent(float x, float y, float rotation, float scaleX, float opacity) {
        // With a bone parent, the position is taken from the bone in update, so the parent offset
        // passed to the base class is zeroed.
        if(parentBone != null){
            x = 0;
            y = 0;
        }
        super.updateFromParent(x, y, rotation, scaleX, opacity);
    }

    @Override
    public void _deallocateClass() {
        // A nested call made while super._deallocateClass runs returns here at once.
        if(this.deallocating)return;
        this.deallocating = true;

        if(cameraBounds!=null)
            cameraBounds.deallocate();
        cameraBounds = null;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 book, String eventName, float value)
    {
        // Event names are matched by substring in this order, so a name containing
        // "manualControlOn" wins over the later checks.
        if(eventName.contains("manualControlOn"))
        {
            beginManualControl();
        }else if(eventName.contains("manualControlOff"))
        {
            endManualControl();
        }else if(eventName.contains("lerp"))
        {
            // The numeric form sets the factor directly, with no range check.
            lerpFactor = value;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 book, String eventName, String value)
    {
        if(eventName.contains("manualControlOn"))
        {
            beginManualControl();
        }else if(eventName.contains("manualControlOff"))
        {
            endManualControl();
        }else if(eventName.contains("lerp"))
        {
            // "default" in any letter case restores the default factor of 0.1.
            if(value.equalsIgnoreCase("default"))
            {
                lerpFactor=defaultLerpFactor;
                return;
            }
            lerpFactor = Float.parseFloat(value);
        }else if (eventName.equals("setParentBone")){
            this.parentBone = parent.animation.spineSkeleton.skeleton.findBone(value);
        }
    }

    @Override
    public void onCinematicStartEvent(Cinematic timeline)
    {

    }

    @Override
    public void onCinematicEvent(String eventName,String[] args, Cinematic timeline)
    {

        if(eventName.contains("manualControlOn"))
        {
            beginManualControl();
        }else if(eventName.contains("manualControlOff"))
        {
            endManualControl();
        }else if(eventName.contains("lerp"))
        {
            // The value is read from args[1], so a lerp event needs at least two arguments.
            if(args[1].equalsIgnoreCase("default"))
            {
                lerpFactor=defaultLerpFactor;
                return;
            }
            lerpFactor = Float.parseFloat(args[1]);
        }
    }



    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

        // Repeats update's camera step without the parent-bone copy, after the timeline has moved
        // the object this frame.
        updateBounds(entityMapInfo);

        if(CameraController.isRectLocked() && manualControlActive)
        {

            GameManager.camera.setRotation(-rotation);
            CameraController.copyCameraRect(controllerBounds);


            //do lerping here
            float ll = controllerBounds.left;
            float lr = controllerBounds.right;
            float lt = controllerBounds.top;
            float lb = controllerBounds.bottom;

            ll = Utility.lerp(ll, this.left, this.lerpFactor);
            lr = Utility.lerp(lr, this.right, this.lerpFactor);
            lt = Utility.lerp(lt, this.top, this.lerpFactor);
            lb = Utility.lerp(lb, this.bottom, this.lerpFactor);

            this.cameraBounds.setX(ll);
            this.cameraBounds.setY(lt);
            this.cameraBounds.setWidth(lr - ll);
            this.cameraBounds.setHeight(lb - lt);

            CameraController.snapToRect(cameraBounds);
            outputBounds.copyFrom(cameraBounds);
            applyLetterBox();

        }else
        {
            fadeOutLetterBox();
        }


    }


    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Alpha is set to 255 before drawing, so all four bars are drawn opaque here.
        letterBoxAlpha = 255;
        // Each bar starts 100 pixels past the screen edge so it covers the border; the left bar's
        // visible width is screenWidth times its amount.
        Bitmap.drawPixelRect(polygonSpriteBatch,-100f,-100f,GameManager.screenWidth*letterBoxLeftAmount + 100f,GameManager.screenHeight + 100f,0,0,0,255);
        Bitmap.drawPixelRect(polygonSpriteBatch,(GameManager.screenWidth -GameManager.screenWidth*letterBoxRightAmount),-100f,GameManager.screenWidth*letterBoxRightAmount + 100f,GameManager.screenHeight + 200f,0,0,0,(int) letterBoxAlpha);

        Bitmap.drawPixelRect(polygonSpriteBatch,-100f,-100f,GameManager.screenWidth +200f,GameManager.screenHeight*letterBoxTopAmount + 100f,0,0,0,(int) letterBoxAlpha);
        // The bottom bar starts at screenHeight times one minus the amount, which is 720 - 50.4 =
        // 669.6 for an amount of 0.07 on a 720-high screen.
        Bitmap.drawPixelRect(polygonSpriteBatch,-100f,(GameManager.screenHeight - GameManager.screenHeight*letterBoxBottomAmount),GameManager.screenWidth + 200f,GameManager.screenHeight*letterBoxBottomAmount + 100f,0,0,0,(int) letterBoxAlpha);

        Bitmap.drawString(polygonSpriteBatch,"SKIP (6)",GameManager.screenWidth*0.1f,GameManager.screenHeight*0.9f);

    }
}
