package com.mbridge.msdk.foundation.entity;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): a served campaign holding its creative.
 */
public class CampaignEx {
    private final String id;
    private final long creativeId;
    private final String requestId;
    private final String placementId;
    private final String campaignUnitId;
    private final String adHtml;
    /** Video tracking markup; set only for video campaigns. */
    public String nativeVideoTracking;

    public CampaignEx(String id, long creativeId, String requestId, String placementId, String campaignUnitId, String adHtml) {
        this.id = id;
        this.creativeId = creativeId;
        this.requestId = requestId;
        this.placementId = placementId;
        this.campaignUnitId = campaignUnitId;
        this.adHtml = adHtml;
    }

    public String getAdHtml() {
        return adHtml;
    }

    public long getCreativeId() {
        return creativeId;
    }

    public String getId() {
        return id;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }
}
