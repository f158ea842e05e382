package com.inmobi.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the InMobi SDK (not the real SDK): a native ad holding the assets it is given.
 */
public class InMobiNative {
    private final Context context;
    private final long placementId;
    private JSONObject assets = new JSONObject();
    private InMobiAdResponse ad;

    public InMobiNative(Context context, long placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Loads assets with keys title, description, cta, icon, landingPage; html is the ad markup. */
    public void load(String creativeId, JSONObject assets, String html) {
        this.assets = assets;
        this.ad = new InMobiAdResponse(context, placementId, creativeId, html, null);
    }

    public String getAdTitle() {
        return assets.optString("title", null);
    }

    public String getAdDescription() {
        return assets.optString("description", null);
    }

    public String getAdCtaText() {
        return assets.optString("cta", null);
    }

    public String getAdIconUrl() {
        return assets.optString("icon", null);
    }

    public String getAdLandingPageUrl() {
        return assets.optString("landingPage", null);
    }

    public AdMetaInfo getAdMetaInfo() {
        return ad == null ? null : ad.metaInfo;
    }
}
