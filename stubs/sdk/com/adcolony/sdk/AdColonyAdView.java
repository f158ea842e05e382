/*
 * Builds a banner whose session JSON comes from the zone and creative IDs and whose WebView loads
 * the given HTML at once; click() only notifies the listener.
 */
package com.adcolony.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AdColony SDK (not the real SDK): a banner view showing its creative in a
 * WebView and holding the ad session's JSON.
 */
public class AdColonyAdView extends FrameLayout {
    private final AdColonyAdViewListener listener;
    private final JSONObject session;
    public final WebView webView;

    AdColonyAdView(Context context, String zoneId, String creativeId, String html, AdColonyAdViewListener listener) {
        super(context);
        this.listener = listener;
        try {
            session = new JSONObject().put("ad_session_id", zoneId + ":" + creativeId)
                    .put("url", "https://adcolony.example/" + zoneId)
                    .put("width", 320).put("height", 50)
                    .put("info", new JSONObject().put("device_info", new JSONObject()
                            .put("zone_id", zoneId)
                            .put("serve_time", System.currentTimeMillis() / 1000.0)
                            .put("raw_ad_creative_id", creativeId)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("https://adcolony.example/", html, "text/html", "utf-8", null);
        addView(webView);
    }

    public void click() {
        listener.onClicked(this);
    }
}
