/*
 * Turns releases on the prompt's collision boxes into a rating or a close. A release that follows
 * a press asks collision for the box under the point and passes its name to onBoxSelected, which
 * either rates by the box's digit or finishes. rate logs the rating, may open the store, then
 * finishes; finish marks the prompt answered and closes the view. After that, done makes every
 * further selection a no-op.
 */
package com.taltavik.riextensions.ui.rateme;

import android.content.Context;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.Utility;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Touch rating: tapping star box N (a collision box whose name holds "star" and the digit N) rates
 * the game N; a box named "close" or "later" closes the prompt. A rating of 4 or 5 opens the
 * game's store page. Either way the prompt counts as answered ("ri_appRated").
 */
public class RateMeTabController implements RateMeControl {
    public static final int STORE_RATING = 4;

    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    /**
     * Cleared by resume as well as by the release it pairs with.
     */
    public boolean touchDown;
    public boolean done;

    public RateMeTabController(SpineSkeletonRI skeleton, CollisionSpineRI collision) {
        this.skeleton = skeleton;
        this.collision = collision;
    }

    @Override
    public boolean onTouchDown(int pointerID, float screenX, float screenY) {
        touchDown = true;
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerID, float screenX, float screenY) {
        // Only a release after a press on this view counts.
        if (!touchDown) return true;
        touchDown = false;
        onBoxSelected(collision.getCollidingName(screenX, screenY));
        return true;
    }

    public void onBoxSelected(String name) {
        // A release outside every box gives null and is ignored. Once done is set, later taps and
        // keys do nothing.
        if (name == null || done) return;
        // "star" is checked first, so a name holding both "star" and "close" rates. A star box
        // with no digit gives 0 and is ignored.
        if (name.contains("star")) {
            int level = starNumber(name);
            if (level > 0) rate(level);
        } else if (name.contains("close") || name.contains("later")) {
            finish();
        }
    }

    /**
     * The first digit in the box name, 0 when there is none.
     */
    public static int starNumber(String name) {
        for (int i = 0; i < name.length(); i++) {
            // Only one digit is read: "star_4" gives 4, and "star10" gives 1.
            if (Character.isDigit(name.charAt(i))) return name.charAt(i) - '0';
        }
        return 0;
    }

    public void rate(int level) {
        RateMe.currentLevel = level;
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("rating", "" + level);
        AnalyticsManager.logCustomEvent("rateMeRated", params, false);
        // The store opens only when there is an Android activity to supply the package name. The
        // rating is logged either way.
        if (level >= STORE_RATING && ExtensionManager.activity != null) {
            Utility.openUrl("market://details?id=" + ((Context) ExtensionManager.activity).getPackageName());
        }
        finish();
    }

    public void finish() {
        done = true;
        Utility.savePreference("ri_appRated", "true");
        ExtensionGDX.closeView();
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        // Returning false leaves keys to other handlers; RateMeTvController overrides onKeyUp.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int completeID) {
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void update() {
    }

    @Override
    public void lateUpdate() {
    }

    @Override
    public void attachSkeleton(SpineSkeletonRI skeleton) {
        this.skeleton = skeleton;
    }

    @Override
    public void resume() {
        // Dropping a pending press means a release after resuming does not select a box.
        touchDown = false;
    }
}
