/*
 * Shows a grid of power-up group names, lets the player pick one by touch, and applies the picked
 * group to the player when the screen is reset. The constructor builds one text button per option
 * from BulletSpawnerPowerUpVariants, and onTouchDown updates selectedIndex. render draws the
 * buttons over a dimmed world, with the selected one highlighted. reset looks the selected
 * button's text up again, applies any group it finds, and saves the index under "powerUpIndex".
 * The Back button leaves the screen through checkAnimationWait.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * selectedIndex picks the option that reset applies and render highlights. isAlternateMode
 * switches both lookups from the default group set to the new group set.
 */
public class ScreenPowerUpSelection extends Screen {
    public int selectedIndex = 0;
    public boolean isAlternateMode = false;
    public GUIObject[] optionButtons;
    public GUIObject backButton;
    public int previousIndex;

    public ScreenPowerUpSelection(int id, GameView targetView) {
        super(id, targetView);
        Object[] options = BulletSpawnerPowerUpVariants.getDefaultGroupObjects();
        if (isAlternateMode) {
            options = BulletSpawnerPowerUpVariants.getNewGroupObjects();
        }
        optionButtons = new GUIObject[options.length];
        backButton = GUIObject.createText(0, "Back", (int) (GameManager.virtualWidth * 0.85f), (int) (GameManager.virtualHeight * 0.95f), 150, 50);
        int yIncrement = 0;
        int x = 0;
        // Buttons are laid out five per row, 150 wide and 50 tall, with the first row at y = 200.
        // For example, i = 0 gives (50, 200), i = 4 gives (650, 200), and i = 5 wraps because x %
        // 5 == 0, giving (50, 250).
        for (int i = 0; i < options.length; i++) {
            // five buttons per row
            if (x % 5 == 0) {
                yIncrement++;
                x = 0;
            }
            // The button text holds the option's string form, and reset later uses that text as
            // the lookup key for the group.
            optionButtons[i] = GUIObject.createText(0, "" + options[i], (x * 150 + 50), (yIncrement * 50 + 150), 150, 50);
            x++;
        }
        Debug.logInfo("");
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] arguments) {

    }

    @Override
    public void load() {
        // Keeps the selection as it was when the screen opened.
        previousIndex = selectedIndex;
    }

    @Override
    public void reset() {
        Player player = ViewGameplay.playerQuery.getPlayer();
        // The group is found from the selected button's label rather than from the index. A null
        // result means no group matched, and then the player is left unchanged.
        ArrayList arrayList = BulletSpawnerPowerUpVariants.getDefaultGroup(String.valueOf(optionButtons[selectedIndex].text));
        if (isAlternateMode) {
            arrayList = BulletSpawnerPowerUpVariants.getNewGroup(String.valueOf(optionButtons[selectedIndex].text));
        }
        if (arrayList != null) {
            player.applyPowerUps(arrayList);
        }
        // The index is saved as a decimal string even when no group was applied.
        Storage.save("powerUpIndex", "" + selectedIndex);
    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int animID) {

    }

    @Override
    public void onAnimationEnd(int animID) {

    }

    @Override
    public void checkAnimationWait() {
        // Closing goes through switchScreen(null), which is the same call the Back button
        // triggers.
        ViewGameplay.switchScreen(null);
    }

    @Override
    public void renderBackground(PolygonSpriteBatch pbg) {
        ViewGameplay.getInstance().drawWorld(pbg);
    }

    @Override
    public void render(PolygonSpriteBatch pbg) {
        // A black overlay with alpha 100 extends 20% past every edge, so the world from
        // renderBackground shows through dimmed and no border is left uncovered.
        Bitmap.drawPixelRect(pbg, -GameManager.virtualWidth * 0.2f, -GameManager.virtualHeight * 0.2f, GameManager.virtualWidth * 1.4f, GameManager.virtualHeight * 1.4f, 0, 0, 0, 100);
        for (int i = 0; i < optionButtons.length; i++) {
            if (selectedIndex == i) {
                // The highlight is drawn before the button so that it sits behind the button's
                // text.
                Bitmap.drawPixelRgba(pbg, optionButtons[i].getCenterX() - optionButtons[i].width / 2.0f, optionButtons[i].getCenterY() - optionButtons[i].height / 2.0f, optionButtons[i].width, optionButtons[i].height, ColorRGBA.HIGHLIGHT);
            }
            optionButtons[i].draw(pbg);
        }
        backButton.draw(pbg);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // No break is used, so if buttons overlap, the last one containing the point wins. A touch
        // outside every button keeps the current selection.
        for (int i = 0; i < optionButtons.length; i++) {
            if (optionButtons[i].isInside(x, y)) {
                selectedIndex = i;
            }
        }
        if (backButton.isInside(x, y)) {
            checkAnimationWait();
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void updateFlow() {
    }

    @Override
    public void deallocate() {

    }
}
