package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Stand-in for the Fyber FairBid SDK (not the real SDK): interstitial callbacks.
 */
public interface InterstitialListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onAvailable(String placementId);

    void onClick(String placementId);

    void onHide(String placementId);

    void onUnavailable(String placementId);

    void onRequestStart(String placementId);
}
