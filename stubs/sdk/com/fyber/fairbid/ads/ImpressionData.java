package com.fyber.fairbid.ads;

/**
 * Stand-in for the Fyber FairBid SDK (not the real SDK): what an impression reports.
 */
public class ImpressionData {
    public final String placementId;

    public ImpressionData(String placementId) {
        this.placementId = placementId;
    }
}
