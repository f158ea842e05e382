package com.adcolony.sdk;

import android.content.Context;

/**
 * Stand-in for the AdColony SDK (not the real SDK): requests fill with the creative the caller
 * gives and report to the listener.
 */
public final class AdColony {
    /**
     * Always fills at once, so onRequestNotFilled is never called.
     */
    public static void requestInterstitial(Context context, String zoneId, String creativeId, String html, AdColonyInterstitialListener listener) {
        AdColonyInterstitial ad = new AdColonyInterstitial(context, zoneId, creativeId, html, listener);
        listener.onRequestFilled(ad);
    }

    public static void requestAdView(Context context, String zoneId, String creativeId, String html, AdColonyAdViewListener listener) {
        AdColonyAdView view = new AdColonyAdView(context, zoneId, creativeId, html, listener);
        listener.onRequestFilled(view);
    }
}
