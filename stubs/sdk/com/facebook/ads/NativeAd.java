// Stand-in for the Facebook Audience Network SDK: a native ad keeping the ad's data.
package com.facebook.ads;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd implements Ad {
    private JSONObject adData;
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        // The context is ignored. The real ad uses it.
        this.placementId = placementId;
    }

    /** Loads the ad with the ad server's JSON; the listener hears onAdLoaded. */
    public void loadAd(String adDataJson, AdListener listener) throws JSONException {
        adData = new JSONObject(adDataJson);
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
