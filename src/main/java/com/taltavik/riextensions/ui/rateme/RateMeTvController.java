/*
 * Adds key selection to the touch controller. On key up, the centre or enter key selects the
 * button scanner's focused box through the inherited onBoxSelected.
 */
package com.taltavik.riextensions.ui.rateme;

import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.gamemanager.Utility;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

/**
 * Remote-control rating: the button scanner moves the focus between the prompt's boxes, and the
 * centre or enter key selects the focused one as a tap would.
 */
public class RateMeTvController extends RateMeTabController {
    /**
     * These match Android's KeyEvent codes for the D-pad centre key and the enter key.
     */
    public static final int KEYCODE_DPAD_CENTER = 23;
    public static final int KEYCODE_ENTER = 66;

    public RateMeTvController(SpineSkeletonRI skeleton, CollisionSpineRI collision) {
        super(skeleton, collision);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        if (keyCode == KEYCODE_DPAD_CENTER || keyCode == KEYCODE_ENTER) {
            Object focused = ButtonScanner.getFocusedButton();
            // A focus that is not a String is ignored, but the key is still reported as handled.
            if (focused instanceof String) onBoxSelected((String) focused);
            return true;
        }
        return false;
    }

    /**
     * Called by FeedbackView once the feedback for a low rating was sent.
     */
    public static void onFeedbackComplete(int level) {
        // Marks the prompt answered for any level, the same way finish does.
        Utility.savePreference("ri_appRated", "true");
    }
}
