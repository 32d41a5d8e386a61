/*
 * Keeps static slots for four prompt images and three shown flags shared by all callers. The reset
 * methods clear one flag each, and resetPrompts also calls hidePrompts and setPromptsEnabled(true)
 * before clearing the first flag. releaseImages and deallocate both call setPromptsEnabled(false),
 * dispose each non-null image and null every slot.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class HUDHelpPrompts {

    public static Bitmap firstPromptImage;
    public static Bitmap secondPromptImage;
    public static Bitmap thirdPromptImage;
    public static Bitmap fourthPromptImage;

    public static boolean firstPromptShown;
    public static boolean secondPromptShown;
    public static boolean thirdPromptShown;

    public static void setPromptsEnabled(boolean flag) {
    }

    /**
     * Only firstPromptShown is cleared here; the second and third flags need their own reset
     * calls.
     */
    public static void resetPrompts() {
        hidePrompts();
        setPromptsEnabled(true);
        resetFirstPrompt();
    }

    public static void resetFirstPrompt() {
        firstPromptShown = false;
    }

    public static void resetSecondPrompt() {
        secondPromptShown = false;
    }

    public static void resetThirdPrompt() {
        thirdPromptShown = false;
    }

    public static void hidePrompts() {
    }

    public static void drawFirstPrompt(PolygonSpriteBatch polySpriteBatch, Point playerBubblePosition) {
    }

    public static void drawSecondPrompt(PolygonSpriteBatch polySpriteBatch, Point playerBubblePosition) {

    }

    public static void drawThirdPrompt(PolygonSpriteBatch polySpriteBatch, Point enemyPosition) {
    }

    public static void releaseImages() {
        // The null checks make a second release a no-op, since the first leaves every slot null.
        setPromptsEnabled(false);

        if (firstPromptImage != null)
            firstPromptImage.dispose();
        firstPromptImage = null;

        if (secondPromptImage != null)
            secondPromptImage.dispose();
        secondPromptImage = null;

        if (thirdPromptImage != null)
            thirdPromptImage.dispose();
        thirdPromptImage = null;

        if (fourthPromptImage != null)
            fourthPromptImage.dispose();
        fourthPromptImage = null;
    }

    /**
     * Same result as releaseImages, but all images are disposed before any slot is nulled.
     */
    public static void deallocate() {
        setPromptsEnabled(false);

        if (firstPromptImage != null)
            firstPromptImage.dispose();

        if (secondPromptImage != null)
            secondPromptImage.dispose();

        if (thirdPromptImage != null)
            thirdPromptImage.dispose();

        if (fourthPromptImage != null)
            fourthPromptImage.dispose();

        firstPromptImage = null;
        secondPromptImage = null;
        thirdPromptImage = null;
        fourthPromptImage = null;
    }
}
