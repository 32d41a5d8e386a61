/*
 * Plays a prologue: a full-screen black rectangle with centred prologue lines drawn over it. Load
 * freezes game time and starts a timer. While the timer runs the text fades in, and once it has
 * finished the black layer and the text fade out together. When the fade reaches zero, inputs are
 * reset and the loading screen is shown; reset restores the normal time scale.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ScreenFadeIn extends Screen
{
    public ViewGameplay gameplayView;
    public String[] prologueLines;
    public GameFont font;

    public ScreenFadeIn(int id, GameView view)
    {
        super(id, view);
        // The view must be a ViewGameplay, or the cast throws ClassCastException.
        gameplayView = (ViewGameplay)view;
        prologueLines = new String[]{"July 30 2701","Earth is under attack & humanity is at the edge of extinction.","A soldier named Max rises out of nowhere to be the last hope of saving the World."};
        // If the font fails to load, the stack trace is printed and font stays null.
        try {
            font=new GameFont("fonts/prologueFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloudMessage(String message)
    {

    }

    @Override
    public void onCommand(int command, int value, String[] args)
    {

    }

    @Override
    public void onSkeletonComplete(int animID)
    {

    }

    public final void drawPrologue(PolygonSpriteBatch polygonSpriteBatch) {

        // Each line is centred horizontally. The first sits at 40% of virtualHeight and each next
        // one lineHeight + 20 further on, so with a 30 px line height the lines sit at 0.4 ×
        // height, then +50 and +100.
        float offSetX=GameManager.virtualWidth/2;
        float offSetY=GameManager.virtualHeight*0.4f;

        for(int i=0;i<prologueLines.length;i++) {
            float drawAtX=offSetX-font.measureWidth(prologueLines[i])/2;
            float drawAtY=offSetY - font.getLineHeight()/2;
            font.drawTinted(prologueLines[i], polygonSpriteBatch, drawAtX, drawAtY, 255, 255, 255, textAlpha, 1.0f);
            offSetY=offSetY+font.getLineHeight()+20;
        }
    }

    public Timer fadeTimer;
    /**
     * Alpha of the black layer: 255 from load until the timer finishes, then lowered by 2 per
     * update.
     */
    public int fadeAlpha;
    public boolean timerFinished;
    /**
     * Text alpha starts at 0 as the field default and is not reset by load.
     */
    public int textAlpha;

    @Override
    public void load()
    {
        timerFinished = false;
        fadeAlpha = 255;
        fadeTimer = new Timer(9.0F);
        fadeTimer.startIfSet();
        // A time scale of 0 freezes the game behind the prologue until reset sets it back to 1.
        Game.timeScale = 0.0F;
    }

    @Override
    public void reset()
    {
        Game.timeScale = 1.0F;
    }

    @Override
    public void init()
    {

    }

    @Override
    public void onAnimationStart(int entityID)
    {

    }

    @Override
    public void onAnimationEnd(int entityID)
    {

    }

    @Override
    public void checkAnimationWait()
    {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch)
    {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch)
    {
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.virtualWidth, GameManager.virtualHeight, 0, 0, 0, fadeAlpha);
        drawPrologue(polygonSpriteBatch);
    }

    @Override
    public void onTouchDragged(int pointer, int touchX, int touchY)
    {

    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY)
    {

    }

    @Override
    public void onTouchUp(int pointer, int touchX, int touchY)
    {

    }

    @Override
    public void updateFlow()
    {
        updateFade();
    }

    public final void updateFade()
    {
        // The update in which the timer finishes only stops it and sets timerFinished; fading
        // starts on the next update.
        if (fadeTimer.tick()) {
            fadeTimer.stop();
            timerFinished = true;
        } else if (timerFinished) {
            // From 255, 128 updates take fadeAlpha to 0 (the last step clamps -1 to 0), and the
            // update after that switches to the loading screen.
            if (fadeAlpha == 0) {
                ControllerManager.resetInputs();
                ViewGameplay.showLoadingScreen();
                return;
            }
            fadeAlpha = fadeAlpha - 2;
            if (fadeAlpha < 0) fadeAlpha = 0;
            // The text follows the black layer, so both fade out together.
            textAlpha=fadeAlpha;
        }
        if(fadeTimer.isRunning()) {
            // From 0, the text reaches full alpha after 85 updates (85 × 3 = 255).
            textAlpha = textAlpha + 3;
            if (textAlpha > 255) textAlpha = 255;
        }
    }

    @Override
    public void deallocate()
    {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources()
    {
        if(disposing){
            return;
        }
        disposing = true;
        if(font != null) {
            font.dispose();
        }
        font = null;
        if(gameplayView != null) {
            // The gameplay view passed to the constructor is deallocated along with this screen.
            gameplayView.deallocate();
        }
        gameplayView = null;
        if(fadeTimer != null) {
            fadeTimer.clearFinished();
        }
        fadeTimer = null;
        prologueLines = null;
        super.releaseResources();
        disposing = false;
    }

    public boolean disposing = false;
}
