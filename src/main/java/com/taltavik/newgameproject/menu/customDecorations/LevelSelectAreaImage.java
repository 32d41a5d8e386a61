/*
 * A map decoration that stands for one level on a level-select screen. The constructor resolves
 * its Level from the numeric "levelName" attribute and, in compact mode, squashes it vertically
 * and moves it up. initialize must run after construction, because it reads that level: it decides
 * whether to draw a stamina icon and, for a locked level, hides the image and every child. Unless
 * Game.preserveHideConditions is set, it also strips the hide conditions from bar and image
 * children. paint draws the bitmap with a parallax offset, then the optional stamina icon, then
 * the children.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LevelSelectAreaImage extends DecorationImage {
    /**
     * Static, so one Bitmap is shared by every instance. unloadSharedBitmap disposes it and then
     * clears it. clearSharedBitmapRef only drops the reference without disposing, for when
     * something else disposes the Bitmap.
     */
    public static Bitmap sharedBitmap;
    public Level level;
    public boolean showStaminaIcon;
    public boolean isDisposing = false;

    public LevelSelectAreaImage(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The attribute must be a decimal integer; Integer.parseInt throws NumberFormatException
        // if it is missing or not numeric.
        level = LevelInfo.getLevelByIndex(Integer.parseInt(entityMapInfo.attributes.get("levelName")));

        if(Game.compactMode){
            // Only the height is scaled. Example: a scale of 1 x 1 becomes 1 x 0.6, and a
            // position.y of 300 becomes 260.
            setScale(getScaleX(),getScaleY()*0.6f);
            float pZ = position.y;
            position.y=pZ-40;
        }

    }

    public static void unloadSharedBitmap(){
        if(sharedBitmap != null)
            sharedBitmap.dispose();
        sharedBitmap = null;
    }
    public static void clearSharedBitmapRef(){
        sharedBitmap = null;
    }

    @Override
    public void deallocate(){
        // A nested call made while super.deallocate runs returns at once. The flag is cleared
        // afterwards, so a later deallocate still works.
        if(isDisposing)
            return;

        isDisposing = true;

        level = null;

        super.deallocate();
        isDisposing = false;
    }

    @Override
    public void initialize(){
        super.initialize();

        // This parses "levelName" again rather than reading the level field, so the same attribute
        // rule applies here.
        showStaminaIcon = LevelInfo.getLevelByIndex(Integer.parseInt(entityMapInfo.attributes.get("levelName"))).isStaminaLevel();

        // Locked level: hide this image and all of its children
        if(!level.isUnlocked()){
            hidden=true;
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    // Removing the attribute and nulling hideConditions stops the child's own
                    // conditions from making it visible again. GUIDataBarAbstract.initialize
                    // rebuilds hideConditions from this attribute, so removing it keeps them empty
                    // if initialize runs again. Each step has its own try block, so a failure in
                    // the first still lets the field be cleared.
                    if(children.get(i) instanceof GUIDataBarAbstract && !Game.preserveHideConditions){
                        try {
                            try {
                                children.get(i).entityMapInfo.attributes.remove("hideCondition");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                            ((GUIDataBarAbstract) children.get(i)).hideConditions = null;
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(children.get(i) instanceof DecorationImage && !Game.preserveHideConditions){
                        try {
                            try {
                                children.get(i).entityMapInfo.attributes.remove("hideCondition");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                            ((DecorationImage) children.get(i)).hideConditions = null;
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Every child is hidden here, whatever its type and whatever the preserve flag
                    // says.
                    children.get(i).hidden=true;
                }

            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch graphics, Point cameraPos){
        if(!shouldPaint() || hidden)
            return;
        // The offset is the distance from CameraController.getTop() to the position, times the
        // parallax factor, or zero on an axis that ignores parallax. Example: top 100, position.x
        // 40 and factor 0.5 give 30.
        float xOffset = (CameraController.getTop() - position.x)*(ignoresParallaxX() ? 0 : getParallaxFactor());
        float yOffset = (CameraController.getTop() - position.y)*(ignoresParallaxY() ? 0 : getParallaxFactor());
        // In debug mode alpha is fixed at 100 out of 255; otherwise the tint's 0–1 alpha is scaled
        // to 0–255.
        int alpha = Debug.enabled ? 100 : (int) (tintColor.a * 255);
        Bitmap.drawRegion(graphics, bitmap, position.x - imageWidth / 2.0f - cameraPos.x + xOffset,
                position.y - imageHeight / 2.0f - cameraPos.y + yOffset, -1.0F, -1.0F, -1.0F, -1.0F,
                (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), alpha, pivot.x, pivot.y, rotation, getScaleX(), getScaleY());

        if(showStaminaIcon){
            // The icon is drawn at 1.5 scale. Its x is 10% of the image width right of the centre,
            // and its y matches the y used to draw the main image.
            Bitmap.drawBitmapRotated(graphics, BitmapCacher.staminaIcon, position.x + (imageWidth*0.1f) - cameraPos.x + xOffset,
                    position.y - imageHeight / 2.0f - cameraPos.y + yOffset, 0, 0, 0
                    ,1.5f, 1.5f);
        }

        // Children are painted last, so they appear over the image and the icon.
        paintChildren(graphics, cameraPos);
    }

    @Override
    public void update() {
        super.update();
    }
}
