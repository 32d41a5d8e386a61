/*
 * Plain data holder; files starts as an empty array rather than null, so it can be looped over
 * before any download.
 */
package com.taltavik.riextensions.admanager.promoanims;

import java.io.File;

/**
 * A promo placement: the campaign it shows, the link it opens and its downloaded files
 * (videothumb.png, frame.png, video.webm).
 */
public class PromoSpot {
    public String spotId;
    public String campaignId;
    public String url;
    public File[] files = new File[0];
}
