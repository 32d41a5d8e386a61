/*
 * Shows a wait message at the middle of the screen and, on each update while the game is not
 * paused, reloads the platform game, has the owning view rebuild its screens through setupScreens,
 * then clears the game session. releaseInstance disposes the shared instance and clears it; a
 * disposing flag stops dispose calls made while disposal is running.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Loading screen that shows a wait message and sets up the view's screens on update.
 */
public class GUILoadingScreen extends GuiScreens {
   public static GUILoadingScreen instance;
   public boolean disposing;

   public static void releaseInstance() {
      if (instance != null) {
         instance.dispose();
      }
      instance = null;
   }

   @Override
   public void update() {
      if (GameGDX.instance.paused) {
         return;
      }
      PlatformService.reloadGame();
      gameView.setupScreens();
      PlatformService.clearGameSession();
   }

   @Override
   public void dispose() {
      if (disposing) {
         return;
      }
      disposing = true;
      super.dispose();
      disposing = false;
   }

   @Override
   public void render(PolygonSpriteBatch g) {
      String message = "PLEASEEE WAIT";
      Bitmap.drawString(g, message, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
   }

   @Override
   public void renderBackground(PolygonSpriteBatch g) {
   }

   @Override
   public void pointerDragged(int id, int x, int y) {
   }

   @Override
   public void pointerPressed(int id, int x, int y) {
   }

   /**
    * gameView starts null and must be set before update runs, since update calls setupScreens on
    * it.
    */
   protected GUILoadingScreen() {
      super(0, null, null);
   }
}
