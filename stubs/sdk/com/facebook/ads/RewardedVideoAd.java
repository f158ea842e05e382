// Stand-in for the Facebook Audience Network SDK: a full-screen rewarded ad keeping its creative, its data and its listener.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoAd implements Ad {
    private JSONObject adData;
    private final Context context;
    private final String placementId;
    private String html;
    private S2SRewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Loads the ad: keeps html, the ad server's JSON and the listener; the listener hears onAdLoaded. */
    public void loadAd(String html, String adDataJson, S2SRewardedVideoAdListener listener) throws JSONException {
        this.html = html;
        this.adData = new JSONObject(adDataJson);
        this.listener = listener;
        if (listener != null) listener.onAdLoaded(this);
    }

    /** Starts AudienceNetworkActivity with this ad, which tells the listener when it is on screen and closed. */
    public boolean show() {
        ShowQueue.ad = this;
        ShowQueue.html = html;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    void onShown() {
        if (listener != null) listener.onLoggingImpression(this);
    }

    void onClosed() {
        if (listener != null) {
            // Reports completion on every close. The real SDK reports it only when the video plays
            // through.
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
