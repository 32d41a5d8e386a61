/*
 * Shows or hides its child decorations according to the current game mode. Each update picks the
 * active flag from LevelInfo and copies it to every child decoration, and the always-true screen
 * tests keep that update running wherever the camera is.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GoldRewardsForSurvival extends DecorationImage{
    public GoldRewardsForSurvival(EntityMapInfo e) {
        super(e);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        // Painting only runs the parent's update; this class draws nothing itself.
        super.update();
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g, Point cameraPos) {

    }


    @Override
    public void paintDebug(PolygonSpriteBatch g) {

    }

    @Override
    public void update() {

        // A missing game mode counts as active, so the decorations stay visible outside a running
        // mode; mission mode and mode ids 1001 and 1008 also enable them, and every other mode
        // hides them.
        if(LevelInfo.currentGameMode == null) {
            active = true;
        } else if(LevelInfo.currentGameMode.isMissionMode) {
            active = true;
        } else if(LevelInfo.currentGameMode.id == 1001) {
            active = true;
        }else if(LevelInfo.currentGameMode.id == 1008) {
            active = true;
        } else {
            active = false;
        }

        setDecorationsActive(active);
    }

    /**
     * Writes the same flag to each child, so each child ends up matching this object's state; a
     * null list is skipped.
     */
    public final void setDecorationsActive(boolean active) {
        if (this.decorations != null) {
            for (int i = 0; i < this.decorations.size(); i++) {
                this.decorations.get(i).active = active;
            }
        }
    }

    @Override
    public boolean isOnScreen(Rect screenR) {
        return true;
    }

    @Override
    public boolean isInUpdateRect(Rect screenR) {
        return true;
    }


}
