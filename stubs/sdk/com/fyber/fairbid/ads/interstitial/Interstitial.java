package com.fyber.fairbid.ads.interstitial;

import android.content.Context;
import android.content.Intent;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Fyber FairBid SDK (not the real SDK): interstitials load the markup the caller
 * gives into an Inneractive ad spot and report to the one registered listener.
 */
public final class Interstitial {
    private static InterstitialListener listener;
    private static final Map<String, InneractiveAdSpot> spots = new HashMap<>();

    public static void setInterstitialListener(InterstitialListener l) {
        listener = l;
    }

    public static void request(Context context, String placementId, Map<String, String> extras, String markup, boolean video) {
        listener.onRequestStart(placementId);
        InneractiveAdSpot spot = new InneractiveAdSpot(placementId);
        spot.load(context, extras, markup, video, true);
        spots.put(placementId, spot);
        listener.onAvailable(placementId);
    }

    public static void show(Context context, String placementId) {
        // An unrequested placement still opens the activity and reports onShow. The real SDK
        // reports onShowFailure.
        InneractiveFullscreenAdActivity.showing = spots.get(placementId);
        InneractiveFullscreenAdActivity.onShown = () -> listener.onShow(placementId, new ImpressionData(placementId));
        context.startActivity(new Intent(context, InneractiveFullscreenAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void click(String placementId) {
        listener.onClick(placementId);
    }

    public static void hide(String placementId) {
        listener.onHide(placementId);
        // A shown ad is used up: its spot is destroyed.
        InneractiveAdSpot spot = spots.remove(placementId);
        if (spot != null) spot.destroy();
    }
}
