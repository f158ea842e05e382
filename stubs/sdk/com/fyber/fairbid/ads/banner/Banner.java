package com.fyber.fairbid.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.util.Map;

/**
 * Stand-in for the Fyber FairBid SDK (not the real SDK): a banner loads the HTML the caller gives
 * into an Inneractive ad spot, shows its WebView in the container and reports to the listener.
 */
public final class Banner {
    private static BannerListener listener;

    public static void setBannerListener(BannerListener l) {
        listener = l;
    }

    public static void show(Context context, String placementId, ViewGroup container, Map<String, String> extras, String html) {
        listener.onRequestStart(placementId);
        InneractiveAdSpot spot = new InneractiveAdSpot(placementId);
        spot.load(context, extras, html, false, false);
        container.addView(spot.webView);
        listener.onLoad(placementId);
        // Load and show are reported at once. The real SDK fetches the ad first.
        listener.onShow(placementId, new ImpressionData(placementId));
    }

    public static void click(String placementId) {
        listener.onClick(placementId);
    }
}
