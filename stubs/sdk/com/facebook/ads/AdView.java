// Stand-in for the Facebook Audience Network SDK: a banner view holding a real WebView that shows the ad's HTML, and the ad's data.
package com.facebook.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends FrameLayout implements Ad {
    private JSONObject adData;
    private final String placementId;
    private WebView webView;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    /** Loads the ad: html into the WebView, adDataJson (the ad server's JSON) kept; listener hears onAdLoaded. */
    public void loadAd(String html, String adDataJson, AdListener listener) throws JSONException {
        adData = new JSONObject(adDataJson);
        webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        removeAllViews();
        addView(webView);
        if (listener != null) {
            listener.onAdLoaded(this);
            // Reports the impression at load. The real SDK waits until the ad is viewed.
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
