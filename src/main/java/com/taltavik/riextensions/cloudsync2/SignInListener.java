/*
 * Callbacks for a sign-in: its expected duration, the outcome and whether the account already
 * existed, and the user's details with a picture.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface SignInListener {
    void onStart(float secondsToComplete);

    void onComplete(boolean success, boolean existingAccount);

    void onUserDetails(HashMap details, Texture profilePicture);
}
