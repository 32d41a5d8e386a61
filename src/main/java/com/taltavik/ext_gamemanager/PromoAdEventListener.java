/*
 * Callback through which promo web view code reports each player action, with its kind and a data
 * string.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

/**
 * Told about the player's actions on a promo web view.
 */
public interface PromoAdEventListener {

    void onWebViewAction(PromoAnimationManager.PromoWebViewAction action, String data);
}
