/*
 * Draws the HUD bar: a fill image, a frame image cropped to the player's HP fraction and, where
 * lives are loaded, the lives count beside it. update eases displayedCharge toward targetCharge
 * and smoothedHP toward the player's HP; displayedCharge serves as the fourth colour value of both
 * images. targetCharge, chargeTimer and barOffset are static, so each new instance resets them for
 * every bar.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class HUDChargeBar {
    public Bitmap fillBarImage;
    public Bitmap frameImage;
    public GameFont font;
    public float smoothedHP;

    public int displayedCharge;
    public static Timer chargeTimer;
    public Player player;

    public static int targetCharge;
    public static int barOffset;


    public HUDChargeBar() {
        smoothedHP = 100;
        targetCharge = 100;
        chargeTimer = new Timer(2f);
        fillBarImage = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frameImage = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
        font = HUDManager.font;

        // shift the bar down when its default area is occupied
        boolean addMargin = ViewGameplay.isRectVisible(0f, GameGDX.xOffset + 14.5f, fillBarImage.getWidth(), fillBarImage.getHeight());
        // Reset first because the static offset would otherwise keep the value from an earlier
        // bar; when the area is visible both images move 60 units.
        barOffset = 0;
        if (addMargin)
            barOffset = 60;
    }


    /**
     * Nulls the images and font, so draw must not run afterwards.
     */
    public void clearReferences() {
        player = null;
        smoothedHP = 0;
        fillBarImage = null;
        frameImage = null;
        font = null;
    }

    public void draw(PolygonSpriteBatch polySpriteBatch) {
        drawBars(polySpriteBatch);

    }

    public final void drawBars(PolygonSpriteBatch polySpriteBatch) {
        float hpPerc = ViewGameplay.playerQuery.getPlayer().currentHP / ViewGameplay.playerQuery.getPlayer().maxHP;
        Bitmap.drawRegion(polySpriteBatch, fillBarImage, 0, GameGDX.xOffset + 14.5f + barOffset, 0, 0, fillBarImage.getWidth(), fillBarImage.getHeight(), 255, 255, 255, displayedCharge, fillBarImage.getWidth() / 2, fillBarImage.getHeight() / 2, 0, 1, 1);
        // The frame sits at x 9, centred vertically on the fill bar, and only (width - 5) * hpPerc
        // of it is drawn: at hpPerc 0.5 a 205-wide frame shows 100.
        Bitmap.drawRegion(polySpriteBatch, frameImage, 9, GameGDX.xOffset + 14.5f + (fillBarImage.getHeight() - frameImage.getHeight()) / 2f + barOffset, 0, 0, (frameImage.getWidth() - 5) * hpPerc, frameImage.getHeight(), 255, 255, 255, displayedCharge, frameImage.getWidth() / 2, frameImage.getHeight() / 2, 0, 1, 1);

        // Lives text is skipped until Game.livesJson is set, and on the level whose index is 999.
        if (Game.livesJson != null && LevelInfo.getCurrentLevel().getIndex() != 999)
            Game.whiteFont.drawCenteredScaled(polySpriteBatch, "x" + ViewGameplay.playerQuery.getPlayer().livesCount, fillBarImage.getWidth() + Game.whiteFont.measureWidth("x" + ViewGameplay.playerQuery.getPlayer().livesCount) * 0.7f, GameGDX.xOffset + 14.5f + Game.whiteFont.lineHeight * 0.7f, 0.7f);
    }

    public void update() {
        player = ViewGameplay.playerQuery.getPlayer();
        float targetHP = player.getHP();

        float diff = Math.abs(targetHP - smoothedHP);
        // Compute speed dynamically: faster if difference is large
        float speed = diff > 20 ? 5f : 0.5f;

        smoothedHP = Utility.moveTowards(smoothedHP, targetHP, speed);

        if (chargeTimer.isRunning()) {
            // When the running timer finishes, targetCharge returns to 100.
            if (chargeTimer.tick()) {
                targetCharge = 100;
            }
        }

        // Eases 5% of the gap per call and truncates: from 0 toward 100 it goes to 5, then 9.75
        // cut to 9.
        displayedCharge = (int) MathUtils.lerp(displayedCharge, targetCharge, 0.05f);
    }
}
