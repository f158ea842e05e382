package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Stand-in for the Fyber FairBid SDK (not the real SDK): banner callbacks.
 */
public interface BannerListener {
    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onError(String placementId, BannerError error);

    void onClick(String placementId);

    void onRequestStart(String placementId);
}
