/*
 * Holds the promo state: the analytics url, the promo on screen, the ad event listener and the
 * spots by id. getPromoSpot only looks the id up in promoSpots, which this class never fills
 * itself.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Stand-in for the promo campaign service: no campaign is downloaded, so no spot has a promo and
 * analyticsUrl stays unset (PromoWidget then posts nothing).
 */
public class PromoAnimationManager {
    public enum PromoWebViewAction {
        LEFT_PRESSED,
        RIGHT_PRESSED
    }

    public static String analyticsUrl = null;
    public static PromoWidget activePromo = null;
    public static PromoAdEventListener promoAdEventListener = null;
    public static DictionaryKeyValue<String, PromoSpot> promoSpots = new DictionaryKeyValue<>();

    public static PromoSpot getPromoSpot(String spotId) {
        return promoSpots.get(spotId);
    }
}
