/*
 * Screen tied to a static cinematic. A touch down or an animation-start event skips the cinematic,
 * if one is set, and switches the gameplay view to no screen. Each updateFlow call restarts the
 * level through resetGameplay with the flag false, and the background paints the map's entities.
 * The static cinematic is shared by every instance.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ScreenBossFight extends Screen
{
    public static Cinematic cinematic;
    /**
     * disposeCinematic deallocates the cinematic before dropping it, while clearCinematic only
     * drops the reference.
     */
    public static void disposeCinematic() {
        if (cinematic != null) {
            cinematic._deallocateClass();
        }
        cinematic = null;
    }
    public static void clearCinematic() { cinematic = null;}

    public ViewGameplay gameplayView;
    protected ScreenBossFight()
    {
        // Built with id 0 and no parent view; the constructor is protected.
        super(0, null);
    }

    @Override
    public void onCloudMessage(String message){}

    @Override
    public void onCommand(int command, int value, String[] args){}

    public final void resetGameplay()
    {
        ViewGameplay.restartLevel(false);
    }

    @Override
    public void releaseResources() {
        // disposing blocks re-entry while the release runs and is cleared afterwards, so a later
        // release works again.
        if(disposing){
            return;
        }
        disposing = true;
        if (gameplayView != null) {
            gameplayView.deallocate();
        }
        gameplayView = null;
        super.releaseResources();
        disposing = false;
    }

    @Override
    public void deallocate(){
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onSkeletonComplete(int animID){}

    @Override
    public void load(){}

    @Override
    public void reset(){}

    @Override
    public void init(){}

    @Override
    public void onAnimationStart(int entityID)
    {
        if (cinematic != null) {
            // Same as a touch down: skip the cinematic and leave this screen.
            cinematic.skip();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onAnimationEnd(int entityID){}

    @Override
    public void checkAnimationWait(){}

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch)
    {
        PolygonMap.getInstance().paintEntities(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch){}

    @Override
    public void onTouchDragged(int pointer, int touchX, int touchY){

    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY)
    {
        if (cinematic != null) {
            cinematic.skip();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onTouchUp(int pointer, int touchX, int touchY){

    }

    @Override
    public void updateFlow()
    {
        resetGameplay();
    }

    public boolean disposing;
}
