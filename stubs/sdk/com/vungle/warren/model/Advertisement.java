// Stand-in for the Vungle SDK: an ad as the ad server describes it.
package com.vungle.warren.model;

public class Advertisement {
    String id;
    String placementId;
    String creativeId;
    String adMarketId;
    String videoUrl;
    long ttDownload;

    /**
     * The real class is built from the ad server's JSON; this stub takes plain fields.
     */
    public Advertisement(String id, String placementId, String creativeId, String adMarketId, String videoUrl) {
        this.id = id;
        this.placementId = placementId;
        this.creativeId = creativeId;
        this.adMarketId = adMarketId;
        this.videoUrl = videoUrl;
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdMarketId() {
        return adMarketId;
    }

    public long getTtDownload() {
        return ttDownload;
    }
}
