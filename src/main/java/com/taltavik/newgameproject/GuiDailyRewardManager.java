/*
 * prepare() builds the nine static day buttons and remembers the one for the current day. An
 * instance draws them, with today's button at full opacity and the rest at half. A press followed
 * by a release on today's button claims the reward, if DailyRewardManager reports a new day.
 * buttons and currentButton are static and shared, so prepare must run before paint or any pointer
 * input has an effect.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.dailyReward.DailyRewardManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

/**
 * The day buttons of the menu's daily reward screen: one per day of the reward track, today's
 * selectable. Releasing on today's button claims the reward: its coins and abilities are given as the
 * daily reward screen gives them.
 */
public class GuiDailyRewardManager {
    /**
     * Nine days fill the 3 by 3 grid.
     */
    public static final int DAYS = 9;
    public static ArrayList buttons;
    public static GUIObject currentButton;

    public GUIObject pressedButton;
    public boolean active;

    /**
     * Lays the day buttons out in a 3 by 3 grid.
     */
    public static void prepare() {
        buttons = new ArrayList();
        // Columns sit at 1/4, 2/4 and 3/4 of the width, and rows start a third of the way down:
        // with 800 by 1280, day 5 is column 1, row 1, at (400, 586), sized 190 by 150.
        int cellW = GameManager.virtualWidth / 4;
        int cellH = GameManager.virtualHeight / 8;
        for (int day = 1; day <= DAYS; day++) {
            int column = (day - 1) % 3;
            int row = (day - 1) / 3;
            GUIObject button = GUIObject.createText(day, "DAY " + day, cellW * (column + 1), GameManager.virtualHeight / 3 + cellH * row, cellW - 10, cellH - 10);
            buttons.add(button);
            if (day == DailyRewardManager.getCurrentDay()) {
                currentButton = button;
            }
        }
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
        pressedButton = null;
    }

    public void paint(PolygonSpriteBatch batch) {
        if (buttons == null) return;
        for (int i = 0; i < buttons.size(); i++) {
            GUIObject button = (GUIObject) buttons.get(i);
            button.drawWithAlpha(batch, button == currentButton ? 1f : 0.5f);
        }
    }

    public void pointerPressed(int x, int y) {
        // Only today's button can be pressed; presses anywhere else are ignored.
        if (active && currentButton != null && currentButton.isInside(x, y)) {
            pressedButton = currentButton;
        }
    }

    public void pointerReleased(int x, int y) {
        // Both the press and the release must land on the button, and the reward is marked as
        // given before anything is granted.
        if (active && pressedButton != null && pressedButton.isInside(x, y) && DailyRewardManager.isNewDay()) {
            DailyRewardManager.markRewardGiven();
            ArrayList rewards = DailyRewardManager.getCurrentRewards();
            for (int i = 0; i < rewards.size(); i++) {
                String reward = (String) rewards.get(i);
                // A reward containing "coins" is read as "coins-<amount>", so "coins-250" grants
                // 250; any other reward is treated as an ability name.
                if (reward.contains("coins")) PlayerWallet.addCoins(Integer.parseInt(reward.replace("coins-", "")), 1);
                else AbilityManager.extendAbility(reward, 1);
            }
        }
        // A release always clears the press, whether or not a reward was claimed.
        pressedButton = null;
    }

    public void dispose() {
        deactivate();
    }

    /**
     * This also clears the shared static buttons, so prepare must run again before the buttons are
     * shown.
     */
    public void deallocate() {
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ((GUIObject) buttons.get(i)).deallocate();
            }
            buttons.clear();
        }
        buttons = null;
        currentButton = null;
        pressedButton = null;
    }
}
